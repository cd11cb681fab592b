<%
def esc = { s -> com.sysazo.config.utils.DOMUtils.stringToEntity(s == null ? "" : s.toString()) }
def anchor = "param_" + (module != null ? module.getId() + "_" : "") + property.getId()
%><% if (usedParameterElement != null) {
    def usedModule = usedParameterElement.getModule()
    def usedAnchor = "param_" + (usedModule ? usedModule + "_" : "") + usedParameterElement.getProperty().getId() %>
<p class="parameterReference"><code><%= esc(property.getId()) %></code><%= property.getName() ? " - " + esc(property.getName()) : "" %>: described <% if (disableLinksInPDF) { %>above<% } else { %><a href="#<%= esc(usedAnchor) %>">above</a><% } %>.</p>
<% } else { %>
<div class="parameter" id="<%= esc(anchor) %>">
<p class="parameterTitle"><b><code><%= esc(property.getId()) %></code></b><%= property.getName() ? " - " + esc(property.getName()) : "" %> <span class="parameterType">(<%= esc(property.getType()) %>)</span></p>
<% if (property.getDescription()) { %><div class="parameterDescription"><%= property.hasRichDescription() ? property.getDescription() : "<p>" + esc(property.getDescription()) + "</p>" %></div>
<% } %><table class="parameterInfo">
<% if (module != null) { %><tr><td>Module</td><td><%= esc(module.getName()) %> (<code><%= esc(module.getId()) %></code>)</td></tr>
<% } %><% if (property.getDefaultValue()) { %><tr><td>Default</td><td><code><%= esc(property.getDefaultValue()) %></code></td></tr>
<% } %><% if (property.getExample()) { %><tr><td>Example</td><td><code><%= esc(property.getExample()) %></code></td></tr>
<% } %><% if (property.getRequiredParametersAsList()) { %><tr><td>Requires</td><td><% for (required in property.getRequiredParametersAsList()) { %><code><%= esc(required.getId()) %> = <%= esc(required.getValue()) %></code> <% } %></td></tr>
<% } %></table>
</div>
<% } %>

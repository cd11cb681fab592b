<%
def esc = { s -> com.sysazo.config.utils.DOMUtils.stringToEntity(s == null ? "" : s.toString()) }
int h = Math.max(1, Math.min(level as int, 6))
def dependencies = com.sysazo.config.core.utils.ModuleConfigUtils.loadDependencies(module)
def pictures = tmp.containsKey("sectionId") ? "pic/" + tmp.get("sectionId") + "/images/" : "images/"
int counter = 0
%>
<div class="module">
<h<%= h %> id="<%= esc(module.getId()) %>"><%= prefix ? esc(prefix) + " " : "" %><%= esc(module.getName()) %></h<%= h %>>
<p class="moduleInfo">Module <code><%= esc(module.getId()) %></code> (<%= esc(module.getType().toString().toLowerCase()) %>)</p>
<% if (module.getDescription()) { %><p class="moduleDescription"><%= esc(module.getDescription()) %></p>
<% } %><% if (dependencies) { %><p>Depends on:</p>
<ul class="moduleDependencies">
<% for (dependency in dependencies) { def other = configContext.getModule(dependency.getModuleId()) %><li><%= esc(other != null ? other.getName() : dependency.getModuleId()) %><%= dependency.isStrong() ? " (required)" : "" %></li>
<% } %></ul>
<p><img class="moduleDependencies" src="<%= pictures %><%= esc(caller.getId()) %>.png" alt="Dependencies of <%= esc(module.getName()) %>" /></p>
<% } %><% if (moduleSettings != null) { for (item in moduleSettings.getItems()) {
    if (item instanceof com.sysazo.config.core.properties.SettingsGroup) {
        counter++
        def itemPrefix = com.sysazo.config.core.documents.Utils.createPrefix(prefix ?: "", counter) %><%= context != null ? caller.getGroupHtml(module.getId(), item, (level as int) + 1, itemPrefix, tmp, context) : caller.getGroupHtml(module.getId(), item, (level as int) + 1, itemPrefix, tmp) %>
<%  } else { %><%= context != null ? caller.getParameterHtml(module.getId(), item, tmp, context) : caller.getParameterHtml(module.getId(), item, tmp) %>
<%  }
} } %></div>

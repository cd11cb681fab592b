<%
def esc = { s -> com.sysazo.config.utils.DOMUtils.stringToEntity(s == null ? "" : s.toString()) }
%><p class="parameterShort"><code><%= esc(property.getId()) %></code><%= property.getName() ? " - " + esc(property.getName()) : "" %><%= property.getDefaultValue() ? " (default <code>" + esc(property.getDefaultValue()) + "</code>)" : "" %></p>

<%
def esc = { s -> com.sysazo.config.utils.DOMUtils.stringToEntity(s == null ? "" : s.toString()) }
int h = Math.max(1, Math.min(level as int, 6))
int counter = 0
%>
<div class="parameterGroup">
<% if (group != null) {
    if (group.getLabel()) { %><h<%= h %><%= group.getId() ? ' id="' + esc(group.getId()) + '"' : "" %>><%= prefix ? esc(prefix) + " " : "" %><%= esc(group.getLabel()) %></h<%= h %>>
<%  }
    for (item in group.getItems()) {
        if (item instanceof com.sysazo.config.core.properties.SettingsGroup) {
            counter++
            def itemPrefix = com.sysazo.config.core.documents.Utils.createPrefix(prefix ?: "", counter) %><%= context != null ? caller.getGroupHtml(module, item, (level as int) + 1, itemPrefix, tmp, context) : caller.getGroupHtml(module, item, (level as int) + 1, itemPrefix, tmp) %>
<%      } else { %><%= context != null ? caller.getParameterHtml(module, item, tmp, context) : caller.getParameterHtml(module, item, tmp) %>
<%      }
    }
} %></div>

<%
def esc = { s -> com.sysazo.config.utils.DOMUtils.stringToEntity(s == null ? "" : s.toString()) }
%><div class="scenarioSteps">
<p class="scenarioName"><b>Scenario: <%= esc(name) %></b></p>
<% if (description) { %><p class="scenarioDescription"><%= esc(description) %></p>
<% } %><ol class="steps">
<% for (step in scenarioNodeList) {
    def attributes = step.getAttributes()
    def text = step.getTextContent().trim() %><li><code><%= esc(step.getNodeName()) %></code><% for (int i = 0; i < attributes.getLength(); i++) { %> <%= esc(attributes.item(i).getNodeName()) %>=&quot;<%= esc(attributes.item(i).getNodeValue()) %>&quot;<% } %><%= text ? ": " + esc(text) : "" %></li>
<% } %></ol>
</div>

<div class="scenario">
<p class="scenarioName"><b>Scenario: <%= com.sysazo.config.utils.DOMUtils.stringToEntity(name) %></b></p>
<div class="xmlCode"><%= com.sysazo.config.core.documents.Highlighter.xml2html(intendedXML) %></div>
</div>

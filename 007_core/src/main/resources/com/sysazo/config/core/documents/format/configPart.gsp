<div class="xmlCode"><%= com.sysazo.config.core.documents.Highlighter.xml2html(intendedXML) %></div>

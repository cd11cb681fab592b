/*
 * Renders a scenario reference as HTML. load records the scenario id and the document context, and
 * toHtml later uses both to fetch the scenario's scenario.xml file and its config item record. The
 * XML is re-indented and passed, with the scenario name, into the scenario.gsp template, and the
 * template's output is appended to the caller's builder. load must run before toHtml, because
 * toHtml reads the stored context.
 */
package com.sysazo.config.core.documents.elements;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.documents.DocumentContext;
import com.sysazo.config.core.documents.DocumentElementType;
import com.sysazo.config.core.documents.DocumentGenerator;
import com.sysazo.config.core.documents.Element;
import com.sysazo.config.utils.gsp.GspTemplate;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StreamUtils;

import groovy.lang.Binding;

import java.util.Map;

import org.w3c.dom.Node;

public class ScenarioElement extends Element {
    private String scenarioId;
    /**
     * Shared by every instance: it is loaded on the first toHtml call and reused by later calls.
     */
    private static GspTemplate template;
    private DocumentContext documentContext;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.SCENARIO;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) {
        scenarioId = DOMUtils.getParameter(node, "id");
        documentContext = context;
    }

    @Override
    public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp) throws Exception {
        byte []scenarioFile = StreamUtils.loadInputStreamToBytes(documentContext.loadFileFromDocument(scenarioId, ConfigItemRecordType.SCENARIO, "scenario.xml"));
        ConfigItemRecord scenario = documentContext.readConfigItem(scenarioId, ConfigItemRecordType.SCENARIO);
        // The file bytes are decoded as UTF-8 and then re-indented with an indent of 4.
        String intendedXML = DOMUtils.xmlToIndendedXml(new String(scenarioFile, "UTF-8"), true, 4);
        if (template == null) {
            template = DocumentGenerator.loadTemplate("scenario.gsp");
        }
        Binding binding = new Binding();
        binding.setVariable("intendedXML", intendedXML);
        binding.setVariable("name", scenario.getName());
        stringBuilder.append(template.run(binding));
    }
}

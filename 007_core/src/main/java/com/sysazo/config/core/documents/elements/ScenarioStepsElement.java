/*
 * Renders the step list of a scenario as HTML. load stores the scenario id and context. toHtml
 * parses the scenario's scenario.xml into a DOM and collects the child nodes of the root's steps
 * element and the text of its description element. It reads the scenario name from the config item
 * record and binds all three into the scenarioSteps.gsp template, whose output is appended to the
 * given builder. load must be called first.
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

import groovy.lang.Binding;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ScenarioStepsElement extends Element {
    private String scenarioId;
    /**
     * Loaded once, on the first toHtml call of any instance, and shared after that.
     */
    private static GspTemplate template;
    private DocumentContext context;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public DocumentElementType getType() {
        return DocumentElementType.SCENARIO_STEPS;
    }

    @Override
    public void load(Node node, String documentId, DocumentContext context) {
        scenarioId = DOMUtils.getParameter(node, "id");
        this.context = context;
    }

    @Override
    public void toHtml(StringBuilder stringBuilder, Map<String, Object> tmp) throws Exception {
        Node scenarioRoot;
        Document scenarioDoc;
        scenarioDoc = DOMUtils.loadFromInputStream(context.loadFileFromDocument(scenarioId, ConfigItemRecordType.SCENARIO, "scenario.xml"));
        scenarioRoot = scenarioDoc.getDocumentElement();
        ConfigItemRecord scenario = context.readConfigItem(scenarioId, ConfigItemRecordType.SCENARIO);
        // The DOM nodes themselves are bound, so the template walks the step elements directly.
        List<Node> stepNodes = DOMUtils.getNodeChilds(DOMUtils.getOneNodeChild(scenarioRoot, "steps"));
        String description = DOMUtils.getOneNodeChildTextContent(scenarioRoot, "description");
        if (template == null) {
            template = DocumentGenerator.loadTemplate("scenarioSteps.gsp");
        }
        Binding binding = new Binding();
        binding.setVariable("scenarioNodeList", stepNodes);
        binding.setVariable("name", scenario.getName());
        binding.setVariable("description",description);
        stringBuilder.append(template.run(binding));
    }
}

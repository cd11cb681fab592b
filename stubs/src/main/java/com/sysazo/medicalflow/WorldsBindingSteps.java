// Part of the engine stand-in (see MedicalBoxManager): the static entry the configurator calls
// reflectively to run a scenario step against a running engine.
package com.sysazo.medicalflow;

import com.sysazo.binding.WorldsBindingStepRequestHandler;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Superclass of MedicalBoxManager, so that MedicalBoxManager.worldsBindingRunStep is found by
 * Class.getMethod while the engine JVM, whose stand-in jar need not hold com.sysazo.binding, can
 * still start MedicalBoxManager (the launcher resolves the parameter types of the main class's own
 * public methods only).
 */
public class WorldsBindingSteps {

    /**
     * Called in the configurator's JVM (WorldBindingUtils.runStep) for each scenario step: sends the
     * step XML through the handler to the engine's box (the step's "box" attribute, else its element
     * name) and returns the step result: &lt;result result="OK" label="step label"&gt;reply&lt;/result&gt;.
     * A failing request throws, which the caller records as an ERROR step.
     */
    public static String worldsBindingRunStep(String xml, String dir, Map<String, Object> context,
            WorldsBindingStepRequestHandler handler) throws Exception {
        Element step = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        String box = step.getAttribute("box").isEmpty() ? step.getTagName() : step.getAttribute("box");
        String label = step.getAttribute("label").isEmpty() ? step.getTagName() : step.getAttribute("label");
        byte[] reply = handler.handleStepRequest(box, xml.getBytes(StandardCharsets.UTF_8));
        return "<result result=\"OK\" label=\"" + escape(label) + "\">"
                + escape(new String(reply, StandardCharsets.UTF_8)) + "</result>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

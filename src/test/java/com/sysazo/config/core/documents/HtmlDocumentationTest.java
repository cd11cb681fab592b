/*
 * Generates HTML documentation from the sample repository and checks every output in turn: the
 * section tree in index.xml, one page per section, the progress steps, and specific fragments of
 * each page's markup. The fragments cover escaping, lists, tables, images, code highlighting,
 * numbered headings and parameter links. The copied image files are checked last.
 */
package com.sysazo.config.core.documents;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * HTML documentation of the sample DOCUMENT item: one page per section in documents/, the section
 * tree in index.xml, the pictures in images/.
 */
class HtmlDocumentationTest {

    @TempDir
    File dir;

    @Test
    void writesOnePagePerSectionAndTheIndex() throws Exception {
        SampleDocumentRepository sample = new SampleDocumentRepository(new File(dir, "repo"));
        File out = new File(dir, "html");
        out.mkdirs();
        // The output folder is created first, and generate writes index.xml, documents/ and
        // images/ beneath it.
        sample.generate(DocumentationGeneratorFormat.HTML, out);

        // The nesting in index.xml is shown by one extra space of indentation per level, so the
        // imported appendix's child appears two levels deep.
        assertEquals("<section id=\"guide\" name=\"Configurator guide\">\n"
                + " <section id=\"intro\" name=\"Introduction\">\n </section>\n"
                + " <section id=\"modules\" name=\"Modules\">\n </section>\n"
                + " <section id=\"scenarios\" name=\"Scenarios\">\n </section>\n"
                + " <section id=\"appendix\" name=\"Appendix (imported)\">\n"
                + "  <section id=\"appendix_notes\" name=\"Notes\">\n  </section>\n"
                + " </section>\n"
                + "</section>\n", SampleDocumentRepository.read(new File(out, "index.xml")));
        // File.list gives no order, so the names are sorted before the comparison. There are six
        // pages, one for each section, including the nested appendix_notes.
        String[] pages = new File(out, "documents").list();
        Arrays.sort(pages);
        assertArrayEquals(new String[] {"appendix.html", "appendix_notes.html", "guide.html", "intro.html", "modules.html", "scenarios.html"}, pages);
        assertEquals(List.of("Loading document", "Importing \"appendix\"", "Generating HTML", "Copying Pictures"), sample.progress);

        // Sub-sections are markers in their parent's page; the imported section keeps its own.
        assertEquals("{{####-intro-####}}{{####-modules-####}}{{####-scenarios-####}}{{####-appendix-####}}", page(out, "guide"));
        // The imported section's page has its own text followed by a marker for its child section.
        assertEquals("<p>Imported text of the appendix.</p>{{####-appendix_notes-####}}", page(out, "appendix"));

        String intro = page(out, "intro");
        // A literal ampersand in the source text must come out as &amp;.
        assertContains(intro, "<p>This guide shows <b>sections</b>, <i>paragraphs</i> &amp; lists.</p>");
        assertContains(intro, "<ul><li>First point</li><li>Second point</li></ul>");
        assertContains(intro, "<ol start=\"1\" type=\"1\"><li>Step one</li><li>Step two</li></ol>");
        assertContains(intro, "<table class=\"grid\"><tr><th colspan=\"1\">Name</th><th colspan=\"1\">Value</th></tr>");
        // Image sources are rewritten under pic/<section>/, here pic/intro/.
        assertContains(intro, "<img src=\"pic/intro/images/guide/diagram.png\" />");
        assertContains(intro, "Run <code>java -jar tool.jar</code> to start.");
        // Java through the project's lexer, XML through jhighlight.
        assertContains(intro, "<pre class=\"preCode\"><span class=\"comment\">/* entry point */</span>\n"
                + "<span class=\"keyword public\">public</span> <span class=\"keyword class\">class</span> Hello {");
        assertContains(intro, "<span class=\"xml_tag_name\">appender</span>");
        assertContains(intro, "<span class=\"xml_attribute_value\">&quot;engine.log&quot;</span>");

        String modules = page(out, "modules");
        // Headings are numbered by position: modules is the second section under guide, so its
        // first module is 2.1.
        assertContains(modules, "<h2 id=\"logging\">2.1 Logging</h2>");
        assertContains(modules, "<li>Storage (required)</li>");
        assertContains(modules, "<img class=\"moduleDependencies\" src=\"pic/modules/images/logging.png\"");
        assertContains(modules, "<b><code>log.level</code></b> - Log level <span class=\"parameterType\">(string)</span>");
        // The same id, logging.files, is expected twice: once as the h3 2.1.1 nested under Logging
        // and once as the h2 2.2.
        assertContains(modules, "<h3 id=\"logging.files\">2.1.1 Files</h3>");
        assertContains(modules, "<h2 id=\"logging.files\">2.2 Files</h2>");
        assertContains(modules, "<code>log.maxFiles</code> - Kept files: described <a href=\"#param_logging_log.maxFiles\">above</a>.");
        assertContains(modules, "<tr><td>Example</td><td><code>/data/engine</code></td></tr>");
        assertContains(modules, "<p class=\"parameterShort\"><code>storage.path</code> - Storage folder (default <code>/var/lib/engine</code>)</p>");

        String scenarios = page(out, "scenarios");
        assertContains(scenarios, "<b>Scenario: Rotate logs</b>");
        assertContains(scenarios, "<span class=\"xml_tag_name\">rotateLogs</span>");
        assertContains(scenarios, "<li><code>log</code> level=&quot;info&quot;: Logs rotated</li>");

        assertTrue(new File(out, "images/guide/diagram.png").length() > 0);
        // The bytes at offsets 1 to 3 of a PNG file spell "PNG", so this checks that a real PNG
        // was copied. ISO-8859-1 maps each byte to one character.
        assertEquals("PNG", new String(Files.readAllBytes(new File(out, "images/logging.png").toPath()), 1, 3, "ISO-8859-1"));
    }

    private static String page(File out, String section) throws Exception {
        return SampleDocumentRepository.read(new File(out, "documents/" + section + ".html"));
    }

    /**
     * The failure message is built only when the check fails, and it shows the full page.
     */
    private static void assertContains(String text, String part) {
        assertTrue(text.contains(part), () -> "missing: " + part + "\nin:\n" + text);
    }
}

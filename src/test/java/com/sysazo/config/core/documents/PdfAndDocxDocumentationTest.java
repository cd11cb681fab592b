/*
 * Generates PDF and DOCX documentation from the sample repository into separate folders. It checks
 * that each folder holds the intermediate documentation.html, its stylesheet and its images. It
 * then extracts the text of the generated PDF and DOCX and checks the title and the expected
 * lines.
 */
package com.sysazo.config.core.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;

/**
 * PDF and DOCX documentation of the sample DOCUMENT item, converted from documentation.html by the
 * Aspose.Words stand-in (stubs/): the document's title and section text in both files. The
 * licence is refused and conversion goes on.
 */
class PdfAndDocxDocumentationTest {

    @TempDir
    File dir;

    @Test
    void writesPdfAndDocxOfTheDocumentText() throws Exception {
        SampleDocumentRepository sample = new SampleDocumentRepository(new File(dir, "repo"));
        File pdfDir = new File(dir, "pdf");
        File docxDir = new File(dir, "docx");
        pdfDir.mkdirs();
        docxDir.mkdirs();
        // Each format is generated into its own empty folder, so the documentation.html files
        // compared below do not overwrite each other.
        sample.generate(DocumentationGeneratorFormat.PDF, pdfDir);
        sample.generate(DocumentationGeneratorFormat.DOCX, docxDir);
        assertTrue(sample.progress.contains("Generating PDF") && sample.progress.contains("Generating DOCX"));

        for (File out : new File[] {pdfDir, docxDir}) {
            String html = SampleDocumentRepository.read(new File(out, "documentation.html"));
            // In the single merged HTML, the top-level section heading is an h1 numbered "1.",
            // unlike the per-section HTML pages.
            assertTrue(html.contains("<title>Configurator guide</title>") && html.contains("<h1 id=\"intro\">1. Introduction</h1>"), html);
            assertTrue(new File(out, "index.css").length() > 0);
            assertTrue(new File(out, "images/guide/diagram.png").length() > 0);
        }

        // the text is in the (uncompressed) PDF page streams and in the DOCX document part
        String pdf = new String(Files.readAllBytes(new File(pdfDir, "documentation.pdf").toPath()), StandardCharsets.ISO_8859_1);
        List<String> lines = new ArrayList<>();
        // Each PDF text-show operator "(...) Tj" adds one string to the list. Reading the file as
        // ISO-8859-1 keeps one character per byte, so the match cannot fail on undecodable bytes.
        Matcher text = Pattern.compile("\\((.*?)\\) Tj").matcher(pdf);
        while (text.find()) {
            lines.add(text.group(1));
        }
        // The title must be the first text drawn in the PDF.
        assertEquals("Configurator guide", lines.get(0));
        assertTrue(lines.containsAll(List.of("1. Introduction", "4.1 Notes", "This guide shows sections, paragraphs & lists.",
                "port | 8080", "public class Hello {", "Imported text of the appendix.")), lines::toString);

        List<String> paragraphs = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(docxDir, "documentation.docx"))) {
            byte[] xml = zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required, because without it getElementsByTagNameNS would
            // find no w:p elements.
            factory.setNamespaceAware(true);
            NodeList ps = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                    .getElementsByTagNameNS("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "p");
            for (int i = 0; i < ps.getLength(); i++) {
                paragraphs.add(ps.item(i).getTextContent());
            }
        }
        assertEquals("Configurator guide", paragraphs.get(0));
        // Each entry is the whole text of one w:p. The table-of-contents heading keeps a trailing
        // space, list items carry a "- " or "2. " prefix, and table cells are joined with " | ".
        assertTrue(paragraphs.containsAll(List.of("Table of Content ", "1. Introduction", "4.1 Notes", "- Second point",
                "port | 8080", "2.1.1 Files", "storage.path - Storage folder (default /var/lib/engine)", "2. log level=\"info\": Logs rotated",
                "A note.")), paragraphs::toString);
    }
}

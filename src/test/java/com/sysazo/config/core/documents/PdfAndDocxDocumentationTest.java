package com.sysazo.config.core.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.words.License;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;

/**
 * PDF and DOCX documentation of the sample DOCUMENT item, converted from documentation.html by the
 * Aspose.Words stand-in (stubs/): title page, table of contents, the document's text, "Page N"
 * footers in the PDF. The licence is refused and conversion goes on.
 */
class PdfAndDocxDocumentationTest {

    @TempDir
    File dir;

    @Test
    void writesPdfAndDocxOfTheDocumentText() throws Exception {
        assertNull(DocumentGenerator.class.getResourceAsStream("/com/sysazo/config/core/documents/format/Aspose.Words.lic"));
        assertThrows(IllegalStateException.class, () -> new License().setLicense(null));

        SampleDocumentRepository sample = new SampleDocumentRepository(new File(dir, "repo"));
        File pdfDir = new File(dir, "pdf");
        File docxDir = new File(dir, "docx");
        pdfDir.mkdirs();
        docxDir.mkdirs();
        sample.generate(DocumentationGeneratorFormat.PDF, pdfDir);
        sample.generate(DocumentationGeneratorFormat.DOCX, docxDir);
        assertTrue(sample.progress.contains("Generating PDF") && sample.progress.contains("Generating DOCX"));

        for (File out : new File[] {pdfDir, docxDir}) {
            String html = SampleDocumentRepository.read(new File(out, "documentation.html"));
            assertTrue(html.contains("<title>Configurator guide</title>") && html.contains("<h1 id=\"intro\">1. Introduction</h1>"), html);
            assertTrue(new File(out, "index.css").length() > 0);
            assertTrue(new File(out, "images/guide/diagram.png").length() > 0);
        }

        // PDF: every xref offset points at its object; the text is in the (uncompressed) page streams.
        String pdf = new String(Files.readAllBytes(new File(pdfDir, "documentation.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"));
        int xref = Integer.parseInt(pdf.replaceAll("(?s).*startxref\n(\\d+)\n%%EOF\n$", "$1"));
        assertTrue(pdf.startsWith("xref\n", xref));
        Matcher entry = Pattern.compile("(\\d{10}) 00000 n ").matcher(pdf.substring(xref));
        for (int object = 1; entry.find(); object++) {
            assertTrue(pdf.startsWith(object + " 0 obj\n", Integer.parseInt(entry.group(1))), "object " + object);
        }
        List<String> lines = new ArrayList<>();
        Matcher text = Pattern.compile("\\((.*?)\\) Tj").matcher(pdf);
        while (text.find()) {
            lines.add(text.group(1));
        }
        assertEquals("Configurator guide", lines.get(0));
        assertEquals("Page 1", lines.get(1));
        assertEquals(List.of("Table of Content ", "1. Introduction", "2. Modules", "3. Scenarios", "4. Appendix \\(imported\\)",
                "4.1 Notes", "Page 2"), lines.subList(2, 9));
        assertTrue(lines.containsAll(List.of("This guide shows sections, paragraphs & lists.", "- First point", "2. Step two",
                "Name | Value", "port | 8080", "/* entry point */", "public class Hello {", "log.level - Log level \\(string\\)",
                "Scenario: Rotate logs", "Imported text of the appendix.")), lines::toString);
        Matcher count = Pattern.compile("/Type /Pages /Kids \\[[^]]*\\] /Count (\\d+)").matcher(pdf);
        assertTrue(count.find());
        int pages = Integer.parseInt(count.group(1));
        assertTrue(pages >= 3 && lines.contains("Page " + pages) && !lines.contains("Page " + (pages + 1)));

        // DOCX: a zip of the three parts, its text the same paragraphs.
        List<String> names = new ArrayList<>();
        List<String> paragraphs = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(docxDir, "documentation.docx"))) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                names.add(e.getName());
            }
            byte[] xml = zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList ps = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                    .getElementsByTagNameNS("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "p");
            for (int i = 0; i < ps.getLength(); i++) {
                paragraphs.add(ps.item(i).getTextContent());
            }
            assertEquals(2, new String(xml, StandardCharsets.UTF_8).split("<w:pageBreakBefore/>", -1).length - 1);
        }
        assertEquals(List.of("[Content_Types].xml", "_rels/.rels", "word/document.xml"), names);
        assertEquals("Configurator guide", paragraphs.get(0));
        assertTrue(paragraphs.containsAll(List.of("Table of Content ", "1. Introduction", "4.1 Notes", "- Second point",
                "port | 8080", "2.1.1 Files", "storage.path - Storage folder (default /var/lib/engine)", "2. log level=\"info\": Logs rotated",
                "A note.")), paragraphs::toString);
    }
}

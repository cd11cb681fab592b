/*
 * Writes documentation for the last record of a path into a directory. It loads that item as a
 * SectionElement tree, renders the tree to HTML, wraps the HTML in the index.gsp template, and
 * copies every picture the tree references into an images folder. For PDF and DOCX, the wrapped
 * HTML is written to documentation.html and read back with Aspose.Words. That step adds a cover
 * title, a page-number footer, a table of contents and A4 page setup, then saves the result. For
 * HTML, an HtmlDocumentationGeneratorContext is placed in the render context and writes its own
 * index. Progress text is sent to the handler before each stage.
 */
package com.sysazo.config.core.documents;

import com.aspose.words.BreakType;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.HeaderFooterType;
import com.aspose.words.License;
import com.aspose.words.LoadFormat;
import com.aspose.words.LoadOptions;
import com.aspose.words.PaperSize;
import com.aspose.words.ParagraphAlignment;
import com.aspose.words.SaveFormat;
import com.aspose.words.Section;
import com.sysazo.config.utils.StreamUtils;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.documents.elements.SectionElement;
import com.sysazo.config.utils.gsp.GspTemplate;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;

import groovy.lang.Binding;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentGenerator {

    /**
     * The last entry of document is the item to generate, so an empty list throws
     * IndexOutOfBoundsException.
     */
    public void generate(DocumentationGeneratorFormat format, List<ConfigItemRecord> document, ConfigContext configContext, String releaseId, File dir, SyncProgressMethodHandler syncProgressMethodHandler) throws Exception {
        ConfigItemRecord lastRec = document.get(document.size() - 1);
        DocumentContext documentContext = new DocumentContext();
        documentContext.setConfigContext(configContext);
        // Nested items and pictures are all looked up in the repository of that final record.
        documentContext.setRepositoryId(lastRec.getRepositoryId());

        DocumentLoader documentLoader = new DocumentLoader();
        syncProgressMethodHandler.callingMethodInProgress(SyncMethodHandler.ProgressType.RECEIVING_RESPONSE, -1, "Loading document");
        SectionElement documentSection = documentLoader.load(lastRec.getItemId(), documentContext, syncProgressMethodHandler);
        StringBuilder html = new StringBuilder();
        Map<String, Object> context = new HashMap<String, Object>();

        // This stays null for PDF and DOCX and is only used under the HTML checks below.
        HtmlDocumentationGeneratorContext htmlDocumentationGeneratorContext = null;
        if (format == DocumentationGeneratorFormat.HTML) {
            htmlDocumentationGeneratorContext = new HtmlDocumentationGeneratorContext(dir, lastRec.getItemId());
            context.put("context", htmlDocumentationGeneratorContext);
        }
        syncProgressMethodHandler.callingMethodInProgress(SyncMethodHandler.ProgressType.RECEIVING_RESPONSE, -1, "Generating HTML");
        // The whole tree renders with the HTML context available under the "context" key, and
        // saveIndex runs only after that pass.
        documentSection.toHtml(html, context);
        String htmlString = html.toString();

        if (format == DocumentationGeneratorFormat.HTML) {
            htmlDocumentationGeneratorContext.saveIndex();
        }
        // Pictures come back as a set gathered from the whole tree, so each picture that is equal
        // under Picture.equals is written once.
        Set<Picture> imageList = documentSection.getPictures();

        syncProgressMethodHandler.callingMethodInProgress(SyncMethodHandler.ProgressType.RECEIVING_RESPONSE, -1, "Copying Pictures");

        // The template receives the section name as title and the rendered markup as body.
        GspTemplate gspTemplate = loadTemplate("index.gsp");
        Binding binding = new Binding();
        binding.setVariable("title", documentSection.getName());
        binding.setVariable("body", htmlString);
        htmlString = gspTemplate.run(binding);

        // The PDF and DOCX branch later reads this file back, so it has to be written before the
        // conversion block.
        File htmlFile = new File(dir, "documentation.html");
        if (format != DocumentationGeneratorFormat.HTML) {
            FileOutputStream fos = new FileOutputStream(htmlFile);
            fos.write(htmlString.getBytes("UTF-8"));
            fos.close();
        }
        if (format != DocumentationGeneratorFormat.HTML) {
            // The stylesheet is copied from the classpath into dir, next to documentation.html.
            copyResourceToOutput("index.css", dir);
        }

        File imageDir = new File(dir, "images");
        // mkdir ignores an existing folder. Folders for nested picture ids are created per picture
        // below.
        imageDir.mkdir();
        for (Picture picture : imageList) {
            // An id that escapes the images folder, for example ../x.png, throws IOException and
            // stops the whole generation.
            File imageFile = resolveInside(imageDir, picture.getId());
            File imageFileDir = imageFile.getParentFile();
            if (!imageFileDir.exists()) {
                imageFileDir.mkdirs();
            }
            // In-memory pictures are written from their bytes. Others are streamed out of the
            // repository file stored in their document.
            if (picture.isInMemory()) {
                FileOutputStream fos = new FileOutputStream(imageFile);
                fos.write(picture.getBytes());
                fos.close();
            } else {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // Pictures are always read from DOCUMENT-type items, whatever type the
                    // generated record has.
                    inputStream = documentContext.loadFileFromDocument(picture.getDocumentId(), ConfigItemRecordType.DOCUMENT, picture.getPictureId());
                    // A missing picture fails the whole generation instead of leaving a broken
                    // image.
                    if (inputStream == null) {
                        throw new Exception("Can`t find picture " + picture.getDocumentId() + "/" + picture.getPictureId());
                    }
                    outputStream = new FileOutputStream(imageFile);
                    StreamUtils.inputStreamToOutputStream(inputStream, outputStream);
                } finally {
                    // Close errors are swallowed so that they don't replace the copy's own result
                    // or exception.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        }


        //Format: convert the generated HTML into PDF or DOCX
        if (format.equals(DocumentationGeneratorFormat.PDF) || format.equals(DocumentationGeneratorFormat.DOCX)) {
            syncProgressMethodHandler.callingMethodInProgress(SyncMethodHandler.ProgressType.RECEIVING_RESPONSE, -1, "Generating " + format.name());
            try {


                // If the license can't be loaded, the failure is only printed and the conversion
                // still runs.
                License license = new License();
                license.setLicense(this.getClass().getResourceAsStream("/com/sysazo/config/core/documents/format/Aspose.Words.lic"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            LoadOptions lo = new LoadOptions();
            lo.setLoadFormat(LoadFormat.HTML);

            Document doc = new Document(htmlFile.getAbsolutePath(), lo);

            DocumentBuilder builder = new DocumentBuilder(doc);

            // The footer shows right-aligned 9pt "Page N". The PAGE field gets its value in
            // updateFields below.
            builder.moveToHeaderFooter(HeaderFooterType.FOOTER_PRIMARY);
            builder.getParagraphFormat().setAlignment(ParagraphAlignment.RIGHT);
            builder.getFont().setSize(9);
            builder.write("Page ");
            builder.insertField("PAGE", "");

            // The empty paragraph inserted at the start, followed by a second move to the start,
            // means the title is written into a fresh paragraph ahead of the imported content.
            builder.moveToDocumentStart();

            builder.insertParagraph();

            builder.moveToDocumentStart();
            // Cover title: 26pt black, with 100pt of space before it.
            builder.getParagraphFormat().setStyleName("docContent_p");
            builder.getFont().setSize(26);
            builder.getParagraphFormat().setSpaceBefore(100);
            builder.getParagraphFormat().setSpaceAfter(0);
            builder.getFont().setColor(Color.BLACK);
            builder.setBold(false);
            builder.setItalic(false);
            builder.write(documentSection.getName());

            // Adds two empty paragraphs in small gray italics after the title, then breaks the
            // page to end the cover.
            builder.insertParagraph();
            builder.getFont().setSize(10);
            builder.setBold(false);
            builder.setItalic(true);
            builder.getFont().setColor(Color.GRAY);
            builder.getParagraphFormat().setSpaceBefore(0);
            builder.insertParagraph();

            builder.insertBreak(BreakType.PAGE_BREAK);
            builder.setBold(true);
            builder.getFont().setColor(Color.BLACK);
            builder.setItalic(false);
            builder.getFont().setSize(18);
            builder.getParagraphFormat().setAlignment(ParagraphAlignment.LEFT);
            builder.getParagraphFormat().setSpaceAfter(20);
            builder.write("Table of Content ");
            // Word TOC field switches: \h makes entries hyperlinks, \z hides page numbers in web
            // layout, and \t maps the styles docContent_h1 to docContent_h4 onto levels 1 to 4.
            builder.insertTableOfContents("\\h \\z \\t \"docContent_h1,1,docContent_h2,2,docContent_h3,3,docContent_h4,4\"");
            builder.insertBreak(BreakType.PAGE_BREAK);
            // Applies A4 paper and margins to every section, including the sections imported from
            // the HTML.
            for (Section section : doc.getSections()) {
                section.getPageSetup().setPaperSize(PaperSize.A4);
                section.getPageSetup().setBottomMargin(60);
                section.getPageSetup().setTopMargin(60);
                section.getPageSetup().setLeftMargin(60);
                section.getPageSetup().setRightMargin(40);
            }

            // Fills the PAGE and table-of-contents fields before saving; without this the table of
            // contents is saved without entries.
            doc.updateFields();


            // For PDF, the save format is taken from the .pdf extension. DOCX is named explicitly.
            if (format.equals(DocumentationGeneratorFormat.PDF)) {
                File outputPdf = new File(dir, "documentation.pdf");
                doc.save(outputPdf.getAbsolutePath());
            } else if (format.equals(DocumentationGeneratorFormat.DOCX)) {
                File outputDocx = new File(dir, "documentation.docx");
                doc.save(outputDocx.getAbsolutePath(), SaveFormat.DOCX);
            }
        }
        //End Format
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symlinks, then checks containment.
     * Path.startsWith compares whole name elements, so a sibling such as images2 does not count as
     * inside images. For example, a/../../x.png resolves to dir/x.png, which lies outside and is
     * rejected.
     */
    private static File resolveInside(File baseDir, String name) throws IOException {
        File base = baseDir.getCanonicalFile();
        File file = new File(baseDir, name).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath())) {
            throw new IOException("Picture path is outside of the images directory: " + name);
        }
        return file;
    }

    /**
     * Copies a classpath resource from the format folder into the output directory under the same
     * name.
     */
    private void copyResourceToOutput(String resource, File output) throws Exception {
        InputStream resInputStream = getClass().getResourceAsStream("/com/sysazo/config/core/documents/format/" + resource);
        FileOutputStream outputStream = new FileOutputStream(new File(output, resource));
        StreamUtils.inputStreamToOutputStream(resInputStream, outputStream);
        outputStream.close();
    }

    /**
     * Reads an entire classpath resource from the format folder into memory.
     */
    public static byte[] getResource(String resource) throws IOException {
        return StreamUtils.loadInputStreamToBytes(DocumentGenerator.class.getResourceAsStream("/com/sysazo/config/core/documents/format/" + resource));
    }

    /**
     * Decodes the template as UTF-8 and compiles it with this class's class loader.
     */
    public static GspTemplate loadTemplate(String resource) throws Exception {
        String str = new String(getResource(resource), "UTF-8");
        return new GspTemplate(str, DocumentGenerator.class.getClassLoader());
    }

}

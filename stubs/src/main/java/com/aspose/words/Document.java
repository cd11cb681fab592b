// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls. The document is
// a list of paragraphs read from HTML; it is saved as a simple PDF or a minimal DOCX of that text.
package com.aspose.words;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    final List<Section> sections = new ArrayList<>();
    /** Set by updateFields; until then PAGE fields print nothing and tables of contents are empty. */
    boolean fieldsUpdated;

    public Document(String path, LoadOptions options) throws Exception {
        String html = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        Section section = new Section();
        section.body.addAll(HtmlReader.read(html));
        if (section.body.isEmpty()) {
            section.body.add(new Paragraph());
        }
        sections.add(section);
    }

    public List<Section> getSections() {
        return sections;
    }

    /** Fills each table of contents with the paragraphs whose styles its \t switch names. */
    public void updateFields() throws Exception {
        for (Section section : sections) {
            for (Paragraph toc : section.body) {
                if (toc.tocSwitches == null) {
                    continue;
                }
                Map<String, Integer> levels = tocLevels(toc.tocSwitches);
                toc.tocEntries.clear();
                for (Section s : sections) {
                    for (Paragraph p : s.body) {
                        Integer level = levels.get(p.styleName);
                        if (level != null && p != toc && p.text.toString().trim().length() > 0) {
                            Paragraph entry = new Paragraph(p.text.toString().trim());
                            entry.leftIndent = (level - 1) * 14;
                            entry.fontSize = 10;
                            entry.spaceAfter = 2;
                            toc.tocEntries.add(entry);
                        }
                    }
                }
            }
        }
        fieldsUpdated = true;
    }

    /** Style name to level from a \t "style,level,style,level" switch. */
    private static Map<String, Integer> tocLevels(String switches) {
        Map<String, Integer> levels = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\\\\t\\s+\"([^\"]*)\"").matcher(switches);
        if (m.find()) {
            String[] parts = m.group(1).split(",");
            for (int i = 0; i + 1 < parts.length; i += 2) {
                levels.put(parts[i].trim(), Integer.parseInt(parts[i + 1].trim()));
            }
        }
        return levels;
    }

    /** Saves a PDF, the only format DocumentGenerator saves by path alone. */
    public void save(String path) throws Exception {
        PdfWriter.write(this, new File(path));
    }

    /** Saves a DOCX, the only SaveFormat DocumentGenerator passes. */
    public void save(String path, int saveFormat) throws Exception {
        DocxWriter.write(this, new File(path));
    }

    /** Body paragraphs of every section with each table of contents replaced by its entries. */
    static List<Paragraph> printedBody(Section section) {
        List<Paragraph> ret = new ArrayList<>();
        for (Paragraph p : section.body) {
            if (p.tocSwitches != null) {
                for (int i = 0; i < p.tocEntries.size(); i++) {
                    Paragraph entry = p.tocEntries.get(i);
                    entry.pageBreakBefore = i == 0 && p.pageBreakBefore;
                    ret.add(entry);
                }
            } else {
                ret.add(p);
            }
        }
        return ret;
    }
}

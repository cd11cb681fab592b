// Plain stand-in for the Aspose.Words document engine, which is not available here.
// A small hand-made PDF 1.4 writer: the paragraphs as lines of Helvetica (Courier for
// preformatted text) on pages of the first section's size and margins, footers at the bottom.
// Widths are estimated, there is no layout engine; text outside Windows-1252 prints as '?'.
package com.aspose.words;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class PdfWriter {
    private static final String[] FONTS = {"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", "Courier"};
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    private final PageSetup page;
    private final List<StringBuilder> pages = new ArrayList<>();
    private StringBuilder content;
    private double y;
    private boolean pageEmpty;

    private PdfWriter(PageSetup page) {
        this.page = page;
    }

    static void write(Document document, File file) throws Exception {
        // Every page takes the first section's page setup and footer, unlike Aspose.Words, which
        // lays out each section with its own page setup and footers.
        Section first = document.sections.get(0);
        PdfWriter writer = new PdfWriter(first.getPageSetup());
        writer.newPage();
        for (Section section : document.sections) {
            for (Paragraph p : Document.printedBody(section)) {
                writer.paragraph(p);
            }
        }
        for (int i = 0; i < writer.pages.size(); i++) {
            // Footer page numbers print only when the document's fieldsUpdated flag is set, and as
            // nothing otherwise, whereas Aspose.Words fills PAGE fields itself while rendering.
            writer.footer(writer.pages.get(i), first.footer, document.fieldsUpdated ? i + 1 : 0);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(writer.toPdf());
        }
    }

    private void newPage() {
        content = new StringBuilder();
        pages.add(content);
        y = page.pageHeight - page.topMargin;
        pageEmpty = true;
    }

    private double width() {
        return page.pageWidth - page.leftMargin - page.rightMargin;
    }

    private void paragraph(Paragraph p) {
        if (p.pageBreakBefore && !pageEmpty) {
            newPage();
        }
        if (!pageEmpty) {
            y -= p.spaceBefore;
        }
        double indent = p.leftIndent;
        List<String> lines = new ArrayList<>();
        // A PAGE field in the body always prints as nothing here, where Aspose.Words shows the
        // page number.
        for (String line : p.printedText(0).split("\n", -1)) {
            wrap(line, p, width() - indent, lines);
        }
        double lineHeight = p.fontSize * 1.25;
        for (String line : lines) {
            if (y - lineHeight < page.bottomMargin) {
                newPage();
            }
            y -= lineHeight;
            text(content, p, line, page.leftMargin + indent, y);
            pageEmpty = false;
        }
        y -= p.spaceAfter;
    }

    private void footer(StringBuilder pageContent, List<Paragraph> footer, int pageNumber) {
        double fy = page.bottomMargin / 2;
        for (Paragraph p : footer) {
            text(pageContent, p, p.printedText(pageNumber), page.leftMargin, fy);
            fy -= p.fontSize * 1.25;
        }
    }

    /** Draws one line; right alignment uses the estimated width. */
    private void text(StringBuilder out, Paragraph p, String line, double x, double baseline) {
        if (line.isEmpty()) {
            return;
        }
        double w = textWidth(line, p);
        if (p.alignment == ParagraphAlignment.RIGHT) {
            x = page.pageWidth - page.rightMargin - w;
        }
        Color c = p.color == null ? Color.BLACK : p.color;
        out.append(String.format(Locale.ROOT, "BT /F%d %.1f Tf %.3f %.3f %.3f rg %.2f %.2f Td (%s) Tj ET\n",
                fontIndex(p) + 1, p.fontSize, c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0,
                x, baseline, escape(line)));
    }

    private static int fontIndex(Paragraph p) {
        if (p.preformatted) {
            return 4;
        }
        return (p.bold ? 1 : 0) + (p.italic ? 2 : 0);
    }

    /** Splits a line at spaces (or anywhere, for long words) so that it fits the width. */
    private static void wrap(String line, Paragraph p, double width, List<String> lines) {
        while (textWidth(line, p) > width && line.length() > 1) {
            int cut = line.length() - 1;
            while (cut > 1 && textWidth(line.substring(0, cut), p) > width) {
                cut--;
            }
            int space = line.lastIndexOf(' ', cut);
            if (space > 0) {
                cut = space;
            }
            lines.add(line.substring(0, cut));
            line = line.substring(cut).replaceFirst("^ ", "");
        }
        lines.add(line);
    }

    /** Estimated width in points: Courier is 0.6 em; Helvetica is taken per kind of character. */
    private static double textWidth(String s, Paragraph p) {
        double em = 0;
        for (char ch : s.toCharArray()) {
            if (p.preformatted) {
                em += 0.6;
            } else if ("iljtfI.,:;'|!() ".indexOf(ch) >= 0) {
                em += 0.3;
            } else if ("mwMW".indexOf(ch) >= 0) {
                em += 0.85;
            } else if (Character.isUpperCase(ch) || Character.isDigit(ch)) {
                em += 0.67;
            } else {
                em += 0.56;
            }
        }
        return em * p.fontSize * (p.bold && !p.preformatted ? 1.06 : 1);
    }

    /** A PDF string literal body: Windows-1252 bytes, with (, ) and \ escaped and the rest octal. */
    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char ch : s.toCharArray()) {
            byte[] bytes = String.valueOf(ch).getBytes(WIN_ANSI);
            int b = bytes.length == 1 ? bytes[0] & 0xff : '?';
            // A tab becomes four spaces instead of moving to a tab stop as in Aspose.Words.
            if (ch == '\t') {
                out.append("    ");
            } else if (b == '(' || b == ')' || b == '\\') {
                out.append('\\').append((char) b);
            } else if (b < 32 || b > 126) {
                out.append(String.format("\\%03o", b));
            } else {
                out.append((char) b);
            }
        }
        return out.toString();
    }

    private byte[] toPdf() throws Exception {
        List<String> objects = new ArrayList<>();
        int fontBase = 3;
        int pageBase = fontBase + FONTS.length;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(pageBase + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        StringBuilder fonts = new StringBuilder();
        for (int i = 0; i < FONTS.length; i++) {
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /" + FONTS[i] + " /Encoding /WinAnsiEncoding >>");
            fonts.append("/F").append(i + 1).append(' ').append(fontBase + i).append(" 0 R ");
        }
        for (int i = 0; i < pages.size(); i++) {
            objects.add(String.format(Locale.ROOT,
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.1f %.1f] /Resources << /Font << %s>> >> /Contents %d 0 R >>",
                    page.pageWidth, page.pageHeight, fonts, pageBase + 2 * i + 1));
            String stream = pages.get(i).toString();
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder();
        tail.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}

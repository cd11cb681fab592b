/*
 * Collects state for HTML output. Nested section tags are accumulated in a builder that saveIndex
 * writes to root/index.xml, while each section's content is saved separately as
 * root/documents/<id>.html. Callers must pair every sectionStart with a sectionEnd at the same
 * level for the index to nest correctly.
 */
package com.sysazo.config.core.documents;

import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;

public class HtmlDocumentationGeneratorContext
{
    private int sectionIdCounter = 0;

    private File root;

    private String baseName = "";

    private StringBuilder builder = new StringBuilder();

    public HtmlDocumentationGeneratorContext(File root, String baseName)
    {
        this.root = root;
        this.baseName = baseName;
    }

    /**
     * Indents by one space per level, and escapes id and name through stringToEntity before
     * writing them as attributes.
     */
    public void sectionStart(String id, String name, int level) throws Exception
    {
        for (int i=0; i<level; i++)
        {
            builder.append(" ");
        }

        builder
            .append("<section id=\"")
            .append(DOMUtils.stringToEntity(id))
            .append("\" name=\"")
            .append(DOMUtils.stringToEntity(name))
            .append("\">");

        builder.append("\n");
    }

    public void newSection(String id, String sectionContent) throws Exception
    {
        File documentsFile = new File(root, "documents");

        // mkdir creates only the last directory, so root must already exist.
        if (!documentsFile.exists())
        {
            documentsFile.mkdir();
        }

        FileUtils.saveStringToFileWithEncoding(new File(documentsFile, id + ".html"), sectionContent, "UTF-8");
    }

    public void sectionEnd(int level) throws Exception
    {
        for (int i=0; i<level; i++)
        {
            builder.append(" ");
        }

        builder.append("</section>");

        builder.append("\n");
    }

    public void saveIndex() throws Exception
    {
        FileUtils.saveStringToFileWithEncoding(new File(root, "index.xml"), builder.toString(), "UTF-8");
    }

    /**
     * Pre-increments the counter, so the first id is baseName + "_1", then baseName + "_2", and so
     * on.
     */
    public String getNewId()
    {
        sectionIdCounter++;

        return baseName + "_" + sectionIdCounter;
    }
}

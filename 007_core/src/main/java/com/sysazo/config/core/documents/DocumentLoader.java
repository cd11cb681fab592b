/*
 * Builds an in-memory element tree from a document's "document.xml" and from every document it
 * imports. The public load creates one Environment, loads the root section recursively, and only
 * then numbers the finished tree with distributeLevels. Each recursive load records its id in the
 * environment's progress list to detect import cycles, parses the XML, and turns each XML element
 * into an Element subclass in loadChildren. It then lets the section read its own node, and
 * replaceImports swaps every importSection placeholder for a freshly loaded SectionElement. The
 * environment's id set spans all imported documents, so repeated section ids are reported across
 * the whole tree.
 */
package com.sysazo.config.core.documents;

import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.documents.elements.BoldElement;
import com.sysazo.config.core.documents.elements.CDATAElement;
import com.sysazo.config.core.documents.elements.CodeAndBrElement;
import com.sysazo.config.core.documents.elements.CodeElement;
import com.sysazo.config.core.documents.elements.ConfigPartElement;
import com.sysazo.config.core.documents.elements.ImportSectionElement;
import com.sysazo.config.core.documents.elements.ImprovementElement;
import com.sysazo.config.core.documents.elements.IntroductionElement;
import com.sysazo.config.core.documents.elements.ItalicElement;
import com.sysazo.config.core.documents.elements.ItemsWithDescriptionElement;
import com.sysazo.config.core.documents.elements.JavaCodeElement;
import com.sysazo.config.core.documents.elements.JiraElement;
import com.sysazo.config.core.documents.elements.LinkElement;
import com.sysazo.config.core.documents.elements.ListItem;
import com.sysazo.config.core.documents.elements.ModuleElement;
import com.sysazo.config.core.documents.elements.NamedParagraphElement;
import com.sysazo.config.core.documents.elements.OrderedList;
import com.sysazo.config.core.documents.elements.ParagraphElement;
import com.sysazo.config.core.documents.elements.ParameterElement;
import com.sysazo.config.core.documents.elements.ParameterGroupElement;
import com.sysazo.config.core.documents.elements.PersonElement;
import com.sysazo.config.core.documents.elements.PictureElement;
import com.sysazo.config.core.documents.elements.PropertyInConfigItemElement;
import com.sysazo.config.core.documents.elements.ScenarioElement;
import com.sysazo.config.core.documents.elements.ScenarioStepsElement;
import com.sysazo.config.core.documents.elements.SectionElement;
import com.sysazo.config.core.documents.elements.SuperscriptElement;
import com.sysazo.config.core.documents.elements.Table;
import com.sysazo.config.core.documents.elements.TableData;
import com.sysazo.config.core.documents.elements.TableHeader;
import com.sysazo.config.core.documents.elements.TableRow;
import com.sysazo.config.core.documents.elements.TextDocumentElement;
import com.sysazo.config.core.documents.elements.TitleElement;
import com.sysazo.config.core.documents.elements.UnorderedList;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.utils.DOMUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentLoader
{
    public DocumentLoader()
    {

    }

    /**
     * Each call gets its own Environment, so cycle detection and duplicate-id tracking start
     * empty. Numbering runs once, after all imports are in place, so imported sections are
     * numbered in the position where they were imported.
     */
    public SectionElement load(String documentId, DocumentContext documentContext, SyncProgressMethodHandler syncProgressMethodHandler) throws Exception
    {
        Environment env = new Environment();

        SectionElement ret = load(documentId, documentContext, env, null, syncProgressMethodHandler);

        // The intro-prefix flag from the context decides whether IntroductionElement children take
        // part in numbering.
        distributeLevels(ret, documentContext.getIntroPrefix());

        return ret;
    }

    /**
     * Recursive worker shared by the root document and by imports. replaceAttributes is null for
     * the root and holds the importSection element's attributes for an imported document.
     */
    protected SectionElement load
    (
        String id,
        DocumentContext documentContext,
        Environment env,
        Map<String, String> replaceAttributes,
        SyncProgressMethodHandler syncProgressMethodHandler
    )
    throws Exception
    {
        List<String> progressList = env.getProgressList();

        // The list is empty only on the outermost call, so only the top document's SectionElement
        // is created with isRoot true.
        boolean isRoot = progressList.isEmpty();

        // progressList holds the chain of documents currently being loaded. For example, if A
        // imports B and B imports A, the second A finds [A, B] and fails with "'A' from 'B'".
        if (progressList.contains(id))
        {
            throw new Exception("Cycling import found - '" + id + "' from '" + progressList.get(progressList.size()-1) + "'");
        }

        // The id stays in the list while this document's subtree loads and is removed after
        // imports are replaced. The same document may therefore be imported twice in sibling
        // positions without counting as a cycle.
        progressList.add(id);

        InputStream inputStream = documentContext.loadFileFromDocument(id, ConfigItemRecordType.DOCUMENT, "document.xml");

        Node xmlNode = DOMUtils.loadFromInputStream(inputStream).getDocumentElement();

        // Overrides are written onto the imported document's root element before anything reads
        // it, so ret.load sees the importer's values in place of the document's own.
        if (replaceAttributes != null)
        {
            for (Map.Entry<String, String> attr : replaceAttributes.entrySet())
            {
                ((org.w3c.dom.Element) xmlNode).setAttribute(attr.getKey(), attr.getValue());
            }
        }

        SectionElement ret = new SectionElement(isRoot);
        ret.setId(id);

        // Children are built before the section loads itself. Imports among them stay
        // ImportSectionElement placeholders until replaceImports runs.
        loadChildren(ret, xmlNode, id, documentContext, env);

        ret.load(xmlNode, id, documentContext);

        replaceImports(ret, documentContext, env, syncProgressMethodHandler);

        // Runs only when loading succeeds. On an exception the id is left in the list, but the
        // whole load is abandoned anyway.
        progressList.remove(id);

        return ret;
    }

    /**
     * Walks the tree depth-first and replaces each placeholder with a fully loaded section. A
     * replaced section is not descended into, because its own load call has already replaced its
     * imports.
     */
    protected void replaceImports(ContainerElement element, DocumentContext documentContext, Environment env, SyncProgressMethodHandler syncProgressMethodHandler) throws Exception
    {
        List<Element> children = element.getChildren();

        for (int i=0; i<children.size(); i++)
        {
            Element child = children.get(i);

            if (child instanceof ImportSectionElement)
            {
                ImportSectionElement importChild = (ImportSectionElement) child;

                String importId = importChild.getId();

                // Reports one progress message per import, passing -1 unchanged to the handler.
                syncProgressMethodHandler.callingMethodInProgress(SyncMethodHandler.ProgressType.RECEIVING_RESPONSE, -1, "Importing \"" + importId + "\"");

                SectionElement newChild = load(importId, documentContext, env, importChild.getAttributes(), syncProgressMethodHandler);

                newChild.setId(importId);
                // The parent is set to the container that held the placeholder, so the imported
                // section hangs where the import appeared.
                newChild.setParent(element);

                // Replacing by index keeps document order, and the list size stays the same, so
                // the loop bound remains valid.
                children.set(i, newChild);
            }
            else
            {
                if (child instanceof ContainerElement)
                {
                    replaceImports((ContainerElement) child, documentContext, env, syncProgressMethodHandler);
                }
            }
        }

        element.setChildren(children);
    }

    /**
     * Starts with an empty prefix and level 0, so top-level children get level 1.
     */
    public void distributeLevels(ContainerElement element, boolean setIntroPrefix)
    {
        distributeLevels(element, "", 0, setIntroPrefix);
    }

    /**
     * The counter is local to each container and advances only when a SectionAware child receives
     * a prefix. Example: root children [para, section, section] give the sections "1." and "2.",
     * and the first section's subsections become "1.1" and "1.2". Only SectionAware children are
     * descended into, so sections nested inside any other container get no level or prefix here.
     */
    protected void distributeLevels(ContainerElement element, String prefix, int level, boolean setIntroPrefix)
    {
        int counter = 1;

        for (Element childElement:element.getChildren())
        {
            // With the flag off, intro elements are neither numbered nor descended, and they do
            // not use up a counter value.
            if (!setIntroPrefix && childElement instanceof IntroductionElement)
            {
                continue;
            }

            String localPrefix = Utils.createPrefix(prefix, counter);

            if (childElement instanceof SectionAwareElement)
            {
                SectionAwareElement sectionElement = (SectionAwareElement) childElement;
                sectionElement.setGivenLevel(level+1);

                // A section that skips prefix distribution still gets its level, and its children
                // are numbered under localPrefix. Because the counter does not advance, the next
                // numbered sibling receives that same localPrefix.
                if (!((childElement instanceof SectionElement) && ((SectionElement) childElement).skipPrefixDistribution()))
                {
                    sectionElement.setPrefix(localPrefix);
                    counter++;
                }

                if (childElement instanceof ContainerElement)
                {
                    ContainerElement containerElement = (ContainerElement) childElement;

                    distributeLevels(containerElement, localPrefix, level+1, setIntroPrefix);
                }
            }
        }
    }

    /**
     * Rebuilds the container's child list from the XML in document order and installs it once at
     * the end. Nested containers are filled recursively with the same documentId and environment.
     */
    protected void loadChildren(ContainerElement element, Node xmlNode, String documentId, DocumentContext documentContext, Environment env) throws Exception
    {
        List<Element> children = new ArrayList<>();

        NodeList xmlChildren = xmlNode.getChildNodes();

        for (int i=0; i<xmlChildren.getLength(); i++)
        {
            Node child = xmlChildren.item(i);

            if (child.getNodeType() == Node.TEXT_NODE)
            {
                String value = child.getNodeValue();

                // The regex must match the whole string, so whitespace-only text such as
                // indentation between tags is dropped. Text with any non-whitespace character is
                // kept as it is, surrounding spaces included.
                if (!value.matches("\\s*"))
                {
                    TextDocumentElement textElement = new TextDocumentElement();
                    textElement.setParent(element);
                    textElement.setText(value);
                    children.add(textElement);
                }
            }
            else if (child.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                // CDATA content is kept verbatim, even when it is only whitespace.
                CDATAElement textElement = new CDATAElement();
                textElement.setParent(element);
                textElement.setCdata(child.getNodeValue());
                children.add(textElement);
            }
            else if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element newElement = null;

                String nodeName = child.getNodeName();


                // Dispatch is by exact, case-sensitive tag name.
                if (nodeName.equals("section"))
                {
                    newElement = new SectionElement();
                }
                else if (nodeName.equals("importSection"))
                {
                    newElement = new ImportSectionElement();
                }
                else if (nodeName.equals("para"))
                {
                    newElement = new ParagraphElement();
                }
                else if (nodeName.equals("parameter"))
                {
                    newElement = new ParameterElement();
                }
                else if (nodeName.equals("group"))
                {
                    newElement = new ParameterGroupElement();
                }
                else if (nodeName.equals("module"))
                {
                    newElement = new ModuleElement();
                }
                else if (nodeName.equals("picture"))
                {
                    newElement = new PictureElement();
                }
                else if (nodeName.equals("propertyInConfigItem"))
                {
                    newElement = new PropertyInConfigItemElement();
                }
                else if (nodeName.equals("bold"))
                {
                    newElement = new BoldElement();
                }
                else if (nodeName.equals("italic"))
                {
                    newElement = new ItalicElement();
                }
                else if (nodeName.equals("superscript"))
                {
                    newElement = new SuperscriptElement();
                }
                else if (nodeName.equals("connection"))
                {
                    // connection nodes are skipped
                }
                else if (nodeName.equals("itemsWithDescription"))
                {
                    newElement = new ItemsWithDescriptionElement();
                }
                else if (nodeName.equals("configPart"))
                {
                    newElement = new ConfigPartElement();
                }
                else if (nodeName.equals("unorderedList"))
                {
                    newElement = new UnorderedList();
                }
                else if (nodeName.equals("orderedList"))
                {
                    newElement = new OrderedList();
                }
                else if (nodeName.equals("listItem"))
                {
                    newElement = new ListItem();
                }
                else if (nodeName.equals("tableRow"))
                {
                    newElement = new TableRow();
                }
                else if (nodeName.equals("tableData"))
                {
                    newElement = new TableData();
                }
                else if (nodeName.equals("tableHeader"))
                {
                    newElement = new TableHeader();
                }
                else if (nodeName.equals("table"))
                {
                    newElement = new Table();
                }
                else if (nodeName.equals("link"))
                {
                    newElement = new LinkElement();
                }
                else if (nodeName.equals("code"))
                {
                    newElement = new CodeElement();
                }
                else if (nodeName.equals("code_br"))
                {
                    newElement = new CodeAndBrElement();
                }
                else if (nodeName.equals("javaCode"))
                {
                    newElement = new JavaCodeElement();
                }
                else if (nodeName.equals("intro"))
                {
                    newElement = new IntroductionElement();
                }
                else if (nodeName.equals("title"))
                {
                    newElement = new TitleElement();
                }
                else if (nodeName.equals("scenario"))
                {
                    newElement = new ScenarioElement();
                }
                else if (nodeName.equals("scenario_steps"))
                {
                    newElement = new ScenarioStepsElement();
                }
                else if (nodeName.equals("person"))
                {
                    newElement = new PersonElement();
                }
                else if (nodeName.equals("jira"))
                {
                    newElement = new JiraElement();
                }
                else if (nodeName.equals("description"))
                {
                    // The tags description, issue, testId, document, newParameters,
                    // updatedParameters and deletedParameters all map to NamedParagraphElement.
                    // Its load receives the XML node itself.
                    newElement = new NamedParagraphElement();
                }
                else if (nodeName.equals("issue"))
                {
                    newElement = new NamedParagraphElement();
                }
                else if (nodeName.equals("testId"))
                {
                    newElement = new NamedParagraphElement();
                }
                else if (nodeName.equals("document"))
                {
                    newElement = new NamedParagraphElement();
                }
                else if (nodeName.equals("newParameters"))
                {
                    newElement = new NamedParagraphElement();
                }
                else if (nodeName.equals("updatedParameters"))
                {
                    newElement = new NamedParagraphElement();
                }
                else if (nodeName.equals("deletedParameters"))
                {
                    newElement = new NamedParagraphElement();
                }
                else if (nodeName.equals("improvement"))
                {
                    newElement = new ImprovementElement();
                }
                else
                {
                    // Any unrecognised tag aborts loading the entire document tree, imports
                    // included.
                    throw new Exception("Invalid node \"" + nodeName + "\" in document \"" + documentId + "\"");
                }

                // newElement stays null only for "connection", so such a node and its whole
                // subtree are left out.
                if (newElement != null)
                {
                    newElement.setParent(element);

                    if (newElement instanceof ContainerElement)
                    {
                        ContainerElement containerElement = (ContainerElement) newElement;
                        // Children are loaded before the element's own load, the same order the
                        // root section follows.
                        loadChildren(containerElement, child, documentId, documentContext, env);
                    }

                    newElement.load(child, documentId, documentContext);


                    // The id is checked after load, so the value validated is whatever load
                    // produced. A null or empty id is fatal for any SectionAware element.
                    if (newElement instanceof SectionAwareElement)
                    {
                        String id = newElement.getId();

                        if (id == null || id.isEmpty())
                        {
                            throw new Exception("Element \"" + nodeName + "\" in document \"" + documentId + "\"" + " is type of section but doesn`t have id assigned!");
                        }

                        // A repeated id only prints a warning and loading continues. The id set is
                        // shared by all imported documents.
                        if (env.getElementIds().contains(id))
                        {
                            System.out.println("Warning: Element id \"" + id + "\" already used!");
                        }

                        env.getElementIds().add(id);
                    }

                    children.add(newElement);
                }
            }
        }

        element.setChildren(children);
    }

    /**
     * Per-load state. progressList is the ordered chain of documents being loaded, and elementIds
     * collects every SectionAware id seen so far.
     */
    private class Environment
    {
        private List<String> progressList = new ArrayList<>();
        private Set<String> elementIds = new HashSet<>();

        public List<String> getProgressList()
        {
            return progressList;
        }

        public Set<String> getElementIds()
        {
            return elementIds;
        }
    }
}

/*
 * Builds a tree of difference notes and renders it as plain text or HTML, nesting each level one
 * step deeper. Each node holds a title, its own messages and child nodes. Each message is tagged
 * with a java.util.logging Level: FINE for developer messages, INFO for ordinary ones. When
 * printing, a level threshold decides which messages appear, and a title is shown only if its
 * subtree holds something that passes the threshold.
 */
package com.sysazo.config.core.utils.comparators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class EngineModelDifferItem {
    private final String title;

    private static class Message {
        private String msg;
        private Level level;

        public Message(String msg, Level level) {
            this.msg = msg;
            this.level = level;
        }
    }

    private final List<Message> messages = new ArrayList<>();
    private final List<EngineModelDifferItem> children = new ArrayList<>();


    public EngineModelDifferItem(String title) {
        // A null title becomes "", and an empty title is never printed; that is how a node can
        // just group its children.
        this.title = title == null ? "" : title;
    }

    public void addDevelMessage(String message) {
        messages.add(new Message(message, Level.FINE));
    }

    public void addMessage(String message) {
        messages.add(new Message(message, Level.INFO));
    }

    public void addChild(EngineModelDifferItem child) {
        children.add(child);
    }

    public void addChildren(Collection<EngineModelDifferItem> children) {
        this.children.addAll(children);
    }

    public String getTitle() {
        return title;
    }

    public List<EngineModelDifferItem> getChildren() {
        return children;
    }

    public boolean isEmpty() {
        return messages.isEmpty() && children.isEmpty();
    }

    /**
     * A null level keeps every message. Otherwise a message is kept when its level value is at
     * least the threshold, so INFO hides developer (FINE) messages and FINE shows both kinds.
     */
    private List<String> getLevelMessages(Level level) {
        List<String> levelMessages = new ArrayList<>();

        for (Message msg : messages) {
            if (level == null || msg.level.intValue() >= level.intValue())
                levelMessages.add(msg.msg);
        }

        return levelMessages;
    }

    public String printHtmlMessage(Level level) {
        StringBuilder output = new StringBuilder();
        printHtmlMessage(level, 0, output);
        return output.toString();
    }

    /**
     * The top-level title is printed even when nothing passes the filter, in a larger font than
     * nested titles.
     */
    private void printHtmlMessage(Level level, int indentation, StringBuilder output) {
        if (!title.isEmpty() && (anyMessage(level) || indentation == 0)) {
            output.append("<br>");
            // A horizontal rule is placed before any title that starts with "Changes in module '".
            if (title.matches("Changes in module '.*'.*")) output.append("<hr>").append("<br>");
            output.append("<b><font size=").append(indentation == 0 ? 5 : 4).append(">");
            printHtmlIndentation(output, indentation);
            output.append(title).append("</font></b><br>");
            indentation++;
        }

        List<String> levelMessages = getLevelMessages(level);
        output.append(levelMessages.isEmpty() ? "" : "<i>");

        for (String msg : levelMessages) {
            output.append("<br>");
            printHtmlIndentation(output, indentation);
            output.append(msg).append("<br>");
        }

        output.append(levelMessages.isEmpty() ? "" : "<br></i>");

        // Children are nested one step deeper than this node's messages, but only when this node
        // printed messages of its own.
        indentation = levelMessages.isEmpty() ? indentation : ++indentation;

        for (EngineModelDifferItem diffItem : children) {
            diffItem.printHtmlMessage(level, indentation, output);
        }
    }

    public String printMessage() {
        return printMessage(null, 0);
    }

    public String printMessage(Level level) {
        return printMessage(level, 0);
    }

    /**
     * Same layout as the HTML form, using two-space indentation and newlines. Here a root title is
     * also skipped when nothing passes the filter.
     */
    private String printMessage(Level level, int indentation) {
        StringBuilder output = new StringBuilder();

        if (!title.isEmpty() && anyMessage(level)) {
            output.append(indentation == 0 ? "" : "\n");
            printIndentation(output, indentation);
            output.append(title).append("\n");
            indentation++;
        }

        List<String> levelMessages = getLevelMessages(level);

        for (String msg : levelMessages) {
            printIndentation(output, indentation);
            output.append(msg).append("\n");
        }

        indentation = levelMessages.isEmpty() ? indentation : ++indentation;

        for (EngineModelDifferItem diffItem : children) {
            output.append(diffItem.printMessage(level, indentation));
        }

        return output.toString();
    }

    /**
     * Unlike the threshold check, this needs an exact level match anywhere in the subtree, so
     * asking for INFO ignores FINE messages.
     */
    public boolean anyMessageOfSpecificLevel(Level level) {
        if (!getSpecificLevelMessages(level).isEmpty())
            return true;

        boolean anyMessage = false;
        for (EngineModelDifferItem childDiffItem : children) {
            anyMessage = childDiffItem.anyMessageOfSpecificLevel(level);
            if (anyMessage) break;
        }
        return anyMessage;
    }

    private List<String> getSpecificLevelMessages(Level level) {
        List<String> levelMessages = new ArrayList<>();

        // A null level matches nothing, so anyMessageOfSpecificLevel(null) is false for the whole
        // tree.
        if (level == null) return levelMessages;

        for (Message msg : messages) {
            if (msg.level.intValue() == level.intValue())
                levelMessages.add(msg.msg);
        }

        return levelMessages;
    }

    /**
     * Recursive check for the threshold filter; it stops at the first node in the subtree that has
     * a matching message.
     */
    private boolean anyMessage(Level level) {
        if (!getLevelMessages(level).isEmpty()) return true;

        boolean anyMessage = false;
        for (EngineModelDifferItem childDiffItem : children) {
            anyMessage = childDiffItem.anyMessage(level);
            if (anyMessage) break;
        }
        return anyMessage;
    }

    private void printHtmlIndentation(StringBuilder output, int indentation) {
        while (indentation-- > 0) output.append("&nbsp;&nbsp;");
    }

    private void printIndentation(StringBuilder output, int indentation) {
        while (indentation-- > 0) output.append("  ");
    }
}

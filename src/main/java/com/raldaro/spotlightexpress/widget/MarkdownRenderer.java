/*
 * toHtml reads the text line by line and keeps two pieces of state: a buffer of consecutive plain
 * lines that form the current paragraph, and the tag of the open list, if there is one. Each line
 * either continues or switches the list, or closes it and then ends the paragraph, emits a heading
 * or adds to the paragraph; closeParagraph and closeList flush that state. inline then handles
 * links and emphasis for each heading, each list item and each whole paragraph. Lines are trimmed,
 * so nested list items join the outer list.
 */
package com.raldaro.spotlightexpress.widget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the Markdown of the help and alarm texts into HTML: # headings, paragraphs split by blank
 * lines, "-", "*" or "+" bullets and "1." numbered lists, **bold**, *italic*, [links](url). HTML
 * already in the text, such as anchors and line breaks, is passed through unchanged.
 */
public class MarkdownRenderer {
    /**
     * "## Title ##" gives level 2 and the text "Title"; "#Title" and a line starting with seven
     * hashes are not headings and stay paragraph text.
     */
    private static final Pattern HEADING = Pattern.compile("^(#{1,6})\\s+(.*?)(\\s+#+)?$");
    private static final Pattern BULLET = Pattern.compile("^[-*+]\\s+(.*)$");
    /**
     * The number itself is dropped, so a list that starts at "3." is numbered from 1 in the
     * output.
     */
    private static final Pattern NUMBERED = Pattern.compile("^\\d+[.)]\\s+(.*)$");
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)");
    // Underscores inside words, as in file names and URLs, are not emphasis.
    private static final Pattern BOLD = Pattern.compile("\\*\\*(\\S(?:.*?\\S)?)\\*\\*|(?<!\\w)__(\\S(?:.*?\\S)?)__(?!\\w)");
    /**
     * Emphasised text must start and end with a non-space character, so "2 * 3 * 4" stays as it
     * is.
     */
    private static final Pattern ITALIC = Pattern.compile("\\*(\\S(?:.*?\\S)?)\\*|(?<!\\w)_(\\S(?:.*?\\S)?)_(?!\\w)");

    public String toHtml(String markdown) {
        StringBuilder html = new StringBuilder();
        StringBuilder paragraph = new StringBuilder();
        String listTag = null;

        for (String line : markdown.replace("\r\n", "\n").split("\n")) {
            String text = line.trim();
            Matcher heading = HEADING.matcher(text);
            Matcher bullet = BULLET.matcher(text);
            Matcher numbered = NUMBERED.matcher(text);

            if (bullet.matches() || numbered.matches()) {
                closeParagraph(html, paragraph);
                // A line that switches between bullets and numbers closes the open list and opens
                // the other kind.
                String tag = bullet.matches() ? "ul" : "ol";
                if (!tag.equals(listTag)) {
                    closeList(html, listTag);
                    html.append("<").append(tag).append(">\n");
                    listTag = tag;
                }
                String item = bullet.matches() ? bullet.group(1) : numbered.group(1);
                html.append("<li>").append(inline(item)).append("</li>\n");
                continue;
            }

            // Any other line, blank ones included, ends the list; closeList does not reset the
            // tag, so it is cleared here.
            closeList(html, listTag);
            listTag = null;
            if (text.isEmpty()) {
                closeParagraph(html, paragraph);
            } else if (heading.matches()) {
                closeParagraph(html, paragraph);
                int level = heading.group(1).length();
                html.append("<h").append(level).append(">").append(inline(heading.group(2)))
                        .append("</h").append(level).append(">\n");
            } else {
                if (paragraph.length() > 0) {
                    // Lines of one paragraph are joined by "\n", which HTML shows as a space; "."
                    // in the emphasis patterns does not match "\n", so bold or italic cannot span
                    // two source lines.
                    paragraph.append("\n");
                }
                paragraph.append(text);
            }
        }
        // At most one of these has anything left: a list item flushes the paragraph, and a
        // paragraph line closes the list.
        closeParagraph(html, paragraph);
        closeList(html, listTag);
        return html.toString();
    }

    private void closeParagraph(StringBuilder html, StringBuilder paragraph) {
        if (paragraph.length() > 0) {
            html.append("<p>").append(inline(paragraph.toString())).append("</p>\n");
            paragraph.setLength(0);
        }
    }

    private void closeList(StringBuilder html, String listTag) {
        if (listTag != null) {
            html.append("</").append(listTag).append(">\n");
        }
    }

    /**
     * Links first, so their URLs are left alone by the emphasis rules; bold before italic, so
     * "**" is not read as two "*".
     */
    private String inline(String text) {
        text = LINK.matcher(text).replaceAll("<a href=\"$2\">$1</a>");
        text = replaceEmphasis(BOLD, text, "strong");
        return replaceEmphasis(ITALIC, text, "em");
    }

    private String replaceEmphasis(Pattern pattern, String text, String tag) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Group 1 holds the asterisk form and group 2 the underscore form.
            String inner = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            // quoteReplacement stops a "$" or "\" in the text, as in "**$5**", from being read as
            // a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement("<" + tag + ">" + inner + "</" + tag + ">"));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}

/*
 * WebView that renders markdown to HTML with MarkdownRenderer and loads it inside a minimal
 * html/head/body page. Optional head content goes into the head, and an optional prefix string
 * goes before the rendered body. Both public entry points pass a null stylesheet path, so no link
 * tag is added through them.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MarkdownView extends WebView {
    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context) {
        super(context);
    }

    private void loadHtml(String html, String cssPath, String head) {
        // {{value}} marks where the body content is substituted.
        String htmlPlaceholder = "<head></head><body>{{value}}</body>";
        String htmlFinalPlaceholder = "<html>"+htmlPlaceholder+"</html>";

        // style the html, if necessary
        if (cssPath != null) {
            html = "<link rel='stylesheet' type='text/css' href='"+cssPath+"' />"+html;
        }

        // add head content, if necessary
        if (head != null) {
            // Head content replaces the empty head element, so it must already be valid head
            // markup.
            htmlPlaceholder = htmlPlaceholder.replace("<head></head>", "<head>"+head+"</head>");
            htmlFinalPlaceholder = "<html>"+htmlPlaceholder+"</html>";
        }

        // place all content into html container with proper head and body tags
        html = htmlFinalPlaceholder.replace("{{value}}", html);

        // send data to webview
        loadDataWithBaseURL("fake://", html, "text/html", "UTF-8", null);
    }

    private void loadMarkdown(String markdown, String cssPath, String head) {
        MarkdownRenderer renderer = new MarkdownRenderer();
        // render markdown as html
        String html = renderer.toHtml(markdown);

        loadHtml(html, cssPath, head);
    }

    /**
     * The prefix is joined as-is, not rendered as markdown, so it acts as raw HTML.
     */
    private void loadPrefixedMarkdown(String prefix, String markdown, String cssPath, String head) {
        MarkdownRenderer renderer = new MarkdownRenderer();
        // render markdown as html
        String html = prefix + renderer.toHtml(markdown);

        loadHtml(html, cssPath, head);
    }

    public void loadMarkdownWithHead(String markdown, String head) {
        loadMarkdown(markdown, null, head);
    }

    public void loadMarkdownWithPrefix(String prefix, String markdown, String head) {
        loadPrefixedMarkdown(prefix, markdown, null, head);
    }
}

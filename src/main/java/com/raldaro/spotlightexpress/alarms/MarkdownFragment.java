/*
 * Shows markdown text from the "BackGround" argument in a MarkdownView, styled with a dark page
 * and light text.
 */
package com.raldaro.spotlightexpress.alarms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.widget.MarkdownView;

public class MarkdownFragment extends TrackedFragment {

    private MarkdownView _markdownView;
    private View _placeholderView;

    /**
     * Must run after onCreateView has set both views; null or empty text leaves the views as they
     * are.
     */
    public void showMarkdown(String s) {
        if (s == null || s.equals("")) {
            return;
        }

        _placeholderView.setVisibility(View.VISIBLE);
        _markdownView.loadMarkdownWithHead(s, "<style>body{background: #2c2c2c;color:#afafaf;font-family:Helvetica,sans-serif;}</style>");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.alarm_detail_markdown, container, false);
        _markdownView = (MarkdownView) view.findViewById(R.id.markdown_webview);
        _placeholderView = view.findViewById(R.id.place_holder);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key gives "", so nothing is loaded.
            showMarkdown(arguments.getString("BackGround", ""));
        }

        return view;
    }

}

/*
 * Shows a help page in a WebView, with a progress line above it. onCreateView reads the
 * helpFileName and connectionId arguments. When the data engine knows the connection, it binds a
 * tracking key built from the server's product name, and it loads the page only when the file name
 * is non-empty. loadHelpPage turns the file name into a URL through HelpUrls.balloonHelpUrl and
 * keeps the progress line in step with the page load until it reaches 100.
 */
package com.raldaro.spotlightexpress.alarms;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.http.HelpUrls;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.widget.ProgressLineControlView;

public class HelpWebFragment extends TrackedFragment {

    private ProgressLineControlView progressLine;
    protected DataEngineModel dataEngine = DataEngineModel.getInstance();


    private void loadHelpPage(View view, String url) {
        final WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.loadUrl(HelpUrls.getInstance().balloonHelpUrl(url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Each new page start resets the line to zero and makes it visible.
                progressLine.setVisibility(View.VISIBLE);
                progressLine.setProgress(0);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 brings back a hidden line, and 100 hides it after the value
                // is set. For example, 40 shows the line at 40, and 100 sets 100 and then hides
                // it.
                if (newProgress < 100 && progressLine.getVisibility() == View.GONE)
                    progressLine.setVisibility(View.VISIBLE);
                progressLine.setProgress(newProgress);
                if (newProgress == 100)
                    progressLine.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_web, container,
                false);
        this.progressLine = ((ProgressLineControlView) view.findViewById(R.id.progress_line));
        Bundle args = getArguments();
        // A missing helpFileName falls back to an empty string, which skips the page load below;
        // the arguments bundle itself must be present.
        String helpUrl = args.getString("helpFileName", "");
        String connectionId = args.getString("connectionId");

        Server server = dataEngine.getServer(connectionId);
        if (server != null) {
            String connectionType = "Overview" + ProductNames.getProductName(server.GetTech());
            // For a product name such as "Foo Bar", the key is "OverviewFoo BarControlHelp" with
            // spaces removed, giving "OverviewFooBarControlHelp"; for an unknown connection no key
            // is bound.
            bindKey((connectionType + "ControlHelp").replace(" ", ""));
        }
        if (helpUrl != null && !helpUrl.equals("")) {
            loadHelpPage(view, helpUrl);
        }

        return view;
    }

}

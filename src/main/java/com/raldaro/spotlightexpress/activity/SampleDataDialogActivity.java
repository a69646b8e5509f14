/*
 * Shows the sample data notice as a dialog whose HTML text has its links rewired: each link opens
 * the account screen for the current user and closes the dialog, while the OK button only closes
 * it. setHtmlText parses the HTML, hands every URL span to linkAccountSpan, and enables link taps
 * with LinkMovementMethod.
 */
package com.raldaro.spotlightexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.model.AccountModel;

/**
 * Activity for the Sample Data popup
 */
public class SampleDataDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Make a link on the sample data dialog that starts the AccountActivity
     */
    protected void linkAccountSpan(SpannableStringBuilder s, final URLSpan span) {
        // The clickable span takes the URL span's exact range and flags, and the URL span is
        // removed so only the account action answers taps; the href value is never read.
        int start = s.getSpanStart(span);
        int end = s.getSpanEnd(span);
        int flags = s.getSpanFlags(span);

        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(SampleDataDialogActivity.this, AccountActivity.class);
                intent.putExtra("account", AccountModel.getInstance().getCurrentUser());
                SampleDataDialogActivity.this.startActivity(intent);
                finish();
            }
        };

        s.setSpan(clickableSpan, start, end, flags);
        s.removeSpan(span);
    }

    /**
     * Parse an HTML string and add it in its normal style to a TextView.
     */
    protected void setHtmlText(TextView textView, String htmlString) {
        CharSequence message = Html.fromHtml(htmlString);
        SpannableStringBuilder spannable = new SpannableStringBuilder(message);
        // Collects URL spans over the whole text; HTML without links leaves the text as parsed.
        URLSpan[] spans = spannable.getSpans(0, message.length(), URLSpan.class);
        for (URLSpan span : spans) {
            linkAccountSpan(spannable, span);
        }
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * Call function to display the title and text
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_sample_data);

        TextView dialogText = (TextView) findViewById(R.id.content);
        // The link's href is not used; linkAccountSpan replaces it with a click that opens account
        // settings.
        setHtmlText(dialogText, "You can hide sample data anytime via <a href='#'>Account Settings</a>");

        findViewById(R.id.button_ok).setOnClickListener(this);
    }
}

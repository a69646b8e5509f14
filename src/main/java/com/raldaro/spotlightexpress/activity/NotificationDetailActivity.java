/*
 * Shows a push message from the "PushMessage" extra in a dialog layout that closes when its button
 * is tapped, and keeps a static flag that is true from onCreate until onDestroy.
 */
package com.raldaro.spotlightexpress.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;

public class NotificationDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so it can be checked without an instance; the latest create or destroy of any
     * instance sets it.
     */
    private static boolean visible;

    /**
     * Whether the activity alive or not
     *
     * @return true while the activity exists
     */
    public synchronized static boolean isVisible() {
        return visible;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_detail);
        visible = true;


        String message = getIntent().getStringExtra("PushMessage");

        // A missing or empty message finishes the activity.
        if ((message == null) || message.equals("")) {
            finish();
        }

        TextView pushMessageTextView = (TextView) findViewById(R.id.dialog_content_TextView);
        pushMessageTextView.setText(message);

        findViewById(R.id.dialog_button).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        visible = false;
    }

}

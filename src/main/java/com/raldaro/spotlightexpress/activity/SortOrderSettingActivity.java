/*
 * Offers two sort orders for alarms, by priority or by type, and hands the user's pick back to the
 * screen that opened it. onCreate fills the shared container and header, then bindViews labels
 * both rows and sends their taps to onClick. A tap saves the chosen name in the preference store
 * and puts the same value in the result intent. It then closes the screen with result code 102.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.util.PreferenceStore;

public class SortOrderSettingActivity extends BaseActivity
{
    private TextView primaryLabel;
    private TextView secondaryLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        inflateIntoContainer(R.layout.sort_order_setting_activity);

        setButtons(R.string.title_settings, R.string.title_sort_order, 0);

        bindViews();
    }

    private void bindViews()
    {
        // Each row is an included layout with its own text_label child, so the label is found
        // inside the row rather than from the activity root.
        primaryLabel = findViewById(R.id.primary).findViewById(R.id.text_label);
        primaryLabel.setText(R.string.label_priority);
        findViewById(R.id.primary).setOnClickListener(this);

        secondaryLabel = findViewById(R.id.secondary).findViewById(R.id.text_label);
        secondaryLabel.setText(R.string.label_type);
        findViewById(R.id.secondary).setOnClickListener(this);
        // Only the secondary row gets the highlight colour, and this does not depend on which
        // order is already stored.
        findViewById(R.id.secondary).setBackgroundResource(R.color.saturated_blue);
    }

    @Override
    public void onClick(View view)
    {
        // The base class handles the tap first; an id that matches neither case leaves no result
        // set and keeps the screen open.
        super.onClick(view);
        int id = view.getId();

        Intent intent = new Intent();
        String orderName;

        switch (id)
        {
            case R.id.primary:
                orderName = getString(R.string.by_priority);
                // The preference and the result extra use the same key, the sort-order title
                // string, and the same localized value, so a caller can read the choice from
                // either place.
                PreferenceStore.getInstance(this, "SpotlightFrefsFile")
                        .putString(getString(R.string
                                .title_sort_order), orderName);
                intent.putExtra(getString(R.string
                        .title_sort_order), orderName);
                // Code 102 tells the caller this result came from the sort-order screen; the
                // start-screen setting returns 100 instead.
                setResult(102, intent);

                finish();
                break;
            case R.id.secondary:
                orderName = getString(R.string.by_type);
                PreferenceStore.getInstance(this, "SpotlightFrefsFile")
                        .putString(getString(R.string
                                .title_sort_order), orderName);
                intent.putExtra(getString(R.string
                        .title_sort_order), orderName);
                setResult(102, intent);

                finish();
                break;
        }
    }
}

/*
 * Lets the user pick the first screen shown: ongoing alarms, the monitors tab or summary. The
 * second row is hidden when the mobile summary feature toggle is off. Every tap goes through
 * saveStartScreen. That method stores the choice, returns it with result code 100, records a usage
 * event and closes the screen.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.util.PreferenceStore;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;

public class StartScreenSettingActivity extends BaseActivity
{
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        inflateIntoContainer(R.layout.start_screen_setting_activity);

        setButtons(R.string.title_settings, R.string.title_start_screen, 0);

        bindViews();
        // This runs after bindViews, so the row already has its label and listener when hidden; a
        // GONE row takes no space and cannot be tapped, so the second case cannot fire then.
        if (!FeatureToggleCache.getInstance().isMobileSummaryPageEnabled())
        {
            findViewById(R.id.second).setVisibility(View.GONE);
        }
    }

    private void bindViews()
    {
        firstLabel = findViewById(R.id.first).findViewById(R
                .id.text_label);
        firstLabel.setText(R.string.label_ongoing_alarms);
        findViewById(R.id.first).setOnClickListener(this);

        secondLabel = findViewById(R.id.second).findViewById(R
                .id.text_label);
        secondLabel.setText(R.string.label_start_screen_monitors_tab);
        findViewById(R.id.second).setOnClickListener(this);
        // The second row always gets the highlight colour, whatever start screen is currently
        // saved.
        findViewById(R.id.second).setBackgroundResource(R.color.saturated_blue);

        thirdLabel = findViewById(R.id.third).findViewById(R
                .id.text_label);
        thirdLabel.setText(R.string.label_summary);
        findViewById(R.id.third).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        int id = view.getId();

        Intent intent = new Intent();
        String startScreen;

        switch (id)
        {
            case R.id.first:
                // The value stored is the label text itself, so anything that reads the preference
                // must compare it with the same localized string resource.
                startScreen = getString(R.string.label_ongoing_alarms);
                saveStartScreen(intent, startScreen);
                break;
            case R.id.second:
                startScreen = getString(R.string.label_start_screen_monitors_tab);
                saveStartScreen(intent, startScreen);
                break;
            case R.id.third:
                startScreen = getString(R.string.label_summary);
                saveStartScreen(intent, startScreen);
                break;
        }
    }

    /**
     * The steps run in this order: persist the choice, attach it to the intent, set result 100,
     * track the choice, then finish. setResult has to come before finish so the caller receives
     * the value.
     */
    private void saveStartScreen(Intent intent, String startScreen)
    {
        PreferenceStore.getInstance(this, "SpotlightFrefsFile")
                       .putString(getString(R.string.title_start_screen), startScreen);

        intent.putExtra(getString(R.string.title_start_screen), startScreen);
        setResult(100, intent);
        // The event name is fixed, and the chosen label is sent as the event value.
        usageTracker.trackEvent("SpotlightMobile.StartScreen", startScreen);
        finish();
    }
}

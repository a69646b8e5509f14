/*
 * Shows one alarm taken from the launching intent's "alarm" extra. onCreate fills the header,
 * occurrences, category, age, error text, severity colour and snooze or acknowledge state into
 * views, then creates an AlarmDetailInfoLoader with this activity as its IUpdateListerner. When
 * update is called, the activity reads the loaded detail model, reveals the fragment container and
 * action panel if AuthManager allows alarm info, and hands the suggestions and background text to
 * two fragments switched by tabs. The snooze and acknowledge buttons open other activities, and
 * their results (result codes 100 and 101) change the state icon and disable the buttons.
 */
package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.model.AlarmDetailInfoLoader;
import com.raldaro.spotlightexpress.alarms.AlarmChartFragment;
import com.raldaro.spotlightexpress.alarms.MarkdownFragment;
import com.raldaro.spotlightexpress.http.AuthManager;
import com.raldaro.spotlightexpress.http.parse.DetailAdditionInfoModel;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.ThemeResources;

import java.util.ArrayList;
import java.util.UUID;

public class AlarmDetailMainActivity extends BaseActivity implements IUpdateListerner<String> {

    private LinearLayout snoozeInfoLayout;
    private TextView snoozeInfoText;
    private ImageView stateIcon;
    private ImageButton acknowledgeButton;
    private ImageButton snoozeButton;

    private FragmentManager fragmentManager;
    private TextView occurrencesLabel;
    private TextView occurrencesText;

    private TextView categoryText;
    private TextView firstRaisedText;
    private TextView ageText;
    private TextView errorText;

    private String occurrences;

    /**
     * Used for both the snooze and the acknowledge launch, so onActivityResult tells them apart by
     * result code, not by request code.
     */
    private int requestCode = 4;

    private AlarmDetailInfoLoader detailLoader;

    /**
     * Stays null until update copies the loader's result; refreshDetails skips the arguments and
     * panels while it is null.
     */
    public DetailAdditionInfoModel details;
    /**
     * Both fragments are built once and reused across refreshes and tab switches; currentFragment
     * starts on the detail one, matching the tab shown first.
     */
    private AlarmChartFragment detailFragment = new AlarmChartFragment();
    private MarkdownFragment backgroundFragment = new MarkdownFragment();
    private Fragment currentFragment = detailFragment;
    public Alarm alarm;

    private View progressView;
    private ScrollView scrollView;

    private View actionPanel;
    private View fragmentContainer;

    /**
     * Returned by the "AlarmDetails" timer started in onCreate and used to stop that same timer in
     * refreshDetails.
     */
    private UUID trackingId;

    @Override
    public void updateException(HttpRequestException e) {
    }

    /**
     * Dims both action buttons to 30% opacity as well as disabling them. Nothing in this activity
     * enables them again, so once disabled they stay so.
     */
    private void disableButtons(){
        snoozeButton.setEnabled(false);
        acknowledgeButton.setEnabled(false);
        acknowledgeButton.setAlpha(0.3f);
        snoozeButton.setAlpha(0.3f);
    }

    /**
     * Runs after each loader update. It hides the spinner, fills both fragments' arguments when
     * details exist, and shows the detail fragment even when details are null.
     */
    private void refreshDetails() {
        progressView.setVisibility(View.GONE);
        if (details != null) {

            // Only when AuthManager allows alarm info are the container and action panel made
            // visible; otherwise their visibility is left as the layout set it.
            if (AuthManager.getInstance().canAccessAlarmInfo()) {
                fragmentContainer.setVisibility(View.VISIBLE);
                actionPanel.setVisibility(View.VISIBLE);
            }

            // scroll to the top
            scrollView.smoothScrollTo(0,0);

            setFragmentArguments(detailFragment, "Detail", details.getSuggestions());
            setFragmentArguments(backgroundFragment, "BackGround", details.getBackgroundArea());
        }

        // This always puts the detail fragment in the container, whichever tab was chosen before.
        showFragment(detailFragment);

        // Uses the same "AlarmDetails" label that onCreate passed to startTimer.
        usageTracker.stopTimer(trackingId, "AlarmDetails");
    }

    /**
     * Writes alarm fields into the views that onCreate has already looked up, so it must run after
     * those lookups.
     */
    @SuppressLint("All")
    private void bindAlarm() {
        occurrences = alarm.getOccurrences();

        // This is an exact string compare: "1" picks the singular label, while "2" or "01" pick
        // the plural. getOccurrences must not return null here.
        if (occurrences.equals("1")) {
            occurrencesLabel.setText(getString(R.string.alarmOccurrenceText));
        } else {
            occurrencesLabel.setText(getString(R.string.alarmOccurrencesText));
        }

        occurrencesText.setText(occurrences);
        categoryText.setText(alarm.getCategory());
        firstRaisedText.setText(DateUtil.formatTimestamp(alarm.getFirstRaised()));

        // Age is milliseconds since the alarm was first raised. For example, an alarm raised
        // 90,000 ms ago passes 90000 to formatDuration.
        long age = System.currentTimeMillis() - alarm.getFirstRaised();
        ageText.setText(DateUtil.formatDuration(age));
        errorText.setText(alarm.getErrorText());
        setSeverityBackground(findViewById(R.id.severityArea));

        // For a snoozed alarm the text reads: snoozedText, who snoozed it, snoozedUntilText, then
        // the formatted end time, separated by single spaces.
        if (alarm.getState() == Alarm.AlarmState.Snoozed) {
            snoozeInfoLayout.setVisibility(View.VISIBLE);
            String snoozedUntil = DateUtil.formatTimestamp(alarm.getSnoozedUntil());
            stateIcon.setBackgroundResource(R.drawable.alarmlist_state_snoozed);
            String snoozeString = getString(R.string.snoozedText) + " "+ alarm.getSnoozedBy() +" " + getString(R.string.snoozedUntilText) + " " + snoozedUntil;
            snoozeInfoText.setText(snoozeString);

            // Buttons are disabled only while the snooze end is still in the future; an expired
            // snooze leaves them usable.
            if (alarm.getSnoozedUntil()>System.currentTimeMillis()) {
                disableButtons();
            }
        } else if (alarm.getState() == Alarm.AlarmState.Snoozing) {
            snoozeInfoLayout.setVisibility(View.VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.alarmlist_state_snoozing);
            disableButtons();
        } else if (alarm.getState() == Alarm.AlarmState.Acknowledging) {
            snoozeInfoLayout.setVisibility(View.VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.alarmlist_state_acknowledging);
            disableButtons();
        }

        // Sample alarms never get active buttons, whatever their state.
        if (alarm.isSampleAlarm()) {
            disableButtons();
        }
    }

    /**
     * Severities 1 to 5 each map to a theme background; for example, 3 uses
     * severityThreeBackground. Any other value leaves the area's background unchanged.
     */
    private void setSeverityBackground(View severityArea) {
        switch(alarm.getSeverity()) {
            case 1: {
                severityArea.setBackgroundResource(ThemeResources.severityOneBackground());
                break;
            }
            case 2: {
                severityArea.setBackgroundResource(ThemeResources.severityTwoBackground());
                break;
            }
            case 3: {
                severityArea.setBackgroundResource(ThemeResources.severityThreeBackground());
                break;
            }
            case 4: {
                severityArea.setBackgroundResource(ThemeResources.severityFourBackground());
                break;
            }
            case 5: {
                severityArea.setBackgroundResource(ThemeResources.severityFiveBackground());
                break;
            }
        }
    }

    /**
     * The left tab gets the selected drawable and blue text, and the right tab gets the unselected
     * drawable and dark grey text; selectBackgroundTab does the reverse.
     */
    private void selectDetailTab(){
        findViewById(R.id.tabLinearLayout1).setBackgroundResource(R.drawable.qst_selected_tab_left);
        TextView detailTab = (TextView) findViewById(R.id.tabTextView1);
        detailTab.setTextColor(getResources().getColor(R.color.qst_blue));

        findViewById(R.id.tabLinearLayout2).setBackgroundResource(R.drawable.qst_unselected_tab_right);
        TextView backgroundTab = (TextView) findViewById(R.id.tabTextView2);
        backgroundTab.setTextColor(getResources().getColor(R.color.qst_darker_gray));
    }

    private void selectBackgroundTab(){
        findViewById(R.id.tabLinearLayout1).setBackgroundResource(R.drawable.qst_tab_left_bg);
        TextView detailTab = (TextView) findViewById(R.id.tabTextView1);
        detailTab.setTextColor(getResources().getColor(R.color.qst_darker_gray));

        findViewById(R.id.tabLinearLayout2).setBackgroundResource(R.drawable.qst_selected_tab_right);
        TextView backgroundTab = (TextView) findViewById(R.id.tabTextView2);
        backgroundTab.setTextColor(getResources().getColor(R.color.qst_blue));
    }

    /**
     * Replaces the fragment's whole argument bundle with a new one that holds only this one string
     * under key.
     */
    private void setFragmentArguments(Fragment fragment, String key,String content) {
        Bundle args = new Bundle();
        args.putString(key, content);
        fragment.setArguments(args);
    }

    /**
     * The isDestroyed check skips the transaction once the activity is gone, for example when a
     * loader update arrives after finish.
     */
    private void showFragment(Fragment fragment) {
        if (!isDestroyed()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.container, fragment);
            // commitAllowingStateLoss lets the replace go through even after the state has been
            // saved, at the risk of the change not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Both parameters are ignored; the result is always pulled from detailLoader.
     */
    @Override
    public void update(String type, String data) {
        details = detailLoader.getDetailInfo();
        refreshDetails();
    }

    /**
     * Result code 100 is handled as a snooze result and 101 as an acknowledge result. In both
     * cases the status is read from the extras under a key from string resources, defaults to "",
     * and is compared to "OK" ignoring case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == resultCode) {
            if (data == null)
                return;
            Bundle extras = data.getExtras();
            String status = extras.getString(getString(R.string.status), "");
            if ("OK".equalsIgnoreCase(status)) {
                snoozeInfoLayout.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.alarmlist_state_snoozing);
                disableButtons();
                // Only the snooze path updates the alarm model itself; the acknowledge path below
                // changes only the views.
                alarm.setSnoozed(true);
            } else if ("Error".equalsIgnoreCase(status)) {
                // Handle snooze alarm failed
            }
        } else if (101 == resultCode) {
            if (data == null)
                return;
            Bundle extras = data.getExtras();
            String status = extras.getString(getString(R.string.acknowledgeResponseCode), "");
            if ("OK".equalsIgnoreCase(status)) {
                snoozeInfoLayout.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.alarmlist_state_acknowledging);
                disableButtons();
            } else if ("Error".equalsIgnoreCase(status)) {
                // Handle acknowledge alarm failed
            }
        }
    }

    /**
     * super.onClick runs first for every click. A fresh list is built on each call, so a launch
     * never carries alarms from an earlier click.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        ArrayList<Alarm> alarmList=new ArrayList<Alarm>();
        switch (view.getId()) {
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.btnSnooze:
                // Go to snooze activity
                Intent snoozeIntent = new Intent(this, SnoozeAlarmActivity.class);
                // The alarm is read again from the intent extras, not from the alarm field, and
                // sent as a one-element list under "alarmList".
                Alarm selectedAlarm=(Alarm)getIntent().getExtras().get("alarm");
                alarmList.add(selectedAlarm);
                snoozeIntent.putExtra("alarmList", alarmList);
                startActivityForResult(snoozeIntent, requestCode);
                break;
            case R.id.btnAcknowledge:
                // Go to acknowledge activity
                Intent acknowledgeIntent = new Intent(this, AcknowledgeActivity.class);
                Alarm alarmToAcknowledge =(Alarm)getIntent().getExtras().get("alarm");
                alarmList.add(alarmToAcknowledge);
                acknowledgeIntent.putExtra("alarmList", alarmList);
                startActivityForResult(acknowledgeIntent, requestCode);
                break;
            case R.id.tabLinearLayout1:
                // The fragment is replaced only when the other tab was active, so tapping the
                // current tab runs no transaction but still redraws the tab highlight.
                if (currentFragment instanceof MarkdownFragment) {
                    currentFragment = detailFragment;
                    showFragment(currentFragment);
                }
                selectDetailTab();
                break;
            case R.id.tabLinearLayout2:
                if (currentFragment instanceof AlarmChartFragment) {
                    currentFragment = backgroundFragment;
                    showFragment(currentFragment);
                }
                selectBackgroundTab();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The views must be looked up before bindAlarm writes to them, and the
     * loader is created last because its update callback leads to refreshDetails, which uses
     * progressView, scrollView, both panels and fragmentManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackingId = usageTracker.startTimer("AlarmDetails");
        setContentView(R.layout.qst_alarm_detail_main_activity);

        progressView = findViewById(R.id.progress_bar);
        scrollView=(ScrollView)findViewById(R.id.scrollView1);

        findViewById(R.id.tabLinearLayout1).setOnClickListener(this);
        findViewById(R.id.tabLinearLayout2).setOnClickListener(this);

        snoozeButton = (ImageButton) findViewById(R.id.btnSnooze);
        snoozeButton.setOnClickListener(this);

        acknowledgeButton = (ImageButton) findViewById(R.id.btnAcknowledge);
        acknowledgeButton.setOnClickListener(this);

        fragmentManager = getFragmentManager();

        // The launching intent must carry an "alarm" extra; everything below reads from it.
        alarm = (Alarm)getIntent().getExtras().get("alarm");
        ((TextView) findViewById(R.id.txtAlarmName)).setText(alarm.getDisplayName());
        ((TextView) findViewById(R.id.txtRepoName)).setText(alarm.getServerDisplayName());
        ((TextView) findViewById(R.id.txtState)).setText(alarm.getConnectionType());
        findViewById(R.id.cancelBtn).setOnClickListener(this);

        errorText = (TextView)findViewById(R.id.errorTxt);
        firstRaisedText = (TextView)findViewById(R.id.firstRaised);
        ageText = (TextView)findViewById(R.id.age);
        occurrencesLabel = (TextView)findViewById(R.id.occurrences);
        occurrencesText = (TextView)findViewById(R.id.occurrencesTxt);
        categoryText = (TextView)findViewById(R.id.catTxt);

        snoozeInfoLayout = (LinearLayout) findViewById(R.id.snoozeInfoLayout);
        stateIcon = (ImageView) findViewById(R.id.stateICON);
        snoozeInfoText = (TextView) findViewById(R.id.snoozeInfoTxt);

        actionPanel = findViewById(R.id.actionPanel);
        // This is the same R.id.container that showFragment replaces into.
        fragmentContainer = findViewById(R.id.container);
        bindAlarm();

        detailLoader = new AlarmDetailInfoLoader(this, alarm);
    }
}

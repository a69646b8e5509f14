/*
 * Abstract base for three-tab screens that show one fragment at a time. Search text, category and
 * sort changes, and the acknowledge, snooze and clear-selection actions are all passed to the
 * current fragment. That happens only when the fragment is an AlarmListFragment. A Handler
 * runnable refreshes data every minute. onResume and screen-on start it, and pause, screen-off and
 * destroy remove it. The activity also registers itself with the SubscriptionsModel singleton, and
 * its update method reacts to playback keys. Subclasses must call initViews after their layout is
 * in place, because it assigns the views and the fragment manager that the other methods use.
 */
package com.raldaro.spotlightexpress.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.alarms.AlarmListFragment;
import com.raldaro.spotlightexpress.alarms.MonitorListFragment;
import com.raldaro.spotlightexpress.alarms.ServerOverviewFragment;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.util.CookieUtil;
import com.raldaro.spotlightexpress.util.ActivityUtil;
import com.raldaro.spotlightexpress.util.NetworkUtil;
import com.raldaro.spotlightexpress.http.HelpUrls;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.SubscriptionsModel;
import com.raldaro.spotlightexpress.widget.AutoSearchClearEditText;
import com.raldaro.spotlightexpress.widget.CustomTextView;

import java.io.Serializable;
import java.util.List;

public abstract class TabBaseActivity extends AlarmSortActivity implements
    AdapterView.OnItemClickListener, AutoSearchClearEditText.OnAutoSearchListener, IUpdateListerner<Object> {

  protected View firstTabView;
  protected TextView firstTabText;
  protected View secondTabView;
  protected TextView secondTabText;
  protected View thirdTabView;
  protected TextView thirdTabText;

  protected View helpView;
  protected CustomTextView helpWidget;
  protected TextView helpText;

  private FrameLayout contentFrame;
  private FragmentManager fragmentManager;
  /**
   * All routing checks this fragment's type with instanceof, so a null or non-list fragment makes
   * those actions do nothing.
   */
  public Fragment currentFragment = null;

  /**
   * This fragment is staged here and only shown when showNextFragment makes it the current one.
   */
  public Fragment nextFragment = null;

  public Fragment backupFragment = null;

  private AutoSearchClearEditText searchEdit;
  protected View searchBar;

  /**
   * Uses findViewById, so it must run after the content view is set; it assigns the shared
   * message, spinner and help fields used by the base class.
   */
  protected void initViews() {
    bindViews();

    fragmentManager = getFragmentManager();

    findViewById(R.id.tab_1).setOnClickListener(this);
    findViewById(R.id.tab_2).setOnClickListener(this);
    findViewById(R.id.tab_3).setOnClickListener(this);
    findViewById(R.id.button_back).setOnClickListener(this);

    firstTabView = findViewById(R.id.tab_title_1);
    firstTabText = findViewById(R.id.text_tab_1);

    secondTabView = findViewById(R.id.tab_title_2);
    secondTabText = findViewById(R.id.text_tab_2);

    thirdTabView = findViewById(R.id.tab_title_3);
    thirdTabText = findViewById(R.id.text_tab_3);

    messageImage = findViewById(R.id.feedback_icon);
    // The feedback icon starts invisible and, once shown, starts a manual refresh when tapped.
    messageImage.setVisibility(View.INVISIBLE);
    messageImage.setOnClickListener(this);

    progressBar = findViewById(R.id.loading_spinner);
    messageText = findViewById(R.id.text_message);

    helpWidget = findViewById(R.id.text_help_for_socket_connection);
    helpText = findViewById(R.id.text_help);

    contentFrame = findViewById(R.id.frame_container);

    findViewById(R.id.clear_selection).setOnClickListener(this);
    findViewById(R.id.snooze).setOnClickListener(this);
    findViewById(R.id.acknowledge).setOnClickListener(this);
    searchEdit = findViewById(R.id.auto_search);
    searchBar = findViewById(R.id.auto_search_holder);
    searchEdit.setOnAutoSearchListener(this);

    clearFocusAndHideKeyboard(searchEdit);
    CookieUtil.clearCookies(this);
    // Registering here lets update() receive model changes; onResume registers again and onDestroy
    // clears it.
    SubscriptionsModel.getInstance().setUpdateListener(this);

    searchEdit.setOnEditorActionListener(this::onEditorAction);
  }

  /**
   * Hides the keyboard, then returns false so the editor's default action handling still runs.
   */
  private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    clearFocusAndHideKeyboard(searchEdit);
    return false;
  }

  @Override
  public void onSearchTextChanged(String query) {
    // Search applies only to the alarm list; other fragments ignore the query.
    if (currentFragment instanceof AlarmListFragment) {
      AlarmListFragment fragment = (AlarmListFragment) currentFragment;
      fragment.setSearchQuery(query);
    }
  }

  protected void setSearchText(String text) {
    searchEdit.setText(text);
  }

  protected void onSearchCleared() {
    if (currentFragment instanceof AlarmListFragment) {
      AlarmListFragment fragment = (AlarmListFragment) currentFragment;
      fragment.stopRefreshing();
    }
  }

  /**
   * switch to next page
   */
  public void showNextFragment() {
    // The help view is hidden and the anchor view shown before the swap, so the next page does not
    // appear under stale help text.
    if (helpView != null) {
      helpView.setVisibility(View.GONE);
    }
    if (anchorView != null) {
      anchorView.setVisibility(View.VISIBLE);
    }
    // If nextFragment is null, replaceFragment does nothing, but currentFragment still becomes
    // null and the second tab is still selected.
    currentFragment = nextFragment;

    replaceFragment(currentFragment);

    selectSecondTab();
  }

  protected void selectFirstTab() {
    firstTabText.setTextColor(Color.WHITE);
    secondTabText.setTextColor(Color.GRAY);
    thirdTabText.setTextColor(Color.GRAY);

    // Only the second tab uses search, so the text is reset and the bar hidden when another tab is
    // selected.
    searchEdit.setText("");
    findViewById(R.id.auto_search_holder).setVisibility(View.GONE);
  }

  protected void replaceFragment(Fragment fragment) {
    if (fragmentManager != null && fragment != null) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      // addToBackStack lets Back undo the swap. commitAllowingStateLoss does not throw after the
      // state is saved, but the change can be lost if the activity is restored.
      transaction.replace(R.id.replace_content, fragment);
      transaction.addToBackStack(null);
      transaction.commitAllowingStateLoss();
    }
  }

  protected void selectSecondTab() {
    firstTabText.setTextColor(Color.GRAY);
    secondTabText.setTextColor(Color.WHITE);
    thirdTabText.setTextColor(Color.GRAY);
    findViewById(R.id.auto_search_holder).setVisibility(View.VISIBLE);
  }

  protected void selectThirdTab() {
    firstTabText.setTextColor(Color.GRAY);
    secondTabText.setTextColor(Color.GRAY);
    thirdTabText.setTextColor(Color.WHITE);
    findViewById(R.id.auto_search_holder).setVisibility(View.GONE);

    searchEdit.setText("");
    findViewById(R.id.auto_search_holder).setVisibility(View.GONE);
  }

  /**
   * Does nothing while offline. Otherwise it clears the server-overview charts first, so old data
   * is not drawn while loading, then shows loading, which also calls onPreLoad.
   */
  public void refreshData() {
    if (NetworkUtil.isNetworkAvailable(this)) {
      if (currentFragment instanceof ServerOverviewFragment) {
        ((ServerOverviewFragment) currentFragment).clearCharts();
      }
      updateLoadingView(true);
    }
  }

  private final Handler handler = new Handler();

  /**
   * The runnable posts itself again before refreshing, so it keeps ticking every minute until
   * removed. It skips the refresh while the app is in the background but keeps scheduling.
   */
  private final Runnable refreshRunnable = new Runnable() {

    @Override
    public void run() {
      handler.postDelayed(refreshRunnable, GlobalDefines.ONE_MIN_MS);
      if (ActivityUtil.isAppInForeground(TabBaseActivity.this, getPackageName())) {
        refreshData();
      }
    }
  };

  @Override
  protected void updateLoadingView(boolean status) {
    if (status) {
      // onPreLoad is called only when loading starts, never when it stops.
      onPreLoad(true);
    }
    super.updateLoadingView(status);
  }

  /**
   * A no-op hook that subclasses override to prepare before each load.
   */
  protected void onPreLoad(boolean status) {
  }

  @Override
  protected void onCategoryChanged(String category) {
    if (currentFragment instanceof AlarmListFragment) {
      AlarmListFragment fragment = (AlarmListFragment) currentFragment;
      fragment.setCategory(category);
    }
  }

  @Override
  protected void onSortOrderChanged(int sortOrder) {
    if (currentFragment instanceof AlarmListFragment) {
      AlarmListFragment fragment = (AlarmListFragment) currentFragment;
      fragment.setGroupMode(sortOrder);
      // The home page re-applies its filters after a grouping change; other screens only rebuild
      // the list sections.
      if (this instanceof HomePageActivity) {
        fragment.applyFilters();
      } else {
        fragment.refreshSections();
      }
    }
  }

  @Override
  protected void onSortKeyChanged(int sortMode) {
    if (currentFragment instanceof AlarmListFragment) {
      AlarmListFragment fragment = (AlarmListFragment) currentFragment;
      fragment.setSortMode(sortMode);
      if (this instanceof HomePageActivity) {
        fragment.applyFilters();
      } else {
        fragment.refreshSections();
      }
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.acknowledge: {
        if (currentFragment instanceof AlarmListFragment) {
          AlarmListFragment fragment = (AlarmListFragment) currentFragment;
          // The selected alarms go into the extra "alarmList"; the cast throws ClassCastException
          // if the adapter's list type is not Serializable.
          List<Alarm> list = fragment.adapter.getSelectedAlarms();
          Intent intent = new Intent(this, AcknowledgeActivity.class);
          intent.putExtra("alarmList", (Serializable) list);
          startActivity(intent);
        }
        break;
      }
      case R.id.clear_selection: {
        // Content is hidden first, then the fragment and its adapter both leave selection mode.
        setContentVisible(false);
        if (currentFragment instanceof AlarmListFragment) {
          AlarmListFragment fragment = (AlarmListFragment) currentFragment;
          fragment.exitSelection();
          fragment.adapter.setSelectionMode(false);
        }
        break;
      }

      case R.id.snooze:
        if (currentFragment instanceof AlarmListFragment) {
          AlarmListFragment fragment = (AlarmListFragment) currentFragment;
          List<Alarm> list = fragment.adapter.getSelectedAlarms();
          Intent intent = new Intent(this, SnoozeAlarmActivity.class);
          intent.putExtra("alarmList", (Serializable) list);
          startActivity(intent);
        }
        break;
      case R.id.feedback_icon:
        refreshData();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removing the pending runnable stops the loop, since the queued runnable keeps a reference to
    // this activity; the model listener is cleared for the same reason.
    handler.removeCallbacks(refreshRunnable);
    SubscriptionsModel.getInstance().setUpdateListener(null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pausing stops the refresh loop, and onResume starts it again.
    handler.removeCallbacks(refreshRunnable);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // With a network the frame is hidden; offline, loading is stopped and the frame is shown
    // instead.
    if (NetworkUtil.isNetworkAvailable(this)) {
      contentFrame.setVisibility(View.GONE);
    }else {
      updateLoadingView(false);
      contentFrame.setVisibility(View.VISIBLE);
    }

    handler.postDelayed(refreshRunnable, GlobalDefines.ONE_MIN_MS);
    setContentVisible(false);
    SubscriptionsModel.getInstance().setUpdateListener(this);
    refreshIfNeeded();
  }

  @Override
  protected void onScreenOn() {
    super.onScreenOn();
    handler.removeCallbacks(refreshRunnable);
    // Removing before posting leaves a single pending tick, even if the screen turns on while one
    // is already queued.
    handler.postDelayed(refreshRunnable, GlobalDefines.ONE_MIN_MS);
  }

  @Override
  protected void onScreenOff() {
    super.onScreenOff();
    handler.removeCallbacks(refreshRunnable);
  }

  @Override
  public void onFocusLost() {
  }

  private void refreshIfNeeded() {
    // Only the monitor list reacts; this calls the onDataUpdated hook with success true.
    if (currentFragment instanceof MonitorListFragment) {
      onDataUpdated(true);
    }
  }

  @Override
  public void updateException(HttpRequestException e) {

  }

  protected void onDataUpdated(boolean success) {

  }

  @Override
  public void update(String key, Object value) {
    // Key must be non-null. Any key containing "/EnabledPlayback", e.g. "x/EnabledPlayback",
    // triggers a refresh check, and other keys are ignored.
    if (key.contains("/EnabledPlayback")) {
      refreshIfNeeded();
    }
  }

  /**
   * Formats the template with the cloud URL, the enterprise URL, or both in that order. For
   * example, CLOUD_ENT fills its first %s with the cloud link and its second with the enterprise
   * link. Any other group type throws IllegalArgumentException.
   */
  static String getHelpMessage(DataEngineModel.GroupType groupingType) {
    HelpUrls help = HelpUrls.getInstance();
    String template = getHelpTemplate(groupingType);
    String urlCloud = help.connectionsHelpUrl(true);
    String urlEnt = help.connectionsHelpUrl(false);
    switch (groupingType) {
      case CLOUD:
        return String.format(template, urlCloud);
      case ENT:
        return String.format(template, urlEnt);
      case CLOUD_ENT:
        return String.format(template, urlCloud, urlEnt);
      default:
        throw new IllegalArgumentException("Not supported type: " + groupingType);
    }
  }

  /**
   * The templates contain HTML anchors and a <br>, so the result must be rendered as HTML. Each
   * template's count of %s matches the arguments getHelpMessage passes for that type.
   */
  static String getHelpTemplate(DataEngineModel.GroupType groupingType) {
    switch (groupingType) {
      case CLOUD:
        return "If you would like Spotlight to start monitoring this connection then follow the steps to enable a connection using the Spotlight Cloud Diagnostic Server Application. [<a href='%s'>Learn More</a>]";
      case ENT:
            return "If you would like Spotlight to start monitoring this connection then use a Spotlight Client to configure the connection properties. [<a href='%s'>Learn More</a>]";
      case CLOUD_ENT:
        return "* For Spotlight Cloud follow the steps to enable a connection using the Spotlight Cloud Diagnostic Server Application. [<a href='%s'>Learn More</a>]<br>\n" +
                "* For Enterprise Connect use a Spotlight Client to configure the connection properties. [<a href='%s'>Learn More</a>]";
      default:
        throw new IllegalArgumentException("Not supported type: " + groupingType);
    }
  }
}

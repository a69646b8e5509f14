/*
 * Base for alarm tests. It signs in through StandInRun, waits for the organization's alarms and
 * opens the Alarms tab. The list is then read from the static MainActivity.instance and its
 * current AlarmListFragment. alarm, snoozed and rowOf find alarms and rows by the names the list
 * displays, so tests address the list by what it shows.
 */
package com.raldaro.spotlightexpress.alarms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.SectionListItem;

import java.time.Duration;

/**
 * Signed in against the stand-in, on the Alarms tab: the list as the app shows it.
 */
abstract class AlarmsRun extends StandInRun {

    static AlarmListFragment list() {
        // Throws ClassCastException when another fragment is current; listShown is the check to
        // make first.
        return (AlarmListFragment) MainActivity.instance.currentFragment;
    }

    static boolean listShown() {
        return MainActivity.instance != null && MainActivity.instance.currentFragment instanceof AlarmListFragment;
    }

    /** The alarm that the list shows under that name, or null. */
    static Alarm alarm(String name) {
        for (SectionListItem item : list().adapter.getListItems()) {
            // Header rows have no item and are skipped; when names repeat, the first in list order
            // wins.
            if (item.getItem() != null && name.equals(((Alarm) item.getItem()).getDisplayName())) {
                return (Alarm) item.getItem();
            }
        }
        return null;
    }

    static boolean snoozed(String name) {
        // The && chain reads the list only when the Alarms fragment is current and the named alarm
        // exists.
        return listShown() && alarm(name) != null && alarm(name).getState() == Alarm.AlarmState.Snoozed;
    }

    /** Signs in, lets the organization's alarms load and opens the Alarms tab. */
    void openAlarms() throws Exception {
        signIn();
        step("wait60", () -> true);
        // The wait needs the tab shown, a known alarm loaded and a pass of frames, so later steps
        // find laid-out rows.
        step("alarms", () -> listShown() && alarm("CPU Utilization") != null && frames());
    }

    /** Runs the frames that lay out what changed, such as new list rows; true when done. */
    static boolean frames() {
        // Advances the main looper's clock by one second, running what falls due in it. It always
        // returns true, so it can serve as a wait condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    /** The list row (the list's child) that shows the text. */
    static View rowOf(String text) {
        ListView list = MainActivity.instance.findViewById(R.id.alarmList);
        // Only the rows currently laid out as the list's children are searched, so an alarm
        // scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the text as characters, so styled text matches too. Unlike
        // StandInRun.shown, visibility is not checked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}

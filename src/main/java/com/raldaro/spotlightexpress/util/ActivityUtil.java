/*
 * Builds the intent that brings the app back to the front and checks whether the app is in the
 * foreground, in both cases by asking the system ActivityManager about running tasks or processes.
 * getResumeIntent prefers to re-target an existing task of this package and otherwise launches
 * MainActivity fresh.
 */
package com.raldaro.spotlightexpress.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.raldaro.spotlightexpress.activity.MainActivity;

import java.util.List;

public class ActivityUtil {

    public static Intent getResumeIntent(Context context, boolean reuseTask) {
        Log.d("ActivityUtil", "resumeApp");
        // Only the first 100 running tasks are examined, and newer Android versions may return
        // only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
        ComponentName topActivity = null;
        for (ActivityManager.RunningTaskInfo task : taskList) {
            // A task matches only when both its top and its base activity belong to this package,
            // and the first match wins.
            if (task.topActivity.getPackageName().equals("com.raldaro.spotlightexpress")
                    && task.baseActivity.getPackageName().equals("com.raldaro.spotlightexpress")) {
                // The base (root) activity is targeted rather than the top one, so CLEAR_TOP below
                // removes everything stacked above it.
                topActivity = task.baseActivity;
                break;
            }
        }

        if (topActivity != null) {
            // this task was found so move it to the foreground rather than launching it
            final Intent resumeIntent = new Intent();
            if (!reuseTask) {
                // setFlags replaces all flags, so it has to run before the addFlags calls below or
                // it would wipe them out.
                resumeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            resumeIntent.setComponent(topActivity);
            // CLEAR_TOP together with SINGLE_TOP hands the intent to the existing instance through
            // onNewIntent instead of recreating it.
            resumeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resumeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return resumeIntent;
        }
        // With no matching task, MainActivity is started fresh, and NEW_TASK lets this work from a
        // context that is not an activity.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // From Lollipop on, only the importance of the first process entry is checked and
        // packageName is not used. Before that, the package of the most recent task's top activity
        // is compared with packageName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> tasks = manager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo task = tasks.get(0);
            return task != null && task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks != null && tasks.get(0).topActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}

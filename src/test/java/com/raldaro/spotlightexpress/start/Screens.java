/*
 * Runs the app's activities as a stack of Screen entries, newest first, moving each through its
 * lifecycle with Robolectric controllers. launch() builds MainActivity, and step() hands a named
 * action to Steps and then pumps. settle() idles the main looper, then turns whatever the top
 * activity started or finished into stack changes, repeating until a pass changes nothing. until()
 * and pump() run settle() in a loop with short sleeps, so answers from other threads can reach the
 * looper. Every lifecycle change goes through moveTo(), which keeps each Screen's state in step
 * with its activity.
 */
package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.raldaro.spotlightexpress.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's activities as Android runs them, with Robolectric as the host: the launcher activity
 * is started through its lifecycle, activities that the top one starts are opened over it (it is
 * paused), and finished ones are destroyed, their result handed to the activity that asked for
 * it, which is resumed.
 */
public final class Screens {

    /**
     * An open activity and the request that opened it.
     */
    private static final class Screen {
        /**
         * The controller drives the lifecycle; the activity is taken from it once, when the Screen
         * is built.
         */
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        /**
         * Null for the launcher screen; for others it holds the intent and request code used to
         * hand back a result when the screen finishes.
         */
        final ShadowActivity.IntentForResult request;
        /** Where it is in its lifecycle: RESUMED, PAUSED or STOPPED. */
        int state = RESUMED;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.activity = controller.get();
            this.request = request;
        }
    }

    /**
     * A higher number is further up the lifecycle; moveTo compares states with < and > to choose
     * its steps, so this order must stay.
     */
    private static final int DESTROYED = 0, STOPPED = 1, PAUSED = 2, RESUMED = 3;

    /**
     * push and peek work on the head, so iterating runs from the top screen down.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();

    /** Intents that the app started for other apps (no component of its own, e.g. a mail chooser). */
    public final List<Intent> toOtherApps = new ArrayList<>();

    /**
     * Starts the app at its launcher activity.
     */
    public Screens launch() throws Exception {
        // The host is prepared before the activity is built, so the activity's first requests
        // already use Android's Retrofit and find the providers.
        AndroidHost.start();
        AndroidHost.setForeground(true);
        // setup() takes MainActivity through create, start and resume; a finishing screen is
        // popped only while more than one is open, so this one is not popped that way.
        screens.push(new Screen(Robolectric.buildActivity(MainActivity.class).setup(), null));
        settle();
        return this;
    }

    public Activity top() {
        // peek is null only while a restart has emptied the stack, so nothing may call this until
        // launch has pushed a new screen.
        return screens.peek().activity;
    }

    /**
     * Takes a step of {@link Steps} on the top activity, then lets the app answer for waitMillis.
     */
    public Activity step(String step, long waitMillis) throws Exception {
        // Taken before the stack changes, because restart empties it and Steps still needs the
        // activity the step was aimed at.
        Activity activity = top();
        if (step.equals("home")) {
            // the Home key leaves the top screen
            moveTo(screens.peek(), STOPPED);
        } else if (step.equals("restart")) {
            // the process ends, and its screens with it
            while (!screens.isEmpty()) {
                moveTo(screens.pop(), DESTROYED);
            }
        }
        Steps.run(step, activity);
        if (step.equals("restart")) {
            // launch() also settles, so the new MainActivity and anything it opens are in place
            // before the pump.
            launch();
        }
        // A wait of 0 still settles once.
        pump(waitMillis);
        return top();
    }

    /**
     * Takes the screen through its lifecycle, as Android does, to the state: down through pause,
     * stop and destroy, or up through restart and resume.
     */
    private static void moveTo(Screen screen, int state) {
        // For example, RESUMED to DESTROYED runs pause, stop and destroy; STOPPED to RESUMED runs
        // restart, then resume; PAUSED to RESUMED runs only resume.
        if (screen.state == RESUMED && state < RESUMED) {
            screen.controller.pause();
        }
        if (screen.state >= PAUSED && state < PAUSED) {
            screen.controller.stop();
        }
        // destroy comes after pause and stop, because every check compares the screen's old state.
        if (state == DESTROYED) {
            screen.controller.destroy();
        }
        if (screen.state == STOPPED && state > STOPPED) {
            screen.controller.restart();
        }
        if (screen.state < RESUMED && state == RESUMED) {
            screen.controller.resume();
            // Reaching the front always ranks the process as foreground again.
            AndroidHost.setForeground(true);
        }
        // Recorded last, because every check above compares against the old state.
        screen.state = state;
    }

    /**
     * The open screen that Android brings to the front for the intent instead of opening a new
     * one (a singleTask activity, or any with FLAG_ACTIVITY_CLEAR_TOP), or null.
     */
    private Screen reused(Intent intent) throws PackageManager.NameNotFoundException {
        // Reads the manifest's launch mode for the target activity; an activity that the package
        // does not declare fails with NameNotFoundException.
        int launchMode = top().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        if (launchMode != ActivityInfo.LAUNCH_SINGLE_TASK && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return null;
        }
        // Iteration starts at the top, so the nearest screen of that class is chosen, the top
        // screen included.
        for (Screen screen : screens) {
            if (screen.activity.getClass().getName().equals(intent.getComponent().getClassName())) {
                return screen;
            }
        }
        return null;
    }

    /**
     * Lets the app's requests answer while the main looper runs, until the condition holds.
     */
    public void until(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // Wall-clock time, not looper time, so app threads doing real work get the whole timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        settle();
        // The condition is checked after each settle; with a timeout of 0 this means one settle
        // and no sleep.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep gives background threads time to post their answers to the main looper
            // before the next settle.
            Thread.sleep(50);
            settle();
        }
    }

    public void pump(long millis) throws InterruptedException {
        // A condition that never holds makes this run for the whole time given.
        until(() -> false, millis);
    }

    public void settle() {
        boolean changed = true;
        while (changed) {
            // Idling first runs posted work, which may start or finish activities before the
            // checks below.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            // Only the top activity's started intents are read; each pass takes at most one, and
            // the loop repeats while anything changed.
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            // An intent with no component is meant for another app, so it is recorded and no
            // screen is opened.
            if (next != null && next.intent.getComponent() == null) {
                toOtherApps.add(next.intent);
                changed = true;
            } else if (next != null) {
                try {
                    Screen open = reused(next.intent);
                    if (open != null) {
                        // the screens above it are finished; it gets the intent and is resumed
                        while (screens.peek() != open) {
                            moveTo(screens.pop(), DESTROYED);
                        }
                        // The new intent is delivered while the activity is paused, as on Android,
                        // so a stopped screen is first restarted only as far as paused.
                        moveTo(open, PAUSED);
                        open.controller.newIntent(next.intent);
                        moveTo(open, RESUMED);
                    } else {
                        Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                        // Math.min pauses a resumed screen and leaves a stopped one stopped: state
                        // 3 becomes 2, while state 1 stays 1.
                        moveTo(screens.peek(), Math.min(screens.peek().state, PAUSED));
                        // setup() takes the new activity through create, start and resume, so its
                        // Screen begins as RESUMED.
                        screens.push(new Screen(Robolectric.buildActivity(type, next.intent).setup(), next));
                        AndroidHost.setForeground(true);
                    }
                } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                    // A class that cannot be loaded, or is missing from the manifest, ends the
                    // test with an unchecked exception.
                    throw new IllegalStateException(e);
                }
                changed = true;
            } else if (screens.size() > 1 && top().isFinishing()) {
                Screen done = screens.pop();
                moveTo(done, DESTROYED);
                ShadowActivity result = shadowOf(done.activity);
                // startActivity uses request code -1 on Android, so only activities opened for a
                // result hand one back.
                if (done.request.requestCode >= 0) {
                    // The result goes to the new top, the screen that was under the finished one.
                    shadowOf(top()).receiveResult(done.request.intent, result.getResultCode(), result.getResultIntent());
                }
                // The caller is resumed after it receives the result, matching Android's order of
                // onActivityResult before onResume.
                moveTo(screens.peek(), RESUMED);
                changed = true;
            }
        }
    }
}

package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.raldaro.spotlightexpress.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;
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
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final ShadowActivity.IntentForResult request;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.activity = controller.get();
            this.request = request;
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();

    /**
     * Starts the app at its launcher activity.
     */
    public Screens launch() throws Exception {
        AndroidHost.start();
        screens.push(new Screen(Robolectric.buildActivity(MainActivity.class).setup(), null));
        settle();
        return this;
    }

    public Activity top() {
        return screens.peek().activity;
    }

    /**
     * Takes a step of {@link Steps} on the top activity, then lets the app answer for waitMillis.
     */
    public Activity step(String step, long waitMillis) throws Exception {
        Steps.run(step, top());
        pump(waitMillis);
        return top();
    }

    /**
     * Lets the app's requests answer while the main looper runs, until the condition holds.
     */
    public void until(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            settle();
        }
    }

    public void pump(long millis) throws InterruptedException {
        until(() -> false, millis);
    }

    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.peek().controller.pause();
                    screens.push(new Screen(Robolectric.buildActivity(type, next.intent).setup(), next));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            } else if (screens.size() > 1 && top().isFinishing()) {
                Screen done = screens.pop();
                done.controller.pause().stop().destroy();
                ShadowActivity result = shadowOf(done.activity);
                if (done.request.requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.request.intent, result.getResultCode(), result.getResultIntent());
                }
                screens.peek().controller.resume();
                changed = true;
            }
        }
    }
}

package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.widget.HeatmapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The app as Android starts it, with Robolectric as the host: the Application from the manifest,
 * then the launcher activity through its lifecycle. Each step prints the visible screen's texts
 * and writes a PNG of it. Steps come from the system property start.steps (comma separated; see
 * {@link Steps}). Run by {@link Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartRun {

    /**
     * An open activity and the request that opened it.
     */
    private static final class Screen {
        final Activity activity;
        final ShadowActivity.IntentForResult request;

        Screen(Activity activity, ShadowActivity.IntentForResult request) {
            this.activity = activity;
            this.request = request;
        }
    }

    private final File out = new File(System.getProperty("start.out", "target/start"));
    private final Deque<Screen> screens = new ArrayDeque<>();
    private int shot;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        AndroidHost.installProviders();
        screens.push(new Screen(Robolectric.buildActivity(MainActivity.class).setup().get(), null));
        show("start");
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                Steps.run(step.trim(), screens.peek().activity);
                pump();
                show(step.trim());
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets requests to the services answer: the main looper runs while the app's background
     * work goes on, for start.wait milliseconds.
     */
    private void pump() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 2000);
        while (System.currentTimeMillis() < end) {
            settle();
            Thread.sleep(50);
        }
    }

    /**
     * As Android would: opens the activities that the top one started, and closes finished ones,
     * handing their result to the activity that asked for it.
     */
    private void settle() {
        boolean changed = true;
        while (changed) {
            idle();
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(screens.peek().activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.push(new Screen(Robolectric.buildActivity(type, next.intent).setup().get(), next));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            } else if (screens.size() > 1 && screens.peek().activity.isFinishing()) {
                Screen done = screens.pop();
                ShadowActivity result = shadowOf(done.activity);
                if (done.request.requestCode >= 0) {
                    shadowOf(screens.peek().activity).receiveResult(done.request.intent, result.getResultCode(), result.getResultIntent());
                }
                changed = true;
            }
        }
    }

    private void show(String step) throws Exception {
        settle();
        Activity activity = screens.peek().activity;
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        File png = new File(out, String.format("%02d-%s.png", ++shot, step.replaceAll("[^A-Za-z0-9]", "_")));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + png.getPath());
    }

    private static void printTexts(View view) throws Exception {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof HeatmapView) {
            printTiles((HeatmapView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * The heat map draws its tiles itself: their captions and colours.
     */
    private static void printTiles(HeatmapView view) throws Exception {
        Field items = HeatmapView.class.getDeclaredField("items");
        items.setAccessible(true);
        for (Object tile : (List<?>) items.get(view)) {
            Method caption = tile.getClass().getMethod("getCaption");
            Method tooltip = tile.getClass().getMethod("getTooltip");
            Method paint = tile.getClass().getMethod("getPaint");
            int color = ((android.graphics.Paint) paint.invoke(tile)).getColor();
            System.out.println(String.format("  [tile] %s (%s) #%06X", caption.invoke(tile), tooltip.invoke(tile), color & 0xFFFFFF));
        }
    }
}

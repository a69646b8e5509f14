package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.widget.HeatmapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

    private final File out = new File(System.getProperty("start.out", "target/start"));
    private int shot;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        Screens screens = new Screens().launch();
        show(screens.top(), "start");
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                show(screens.step(step.trim(), Long.getLong("start.wait", 2000)), step.trim());
            }
        }
    }

    private void show(Activity activity, String step) throws Exception {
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
        } else if (view instanceof WebView) {
            System.out.println("  [web] " + shadowOf((WebView) view).getLastLoadedUrl());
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

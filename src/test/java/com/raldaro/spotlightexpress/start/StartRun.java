/*
 * Drives the app in one Robolectric test. It builds Screens, shows its top screen, then hands each
 * start.steps entry to Screens.step and shows whichever activity comes back. Each show() prints
 * the decor view's texts, a newly opened dialog, a showing popup and the device state, then writes
 * a numbered PNG. Screens is shared with printDevice, which reads its toOtherApps intents and
 * empties the list. Each handed-over intent is therefore printed after the one step that produced
 * it.
 */
package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ImageView;
import android.widget.TextView;

import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.util.ActivityUtil;
import com.raldaro.spotlightexpress.widget.HeatmapView;
import com.raldaro.spotlightexpress.widget.HomeWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
     * Output folder for the PNGs, taken from start.out; target/start when unset.
     */
    private final File out = new File(System.getProperty("start.out", "target/start"));
    /**
     * Counts the shots so that file names sort in step order: the first show() writes
     * 01-start.png.
     */
    private int shot;
    /**
     * The dialog already printed, compared by identity, so that a dialog that is still the latest
     * one is not printed again on every later step.
     */
    private Dialog shownDialog;
    /**
     * Set in start() before the first show(), because printDevice reads toOtherApps from it.
     */
    private Screens screens;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        screens = new Screens().launch();
        show(screens.top(), "start");
        // An unset property splits into a single empty entry, which is skipped, so only the start
        // screen is shown.
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                // start.wait is read again for every step; Long.getLong falls back to 2000 when
                // the property is unset or not a number.
                show(screens.step(step.trim(), Long.getLong("start.wait", 2000)), step.trim());
            }
        }
    }

    private void show(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName()
                + (ActivityUtil.isAppInForeground(activity, activity.getPackageName()) ? "" : " (the app in the background)") + " ==");
        printTexts(root);
        // A dialog that the step opened (its own window) is printed once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Only the latest popup window is looked at, and only while it is still showing.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  [popup]");
            printTexts(popup.getContentView());
        }
        printDevice(activity);
        // Non-alphanumeric characters become underscores; for example, the third shot, for the
        // step click:button_ok, is written as 03-click_button_ok.png.
        File png = new File(out, String.format("%02d-%s.png", ++shot, step.replaceAll("[^A-Za-z0-9]", "_")));
        // Both sides are at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which an unlaid-out decor view would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + png.getPath());
    }

    private static void printTexts(View view) throws Exception {
        // The return comes before the recursion, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // A TextView with empty text matches none of the branches and prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof HeatmapView) {
            printTiles((HeatmapView) view);
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // the HTML a web view was given, as it reads without its head and tags
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Drops the head, turns each tag into a space and collapses whitespace; for example,
            // <html><head><title>t</title></head><body><p>Hi</p> there</body></html> prints as Hi
            // there.
            System.out.println("  [web] " + html.replaceAll("(?s)<head>.*</head>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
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
     * What the device shows beside the screen, where there is any: the status bar's notifications,
     * the app's widget on the home screen, what the app handed to other apps (a zip attached to
     * a mail is listed by its entries, read through the app's content provider), and the
     * registrations that the notification hub stand-in holds.
     */
    private void printDevice(Activity activity) throws Exception {
        // Every notification the shadow still holds is printed at each step, so one that stays
        // posted repeats on every later screen.
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println(String.format("  [notification on %s] %s: %s", n.getChannelId(),
                    n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        // There are no ids until a widget step has bound one to HomeWidgetProvider.
        for (int id : widgets.getAppWidgetIds(new ComponentName(activity, HomeWidgetProvider.class))) {
            ImageView icon = shadowOf(widgets).getViewFor(id).findViewById(R.id.imgAlert);
            // The widget icon's resource entry name shows which drawable the provider last set on
            // R.id.imgAlert.
            System.out.println("  [widget " + id + "] " + activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        for (Intent intent : screens.toOtherApps) {
            // A chooser intent is unwrapped to the intent it offers, so the action, addresses and
            // subject are those of the real request.
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            Uri stream = shown.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println(String.format("  [to another app] %s %s %s %s", shown.getAction(),
                    String.join(",", shown.getStringArrayExtra(Intent.EXTRA_EMAIL) == null ? new String[0] : shown.getStringArrayExtra(Intent.EXTRA_EMAIL)),
                    shown.getStringExtra(Intent.EXTRA_SUBJECT), stream));
            if (stream != null) {
                // The attached stream is opened through the app's content resolver and read as a
                // zip.
                try (ZipInputStream zip = new ZipInputStream(activity.getContentResolver().openInputStream(stream))) {
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        // On a ZipInputStream, readAllBytes stops at the end of the current entry,
                        // so the count is that entry's uncompressed size.
                        System.out.println("    " + entry.getName() + " (" + zip.readAllBytes().length + " bytes)");
                    }
                }
            }
        }
        // Emptied so that the next step prints only the intents it produced itself.
        screens.toOtherApps.clear();
        for (Registration registration : NotificationHub.registrations()) {
            System.out.println(String.format("  [notification hub] %s: token %s, tags %s", registration.getRegistrationId(),
                    registration.getPNSHandle(), registration.getTags()));
        }
    }

    /**
     * The heat map draws its tiles itself: their captions and colours.
     */
    private static void printTiles(HeatmapView view) throws Exception {
        // items is private to HeatmapView; the tiles' getters are looked up by name at run time,
        // because their type is not named here.
        Field items = HeatmapView.class.getDeclaredField("items");
        items.setAccessible(true);
        for (Object tile : (List<?>) items.get(view)) {
            Method caption = tile.getClass().getMethod("getCaption");
            Method tooltip = tile.getClass().getMethod("getTooltip");
            Method paint = tile.getClass().getMethod("getPaint");
            int color = ((android.graphics.Paint) paint.invoke(tile)).getColor();
            // The mask drops the alpha byte, so a colour of 0x80FF0000 prints as #FF0000. The
            // bounds come from casting the tile to Drawable.
            System.out.println(String.format("  [tile] %s (%s) #%06X %s", caption.invoke(tile), tooltip.invoke(tile), color & 0xFFFFFF,
                    ((android.graphics.drawable.Drawable) tile).getBounds().toShortString()));
        }
    }
}

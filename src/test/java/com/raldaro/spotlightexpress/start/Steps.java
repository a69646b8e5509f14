package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.LabeledShapeDrawable;
import com.raldaro.spotlightexpress.widget.HeatmapView;

import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/**
 * The steps that the start command can take on the screen it is on. Sign-in plays the part of the
 * WebView, which Robolectric does not load: it fetches the page the activity loaded from the
 * stand-in and hands the redirect to the activity's WebViewClient.
 */
public final class Steps {

    private Steps() {
    }

    public static void run(String step, Activity activity) throws IOException {
        switch (step) {
            case "heatmap":
                click(activity, R.id.tab_1);
                break;
            case "alarms":
                click(activity, R.id.tab_2);
                break;
            case "summary":
                click(activity, R.id.tab_3);
                break;
            case "refresh":
                click(activity, R.id.feedback_icon);
                break;
            case "wait60":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
                break;
            case "ok":
                click(activity, R.id.button_ok);
                break;
            case "signin":
                long now = SystemClock.uptimeMillis();
                activity.findViewById(R.id.abort_change_button_iv)
                        .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            case "authorize":
                authorize(activity, null, null);
                break;
            case "wrongcode":
                authorize(activity, null, "not-a-code");
                break;
            case "page":
                page(activity);
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                if (step.startsWith("authorize:")) {
                    // authorize:<email>: the user who signs in on the page
                    authorize(activity, step.substring(10), null);
                } else if (step.startsWith("click:")) {
                    // click:<view id name>, e.g. click:spotlight_cancel_button; only a view that is shown
                    int id = activity.getResources().getIdentifier(step.substring(6), "id", activity.getPackageName());
                    if (!activity.findViewById(id).isShown()) {
                        throw new IllegalStateException(step.substring(6) + " is not shown");
                    }
                    click(activity, id);
                } else if (step.startsWith("type:")) {
                    // type:<view id name>=<text>: types the text into that field
                    String[] field = step.substring(5).split("=", 2);
                    ((TextView) activity.findViewById(activity.getResources().getIdentifier(field[0], "id", activity.getPackageName()))).setText(field[1]);
                } else if (step.startsWith("row:")) {
                    // row:<text>: taps the list row that shows it, scrolling the list down to it
                    View view = find(activity.getWindow().getDecorView(), step.substring(4));
                    for (int i = 0; view == null && i < 20; i++) {
                        scrollDown(activity.getWindow().getDecorView());
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        view = find(activity.getWindow().getDecorView(), step.substring(4));
                    }
                    while (!(view.getParent() instanceof AdapterView)) {
                        view = (View) view.getParent();
                    }
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else if (step.startsWith("pick:")) {
                    // pick:<number picker id name>=<value>: turns the picker to the value, as a scroll does
                    String[] field = step.substring(5).split("=", 2);
                    pick(activity.findViewById(activity.getResources().getIdentifier(field[0], "id", activity.getPackageName())), Integer.parseInt(field[1]));
                } else if (step.startsWith("wait:")) {
                    // wait:<seconds>: lets that much of the app's time pass
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
                } else if (step.startsWith("tile:")) {
                    // tile:<caption>: taps the heat-map tile that the map draws with that caption
                    tapTile(activity, step.substring(5));
                } else if (step.startsWith("text:")) {
                    // text:<shown text>: clicks the view that shows it, or the row holding it
                    View view = find(activity.getWindow().getDecorView(), step.substring(5));
                    while (!view.hasOnClickListeners()) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                } else {
                    throw new IllegalArgumentException("unknown step " + step);
                }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A tap (down and up) at the centre of the heat-map tile with the given caption.
     */
    private static void tapTile(Activity activity, String caption) {
        HeatmapView map = activity.findViewById(R.id.heat_map_view);
        try {
            Field items = HeatmapView.class.getDeclaredField("items");
            items.setAccessible(true);
            for (Object item : (List<?>) items.get(map)) {
                LabeledShapeDrawable tile = (LabeledShapeDrawable) item;
                if (caption.equals(tile.getCaption())) {
                    long now = SystemClock.uptimeMillis();
                    float x = tile.getBounds().exactCenterX();
                    float y = tile.getBounds().exactCenterY();
                    map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no tile " + caption);
    }

    /**
     * Sets a number picker's value the way its scroll wheel does, so that it tells its listener.
     */
    private static void pick(NumberPicker picker, int value) {
        try {
            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            set.invoke(picker, value, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Scrolls each shown list down by its shown rows less one.
     */
    private static void scrollDown(View view) {
        if (view instanceof AbsListView && view.isShown()) {
            AbsListView list = (AbsListView) view;
            list.setSelection(list.getFirstVisiblePosition() + Math.max(1, list.getChildCount() - 1));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Plays the page load of the screen's WebView, which Robolectric does not load: fetches the
     * page it was given and, when it is served, reports the load to its clients.
     */
    private static void page(Activity activity) throws IOException {
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status != 200) {
            throw new IOException(url + " answered " + status);
        }
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, url);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The sign-in page: the first authorize redirect ends the page flow (the page reports its
     * end), the second one carries the code that the activity takes. The user who signs in is
     * the given one (else the stand-in's first user); a code given here replaces the one the
     * stand-in issued.
     */
    public static void authorize(Activity activity, String user, String code) throws IOException {
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        String hint = user == null ? "" : "&login_hint=" + user;
        String redirect = redirectOf(shadow.getLastLoadedUrl() + hint);
        client.onPageStarted(web, redirect, null);
        client.onPageFinished(web, redirect);
        ValueCallback<String> flowEnd = shadow.getLastEvaluatedJavascriptCallback();
        flowEnd.onReceiveValue("true");
        redirect = redirectOf(shadow.getLastLoadedUrl() + hint);
        if (code != null) {
            redirect = redirect.replaceFirst("code=[^&]*", "code=" + code);
        }
        client.onPageStarted(web, redirect, null);
    }

    private static String redirectOf(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }
}

/*
 * Carries out one named step on the given activity. The steps include clicks by view id, synthetic
 * touch events, advancing the main looper's clock, widget and connectivity broadcasts, calls into
 * the FCM service, and page loads and sign-in redirects fetched over HTTP. Parameterised steps
 * have the form prefix:argument and are matched in the default branch; anything else throws
 * IllegalArgumentException. Views are found either by id name through id() or by shown text
 * through find(), which searches the decor view tree. tap() then chooses between the view's own
 * click and its list's item click.
 */
package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.messaging.RemoteMessage;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.LabeledShapeDrawable;
import com.raldaro.spotlightexpress.widget.HeatmapView;
import com.raldaro.spotlightexpress.service.FirebaseService;
import com.raldaro.spotlightexpress.widget.HomeWidgetProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps that the start command can take on the screen it is on. Sign-in plays the part of the
 * WebView, which Robolectric does not load: it fetches the page the activity loaded from the
 * stand-in and hands the redirect to the activity's WebViewClient.
 */
public final class Steps {

    private Steps() {
    }

    /**
     * Expects the activity that is on screen now; Steps itself keeps no state between calls apart
     * from the bound widget id.
     */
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
                // idleFor moves the paused main looper's clock on by 60 seconds and runs every
                // task that falls due in that time, such as posted timers.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
                break;
            case "ok":
                click(activity, R.id.button_ok);
                break;
            case "signin":
                // Only an ACTION_UP at (0,0) is dispatched, with no ACTION_DOWN before it and with
                // equal down and event times.
                long now = SystemClock.uptimeMillis();
                activity.findViewById(R.id.abort_change_button_iv)
                        .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            case "authorize":
                // Signs in as the server's first user with the code the server issued.
                authorize(activity, null, null);
                break;
            case "wrongcode":
                // The redirect keeps everything but its code, which is replaced with one the
                // server never issued.
                authorize(activity, null, "not-a-code");
                break;
            case "home":
                // The Home key: the app goes to the background (Screens stops its top screen)
                AndroidHost.setForeground(false);
                break;
            case "restart":
                // The process ends and the launcher starts the app again: Screens closes its
                // screens before and opens the launcher activity after the Application is created anew
                activity.getApplication().onTerminate();
                activity.getApplication().onCreate();
                break;
            case "widget":
                // The launcher shows the app's widget and asks its provider to update it
                updateWidget(activity);
                break;
            case "tapwidget":
                // A tap on the widget's icon sends the intent that the widget set for it
                shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(WIDGET).findViewById(R.id.imgAlert).performClick();
                break;
            case "network":
                // The network comes back: connected, and the system broadcasts the change
                ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
                // Arguments in order: detailed state, type Wi-Fi, subtype 0, available, state
                // CONNECTED.
                shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                // The state is set before the broadcast, so receivers that query
                // ConnectivityManager on CONNECTIVITY_ACTION see the connected network.
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
                    int id = id(activity, step.substring(6));
                    if (!activity.findViewById(id).isShown()) {
                        // Fails the step at once instead of clicking a view the user could not
                        // see.
                        throw new IllegalStateException(step.substring(6) + " is not shown");
                    }
                    click(activity, id);
                } else if (step.startsWith("type:")) {
                    // type:<view id name>=<text>: types the text into that field
                    String[] field = step.substring(5).split("=", 2);
                    ((TextView) activity.findViewById(id(activity, field[0]))).setText(field[1]);
                } else if (step.startsWith("push:")) {
                    // push:<text>: FCM hands a data message to the app's messaging service
                    ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
                    // The text travels as the data entry message; the sender string is fixed.
                    service.get().onMessageReceived(new RemoteMessage.Builder("standin@fcm.googleapis.com")
                            .addData("message", step.substring(5)).build());
                    service.destroy();
                } else if (step.startsWith("token:")) {
                    // token:<token>: FCM hands a new token to the app's messaging service
                    ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
                    service.get().onNewToken(step.substring(6));
                    service.destroy();
                } else if (step.startsWith("drag:")) {
                    // drag:<view id name>=<pixels>: drags that view down by the pixels and lets go
                    String[] drag = step.substring(5).split("=", 2);
                    View view = activity.findViewById(id(activity, drag[0]));
                    int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
                    // The y values run 100, 100, 100+n, 100+n at x 10; drag:list=300 gives DOWN at
                    // 100, MOVE at 100, MOVE at 400 and UP at 400, in the view's own coordinates.
                    float[] ys = { 100, 100, 100 + Integer.parseInt(drag[1]), 100 + Integer.parseInt(drag[1]) };
                    for (int i = 0; i < actions.length; i++) {
                        // Each event takes the current uptime as both its down time and its event
                        // time.
                        long time = SystemClock.uptimeMillis();
                        view.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], 10, ys[i], 0));
                    }
                } else if (step.startsWith("row:")) {
                    // row:<text>: taps the list row that shows it, scrolling the list down to it
                    View view = find(activity.getWindow().getDecorView(), step.substring(4));
                    // Scrolls at most 20 times; after each scroll, 100 ms of looper time lets the
                    // list lay out its new rows before the tree is searched again.
                    for (int i = 0; view == null && i < 20; i++) {
                        scrollDown(activity.getWindow().getDecorView());
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        view = find(activity.getWindow().getDecorView(), step.substring(4));
                    }
                    // Climbs to the row itself, the ancestor whose parent is the AdapterView, so
                    // the text must lie inside a list.
                    while (!(view.getParent() instanceof AdapterView)) {
                        view = (View) view.getParent();
                    }
                    tap(view);
                } else if (step.startsWith("wait:")) {
                    // wait:<seconds>: lets that much of the app's time pass
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
                } else if (step.startsWith("text:")) {
                    // text:<shown text>: clicks the view that shows it, or the row holding it
                    View view = find(activity.getWindow().getDecorView(), step.substring(5));
                    // Stops at the first ancestor with its own click listener or at a list row; a
                    // label inside a clickable layout gets that layout clicked.
                    while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
                        view = (View) view.getParent();
                    }
                    tap(view);
                } else if (step.startsWith("tile:")) {
                    // tile:<caption>: taps the heat-map tile with that caption, at its centre
                    tapTile(activity, step.substring(5));
                } else if (step.startsWith("longpress:")) {
                    // longpress:<shown text>: long-presses the view that shows it, or the list row holding it
                    View view = find(activity.getWindow().getDecorView(), step.substring(10));
                    // Same climb as for text:, but it looks for a long-click listener.
                    while (!view.hasOnLongClickListeners() && !(view.getParent() instanceof AdapterView)) {
                        view = (View) view.getParent();
                    }
                    if (view.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        // Calls the list's long-click listener directly, with the row's position
                        // and item id, so that listener has to be set.
                        list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performLongClick();
                    }
                } else if (step.startsWith("swipe:")) {
                    // swipe:<shown text>: swipes a finger from right to left across the view that shows it
                    View view = find(activity.getWindow().getDecorView(), step.substring(6));
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    // The vertical centre of the view in window coordinates; the swipe runs along
                    // this line across the whole decor view.
                    float y = at[1] + view.getHeight() / 2f;
                    View window = activity.getWindow().getDecorView();
                    float right = window.getWidth() - 10;
                    long down = SystemClock.uptimeMillis();
                    window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
                    // Ten moves 20 ms apart, each stepping a tenth of the distance. On a 360 px
                    // decor view, right is 350, so x runs 315, 280 … 0, and the UP follows at +220
                    // ms at x 10.
                    for (int i = 1; i <= 10; i++) {
                        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, right - i * right / 10, y, 0));
                    }
                    // Sent to the decor view rather than the row, so the gesture passes through
                    // normal dispatch and any parent that intercepts swipes sees it.
                    window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 10, y, 0));
                } else if (step.startsWith("popup:")) {
                    // popup:<shown text>: clicks the item that shows it in the topmost window showing it,
                    // such as a popup window over the screen
                    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
                    View view = null;
                    // Searches from the last window view in the list back to the first, and stops
                    // at the first window that holds the text.
                    for (int i = windows.size() - 1; view == null && i >= 0; i--) {
                        view = find(windows.get(i), step.substring(6));
                    }
                    while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
                        view = (View) view.getParent();
                    }
                    tap(view);
                } else if (step.startsWith("pick:")) {
                    // pick:<view id>=<value>: a time picker takes HH:mm, a number picker +n/-n
                    // turns of its wheel or a value
                    String[] field = step.substring(5).split("=", 2);
                    View picker = activity.findViewById(id(activity, field[0]));
                    if (picker instanceof TimePicker) {
                        ((TimePicker) picker).setHour(Integer.parseInt(field[1].split(":")[0]));
                        ((TimePicker) picker).setMinute(Integer.parseInt(field[1].split(":")[1]));
                    } else {
                        NumberPicker wheel = (NumberPicker) picker;
                        // +2 gives 2 and -1 gives -1 as the step; a value without a sign is taken
                        // as the new value itself.
                        int value = Integer.parseInt(field[1].replace("+", ""));
                        // A leading + or - makes the value relative: -1 on a wheel at 5 picks 4,
                        // while 3 picks 3.
                        pick(wheel, field[1].matches("[+-].*") ? wheel.getValue() + value : value);
                    }
                } else {
                    throw new IllegalArgumentException("unknown step " + step);
                }
        }
    }

    /** The id under which the launcher shows the app's widget. */
    public static final int WIDGET = 1;

    /**
     * What the launcher does when it shows the app's widget or it is due for an update: the id is
     * bound to the provider, which gets APPWIDGET_UPDATE with the ids.
     */
    private static void updateWidget(Activity activity) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        ComponentName provider = new ComponentName(activity, HomeWidgetProvider.class);
        // Binds only when the provider has no id yet, so repeated widget steps reuse id WIDGET.
        if (widgets.getAppWidgetIds(provider).length == 0) {
            shadowOf(widgets).bindAppWidgetId(WIDGET, provider);
        }
        // The explicit component makes HomeWidgetProvider the only receiver; the extra carries
        // every id now bound to it.
        activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgets.getAppWidgetIds(provider)));
    }

    /** The view that shows the text: the first one on screen, else the first one laid out off it. */
    private static View find(View view, String text) {
        // Collects every match in tree order; a visible one wins, the first match is used when
        // none is visible, and null is returned when there is none.
        List<View> found = new ArrayList<>();
        find(view, text, found);
        for (View shown : found) {
            // getGlobalVisibleRect returns false when the view is wholly clipped, as for a list
            // row scrolled out of sight.
            if (shown.getGlobalVisibleRect(new Rect())) {
                return shown;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, String text, List<View> found) {
        // The text must match character for character, so styled text matches its plain
        // characters. Hidden views are never collected, but their children are still walked.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the view; a list row without a listener of its own is clicked as its list does it. */
    private static void tap(View view) {
        // A view with its own listener is clicked directly, even inside a list.
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // performItemClick reaches the list's OnItemClickListener with the row's position and
            // item id, as a real tap on the row would.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static void tapTile(Activity activity, String caption) {
        HeatmapView map = activity.findViewById(R.id.heat_map_view);
        try {
            Field items = HeatmapView.class.getDeclaredField("items");
            items.setAccessible(true);
            for (Object tile : (List<?>) items.get(map)) {
                // Tiles are cast to LabeledShapeDrawable and matched by exact caption; the first
                // match is tapped.
                if (caption.equals(((LabeledShapeDrawable) tile).getCaption())) {
                    Rect bounds = ((LabeledShapeDrawable) tile).getBounds();
                    long now = SystemClock.uptimeMillis();
                    // Bounds are in the map's own coordinates; DOWN and UP fall at the centre at
                    // the same instant, so bounds (0,0,120,80) are tapped at (60,40).
                    map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
                    map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when no tile has the caption.
        throw new IllegalArgumentException("no tile " + caption);
    }

    /**
     * Sets a number picker's value the way its scroll wheel does, so that it tells its listener.
     */
    private static void pick(NumberPicker picker, int value) {
        try {
            // setValueInternal is a private NumberPicker method; passing true as its second
            // argument makes it notify the value-change listener.
            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            set.invoke(picker, value, true);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible method becomes an unchecked exception, so the step fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Scrolls each shown list down by its shown rows less one.
     */
    private static void scrollDown(View view) {
        if (view instanceof AbsListView && view.isShown()) {
            AbsListView list = (AbsListView) view;
            // For example, with the first visible position 10 and 6 shown rows, the selection
            // moves to 15. A list with one row or none still moves by 1.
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
        // Takes the first WebView in depth-first order, whether shown or not.
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        // A plain GET that follows redirects, so the status checked is that of the final answer.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status != 200) {
            // A failed fetch fails the step before any client hears of a load.
            throw new IOException(url + " answered " + status);
        }
        // The calls run in the order a real load reports: started, progress 100, then finished.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, url);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: the view itself is tested before its children, and the first match
        // ends the search.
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

    /** The id of the app's view with that name. */
    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 when there is no id of that name in the app's package.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void click(Activity activity, int id) {
        // Unlike the click: step, this does not check that the view is shown.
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
        // The hint is joined with an ampersand, so the loaded URL has to carry a query already.
        String hint = user == null ? "" : "&login_hint=" + user;
        // Fetches the Location of the page's first answer, without following it.
        String redirect = redirectOf(shadow.getLastLoadedUrl() + hint);
        client.onPageStarted(web, redirect, null);
        client.onPageFinished(web, redirect);
        // The callback of the newest evaluateJavascript call on this WebView; answering true with
        // it plays the page's reply, after which the activity loads the next URL read below.
        ValueCallback<String> flowEnd = shadow.getLastEvaluatedJavascriptCallback();
        flowEnd.onReceiveValue("true");
        // Read again because the callback is expected to have loaded a new URL; the hint is added
        // again for the second request.
        redirect = redirectOf(shadow.getLastLoadedUrl() + hint);
        if (code != null) {
            // For example, a redirect with code=abc&state=x becomes code=not-a-code&state=x; only
            // the first code= is replaced.
            redirect = redirect.replaceFirst("code=[^&]*", "code=" + code);
        }
        // Only onPageStarted is reported for this redirect.
        client.onPageStarted(web, redirect, null);
    }

    private static String redirectOf(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 3xx answer's own Location header can be read.
        connection.setInstanceFollowRedirects(false);
        // Reading the header sends the request; the result is null when the answer has no
        // Location.
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }
}

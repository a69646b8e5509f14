package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldaro.spotlightexpress.R;

import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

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
                authorize(activity, null);
                break;
            case "wrongcode":
                authorize(activity, "not-a-code");
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                if (!step.startsWith("click:")) {
                    throw new IllegalArgumentException("unknown step " + step);
                }
                // click:<view id name>, e.g. click:spotlight_cancel_button
                click(activity, activity.getResources().getIdentifier(step.substring(6), "id", activity.getPackageName()));
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The sign-in page: the first authorize redirect ends the page flow (the page reports its
     * end), the second one carries the code that the activity takes. A code given here replaces
     * the one the stand-in issued.
     */
    public static void authorize(Activity activity, String code) throws IOException {
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        String redirect = redirectOf(shadow.getLastLoadedUrl());
        client.onPageStarted(web, redirect, null);
        client.onPageFinished(web, redirect);
        ValueCallback<String> flowEnd = shadow.getLastEvaluatedJavascriptCallback();
        flowEnd.onReceiveValue("true");
        redirect = redirectOf(shadow.getLastLoadedUrl());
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

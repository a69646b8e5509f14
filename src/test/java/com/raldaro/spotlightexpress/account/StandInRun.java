package com.raldaro.spotlightexpress.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.GetStartedActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.fragment.model.LabeledShapeDrawable;
import com.raldaro.spotlightexpress.start.Screens;
import com.raldaro.spotlightexpress.widget.HeatmapView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The app run from its launcher activity against the stand-in of its services, which the test
 * class starts: its certificate is trusted and the app's service hosts point at it before the app
 * is created.
 */
public abstract class StandInRun {

    static final String ALICE = "alice@standin.example";
    static final String BOB = "bob@standin.example";
    static final File WORK = new File("target/standin");
    /** The servers of the stand-in's organization, as the heat map names them. */
    protected static final Set<String> SERVERS = Set.of("SQL Prod 01", "SQL Prod 02", "Windows Prod 01", "Windows Prod 02");

    protected static StandInServer server;
    protected final Screens screens = new Screens();

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = new StandInServer().start(0, WORK);
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        System.setProperty("spotlight.services", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    /** Takes a step of Steps on the top screen, then lets the app answer until the condition holds. */
    protected void step(String step, BooleanSupplier until) throws Exception {
        screens.step(step, 0);
        screens.until(until, 10_000);
    }

    protected boolean on(Class<? extends Activity> screen) {
        return screen.isInstance(screens.top());
    }

    /**
     * Signs the stand-in's first user in from the main screen's Sign In and closes the get-started
     * screen that follows.
     */
    protected void signIn() throws Exception {
        screens.launch();
        step("ok", () -> on(MainActivity.class));
        step("signin", () -> on(DibSignInActivity.class));
        step("authorize", () -> on(GetStartedActivity.class));
        step("click:spotlight_cancel_button", () -> on(MainActivity.class));
    }

    /** The texts that the top screen shows. */
    protected List<String> shown() {
        List<String> texts = new ArrayList<>();
        collect(screens.top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The captions of the tiles that the main screen's heat map draws. */
    protected static Set<String> tiles() {
        try {
            Field items = HeatmapView.class.getDeclaredField("items");
            items.setAccessible(true);
            Set<String> captions = new HashSet<>();
            for (Object tile : (List<?>) items.get(MainActivity.instance.findViewById(R.id.heat_map_view))) {
                captions.add(((LabeledShapeDrawable) tile).getCaption());
            }
            return captions;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's stored accounts (account.txt). */
    static String storedAccounts() throws Exception {
        return Files.readString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "account.txt").toPath());
    }

    /** The stored current account (preference current_account). */
    static String currentAccount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SpotlightFrefsFile", Context.MODE_PRIVATE)
                .getString("current_account", null);
    }
}

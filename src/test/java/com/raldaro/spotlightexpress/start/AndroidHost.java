/*
 * Fills in host behaviour that the app relies on and that Robolectric does not give by itself.
 * start() must run before the app's first request, since Retrofit fixes its platform when its
 * class first loads, and before anything opens a content URI, since it creates the providers.
 * setForeground() replaces the process list that ActivityManager reports, and Screens calls it
 * whenever a screen comes to the front.
 */
package com.raldaro.spotlightexpress.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * What Android does for the app and Robolectric leaves out.
 */
public final class AndroidHost {

    /**
     * No instances: all members are static.
     */
    private AndroidHost() {
    }

    /**
     * Before the app's first request: Retrofit hands responses to the main thread, as it does on
     * Android, and the manifest's content providers are created.
     */
    public static void start() throws Exception {
        useAndroidRetrofit();
        installProviders();
    }

    /**
     * The app's process as the system ranks it: in the foreground while one of its screens is in
     * front, else in the background.
     */
    public static void setForeground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        // A single process, named after the package, carrying it as its only package and holding
        // the current pid.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[] { app.getPackageName() });
        // IMPORTANCE_CACHED ranks the process as background; only IMPORTANCE_FOREGROUND counts as
        // in front.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The list holds only this process and replaces whatever was set before, so the last call
        // wins.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    /**
     * Retrofit tells Android from other Java runtimes by the VM's name, once, when it first loads:
     * on Android it delivers callbacks on the main thread.
     */
    private static void useAndroidRetrofit() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        // The property is changed only for the class load, and the finally block restores it even
        // if loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName initializes the class, so its static platform choice runs while the
            // property reads Dalvik; if the class is already loaded, nothing changes.
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Creates the content providers that the manifest declares (Firebase's start-up provider among
     * them), as Android does when the app's process starts.
     */
    private static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            // Each provider is built from its class name and created with its manifest info, so
            // the authority comes from the manifest; a name that does not load, or is not a
            // ContentProvider, makes start() throw.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }
}

/*
 * Runs the app once against a StandInServer in the same JVM. The server starts first, and its
 * trust store, password and port go into system properties before JUnitCore runs StartRun to the
 * end. Afterwards it prints the test failures and what the server collected, and exits with the
 * test outcome.
 */
package com.raldaro.spotlightexpress.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

import standin.StandInServer;

/**
 * The start command (see README): starts the stand-in of the services, points the app's service
 * hosts at it (the setting spotlight.services) and trusts its certificate, then runs the app in
 * Robolectric through {@link StartRun}.
 */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The port argument is 0; whichever port the server ends up on is read back through
        // server.port() for the spotlight.services host below.
        StandInServer server = new StandInServer().start(0, new File("target/standin"));
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        System.setProperty("spotlight.services", "127.0.0.1:" + server.port());
        System.out.println("stand-in of the services: " + server.baseUrl());
        // -Dstandin.log=true: the stand-in prints each request it answers
        server.setLogging(Boolean.getBoolean("standin.log"));
        // Blocks until StartRun has finished, so the server stays up for the whole run and is
        // stopped only afterwards.
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println("ingest received " + server.receivedEvents().size() + " events: "
                + server.receivedEvents().stream().map(e -> e.getAsJsonObject().get("Type").getAsString()).toList());
        System.out.println("stand-in alarms snoozed or acknowledged: " + server.snoozedAndAcknowledged());
        server.stop();
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

/*
 * Keeps one API server for the whole test run, started on first use, and lets a test wait until
 * the reply to its request has been handled on the main thread.
 */
package com.taldaza.flexibee;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import server.ApiServer;

public final class TestApi {
    private static ApiServer server;

    /**
     * Starts the server replacement once for the test run and names it in flexibee.api before any
     * request is built: AbstractRequest reads BASE_URL once, when it loads.
     */
    public static synchronized ApiServer server() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("flexibee.api", server.url());
        }
        return server;
    }

    /**
     * Runs the main looper until the callback of the request just sent dismisses its progress
     * dialog.
     */
    public static void awaitReply() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Gives up after 200 rounds of 50 ms, about ten seconds, without failing, so the test's
        // own assertions report a reply that never came.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}

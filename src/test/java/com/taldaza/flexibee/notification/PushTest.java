/*
 * Checks push messaging under Robolectric, with the test standing in for both the host and the
 * push service. One test registers a user with the test API, opens the main screen and confirms
 * that the device key stored on the server equals the app's GCM registration id. The other
 * broadcasts incoming messages and checks the notification that is shown and the intent it opens.
 * Both go through runStartedService, because an intent service that the app starts does not run by
 * itself here.
 */
package com.taldaza.flexibee.notification;

import static com.taldaza.flexibee.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.taldaza.flexibee.GCMIntentService;
import com.taldaza.flexibee.TestApi;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.network.requests.RegisterRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Used both to send broadcasts and to read which service was started.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Plays the host: runs the intent service that GCM's receiver started, then the main looper
     * until done.
     */
    private void runStartedService(BooleanSupplier done) throws InterruptedException {
        // Idling delivers the pending broadcast or registration, so its receiver starts the
        // service before getNextStartedService is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the started service from its intent and sends it one start command, with flags 0
        // and start id 1.
        Robolectric.buildService(GCMIntentService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        // The service may do its work on another thread, so the test waits on the condition
        // instead of checking right away.
        waitFor(done);
    }

    @Test
    public void theMainScreensRegistrationReachesTheUsersDeviceOnTheServer() throws Exception {
        ApiServer server = TestApi.server();
        RegisterRequest register = new RegisterRequest(context, "eve@example.com", "Eve Roe", "secret") {
            @Override
            public void onCallBack(String url, AppUser response, int code) {
                // Stores the new user as the current user, so the main screen opens signed in and
                // registers the device for this user.
                new PreferenceFactory(context).putCurrentUser(response);
            }
        };
        register.setSynchronous(true);
        // Synchronous posting makes sure the user exists on the server and is stored before the
        // main screen opens.
        register.post();

        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedService(() -> server.deviceKey("eve@example.com") != null);
        // The key on the server has to equal the registration id the app holds, not just be
        // present.
        assertEquals(GCMRegistrar.getRegistrationId(context), server.deviceKey("eve@example.com"));
    }

    @Test
    public void pushedMessageShowsItsTitleAndTextAndOpensTheApp() throws Exception {
        // the test plays the push service
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("title", "Groceries").putExtra("message", "Ann added milk"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        runStartedService(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        // Notification id 0 is read, the id the second message is also expected to reuse.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Groceries", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann added milk", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // a second push replaces it, and tapping it opens the app with the second message
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("title", "Chores").putExtra("message", "Bob swept"));
        // Waits until the notification under id 0 is a different object, meaning the second
        // message replaced the first rather than being added next to it.
        runStartedService(() -> shadowOf(notifications).getNotification(0) != shown);
        // The intent the notification opens carries the second message's text as its message
        // extra.
        assertEquals("Bob swept", shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent().getStringExtra("message"));
    }
}

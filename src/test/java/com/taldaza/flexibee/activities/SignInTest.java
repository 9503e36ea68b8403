/*
 * Drives the welcome screens under Robolectric against the local test API to check sign-in: which
 * screen the launcher picks, registration, password login, login with a Google account on the
 * device, input checks, and server answers that come late or are not JSON. Most tests go through
 * submit, which builds a fresh welcome activity, opens the register or login screen and taps its
 * button. TestApi.awaitReply then waits for the server's answer, and assertSignedInAs checks both
 * the activity that was started and the user stored through PreferenceFactory.
 */
package com.taldaza.flexibee.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.TestApi;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.fragments.WelcomeFragment;
import com.taldaza.flexibee.network.requests.LoginRequest;
import com.taldaza.flexibee.network.requests.RegisterRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared by every helper so that started activities, dialogs and preferences are all read from
     * the same application.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        // Runs before each test so the test API server is up before any request is made; the
        // server object it returns is not needed here.
        TestApi.server();
    }

    /**
     * Taps a button of the welcome screen, fills the screen that replaces it (a null value leaves a
     * field as it is) and taps its button of the same id.
     */
    private View submit(int button, String fullname, String email, String password) {
        // setupActivity takes the activity through create, start and resume, so its buttons can be
        // clicked at once.
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        activity.findViewById(button).performClick();
        // The click replaces a fragment; idling the main looper commits that transaction, and
        // without it findFragmentById would still return the old fragment.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.frame_welcome_container).getView();
        // fields and values are matched by index, in the order full name, email, password.
        int[] fields = {R.id.etFullname, R.id.etEmail, R.id.etPassword};
        String[] values = {fullname, email, password};
        for (int i = 0; i < fields.length; i++) {
            // The login screen is given null for the full name because it is assumed to have no
            // such field; casting a missing view would fail.
            if (values[i] != null) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(button).performClick();
        return screen;
    }

    private void assertSignedInAs(String email) {
        // getNextStartedActivity removes the intent it returns, so each sign-in can be checked
        // only once per started activity.
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        AppUser user = new PreferenceFactory(context).getCurrentUser();
        assertEquals(email, user.user.email);
        // A positive localId shows the stored user was given a local id, not merely that some
        // record was written.
        assertTrue(user.user.localId > 0);
    }

    private void assertDialog(int message) {
        // Only the newest alert dialog is read, so an older dialog from the same test cannot make
        // this pass.
        assertEquals(context.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void launcherShowsWelcomeSignedOutAndMainSignedIn() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.frame_welcome_container) instanceof WelcomeFragment);

        // An empty user with an empty inner record is enough here: the launcher only needs some
        // stored current user to treat the device as signed in.
        AppUser user = new AppUser();
        user.user = new AppUser.User();
        new PreferenceFactory(context).putCurrentUser(user);
        // Only create is run, because the redirect to the main screen and the finish happen during
        // onCreate.
        WelcomeActivity signedIn = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedIn.isFinishing());
    }

    @Test
    public void registerOpensMainAndStoresTheUser() throws Exception {
        submit(R.id.btnRegister, "Ann Lee", "ann@example.com", "secret");
        // The sign-in finishes only after the server replies, so the stored user is read after
        // this wait.
        TestApi.awaitReply();
        assertSignedInAs("ann@example.com");
    }

    @Test
    public void registerWithAnEmptyFieldAsksForAllFields() {
        // With no full name, the dialog is checked straight away and the server is never awaited,
        // so the check has to happen on the screen before any request is sent.
        submit(R.id.btnRegister, null, "bob@example.com", "secret");
        assertDialog(R.string.all_fields_are_required);
    }

    @Test
    public void loginWithTheRightPasswordOpensMainAndAWrongOneShowsTheError() throws Exception {
        // The callback is empty because only the account on the server matters; the login below is
        // what gets tested.
        RegisterRequest register = new RegisterRequest(context, "carl@example.com", "Carl Moe", "right") {
            @Override
            public void onCallBack(String url, AppUser response, int code) {
            }
        };
        // Synchronous posting makes sure the account exists before the first login is sent.
        register.setSynchronous(true);
        register.post();

        // Each submit builds a new welcome activity, so the wrong and right attempts run on
        // separate screens and the dialog from the first does not carry over.
        submit(R.id.btnLogin, null, "carl@example.com", "wrong");
        TestApi.awaitReply();
        assertDialog(R.string.error_email_password);
        submit(R.id.btnLogin, null, "carl@example.com", "right");
        TestApi.awaitReply();
        assertSignedInAs("carl@example.com");
    }

    @Test
    public void anAnswerThatComesAfterTheUserCancelledAndWentBackIsDropped() throws Exception {
        // The default handler may be called on any thread, so the list has to handle writes from
        // several threads.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending the run, so a crash in
        // a late callback shows up in the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (int button : new int[] {R.id.btnRegister, R.id.btnLogin}) {
                // the server answers only once the screen is gone
                synchronized (TestApi.server()) {
                    // Register needs a full name; login passes null and leaves that field alone.
                    View screen = submit(button, button == R.id.btnRegister ? "Eve Ray" : null, "eve@example.com", "secret");
                    // Cancels the dialog shown while the request is still pending, before the
                    // server has answered.
                    ShadowDialog.getLatestDialog().cancel();
                    ((Activity) screen.getContext()).onBackPressed();
                    // Advances the main looper's clock by one second so delayed tasks from leaving
                    // the screen run while the answer is still being held back.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
                // Once the lock is released, the answer arrives on another thread; this polls for
                // up to 50 × 20 ms = 1 s, idling the main looper each time, and stops early if a
                // crash is recorded.
                for (int i = 0; i < 50 && crashes.isEmpty(); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } finally {
            // Restores the earlier handler even if the loop throws, so later tests keep their
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the list's text, not its size, puts every recorded crash into the failure
        // message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void aLoginAnsweredByAGatewayErrorPageReportsItsStatus() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            // Answers with status 502 and an HTML body, so the request's reply is neither
            // successful nor JSON.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        // The callback may run on another thread, so the future hands the status code back to the
        // test thread.
        CompletableFuture<Integer> status = new CompletableFuture<>();
        new LoginRequest(context, "erin@example.com", "secret") {
            @Override
            public void onCallBack(String url, AppUser response, int code) {
                status.complete(code);
            }
        }.setUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/api/user/login").post();
        // get throws a TimeoutException if the callback has not run within 10 seconds, so a
        // request that never calls back fails the test instead of hanging.
        assertEquals(502, (int) status.get(10, TimeUnit.SECONDS));
        gateway.stop(0);
    }

    @Test
    public void loginWithAMalformedEmailMarksTheField() {
        // The email has no '@', so the check marks the field with an error rather than showing a
        // dialog.
        View screen = submit(R.id.btnLogin, null, "dan.example.com", "secret");
        assertEquals(context.getString(R.string.error_email_not_valid), ((EditText) screen.findViewById(R.id.etEmail)).getError().toString());
    }

    @Test
    public void googleLoginWithTheDevicesAccountOpensMain() throws Exception {
        Account account = new Account("dora@gmail.com", "com.google");
        AccountManager accounts = AccountManager.get(context);
        // Adds the account to the shadowed AccountManager, so the Google login screen finds
        // exactly this one account on the device.
        shadowOf(accounts).addAccount(account);
        // The stored name is expected to be the given name and family name joined by a space, as
        // checked at the end of the test.
        accounts.setUserData(account, "given_name", "Dora");
        accounts.setUserData(account, "family_name", "Kay");

        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        welcome.findViewById(R.id.btnGoogleLogin).performClick();
        // The welcome screen only sends an intent; the test starts GoogleLoginActivity with that
        // intent itself, because Robolectric does not launch started activities.
        Robolectric.buildActivity(GoogleLoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        TestApi.awaitReply();
        assertSignedInAs("dora@gmail.com");
        assertEquals("Dora Kay", new PreferenceFactory(context).getCurrentUser().getName());
    }
}

/*
 * Robolectric tests of the main screen, backed by the app's real provider and database. Before
 * each test a user is signed in and three list types are stored; each test then stores its own
 * folders, lists and items through Fixtures, starts MainActivity and waits for its loaders before
 * asserting. Every step that crosses threads is followed by waitFor or by idling the main looper,
 * because loaders, dialogs and broadcasts deliver there. The sharing tests register Contacts under
 * the contacts authority and answer the pick intent themselves. page lays the window out, because
 * a ListView creates its rows only during layout.
 */
package com.taldaza.flexibee.activities;

import static com.taldaza.flexibee.Fixtures.folder;
import static com.taldaza.flexibee.Fixtures.id;
import static com.taldaza.flexibee.Fixtures.item;
import static com.taldaza.flexibee.Fixtures.list;
import static com.taldaza.flexibee.Fixtures.optionsMenu;
import static com.taldaza.flexibee.Fixtures.selectMenuItem;
import static com.taldaza.flexibee.Fixtures.signInAs;
import static com.taldaza.flexibee.Fixtures.user;
import static com.taldaza.flexibee.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.fragments.ItemsFragment;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.sync.LNTSyncService;
import com.taldaza.flexibee.ui.AddListDialog;
import com.taldaza.flexibee.utility.ListUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 8 and 19: folders, lists and sharing on the main screen, and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class FoldersListsTest {
    /**
     * The application that Robolectric creates for each test; every helper writes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Local id of the signed-in user, set again before each test.
     */
    private int me;
    /**
     * The id the provider returned for the to-do row; every list stored by these tests uses it as
     * its type.
     */
    private int toDo;

    @Before
    public void signIn() {
        me = signInAs(context, "ann@example.com");
        toDo = id(DBListTypeController.insert(context, new DBListTypeModel(1, "to-do")));
        // Stored in this order. The add-list test picks spinner positions 2 and 1 and expects
        // to-buy and to-read, so the spinner follows this order.
        DBListTypeController.insert(context, new DBListTypeModel(2, "to-read"));
        DBListTypeController.insert(context, new DBListTypeModel(3, "to-buy"));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The main screen, once the menu's folders have loaded. */
    private MainActivity start() throws InterruptedException {
        // setup takes the activity through create, start and resume. The folder list fills only
        // when its loader answers, hence the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView folders = (ListView) activity.findViewById(R.id.listViewFolders);
        // Returns after about five seconds even if no folder has loaded; callers check the count
        // afterwards.
        waitFor(() -> folders.getCount() > 0);
        return activity;
    }

    @Test
    public void theMenuListsTheFoldersAndOpeningOneShowsItsListsAndItems() throws Exception {
        // Home gets one list. Work gets Reports, which holds one item, and then Meetings, so the
        // tab assertions below expect them in the order they were stored.
        list(context, "Chores", folder(context, "Home", me), toDo, me);
        int work = folder(context, "Work", me);
        item(context, "Send the report", list(context, "Reports", work, toDo, me), me);
        list(context, "Meetings", work, toDo, me);

        MainActivity activity = start();
        ListView folders = (ListView) activity.findViewById(R.id.listViewFolders);
        assertEquals(2, folders.getCount());
        // Position 1 holds Work; Home, stored first, is at position 0.
        assertEquals("Work", text(folders.getAdapter().getView(1, null, folders)));

        // Opens the sliding menu first, so that the check below proves that choosing a folder
        // closes it.
        activity.toggle();
        shadowOf(folders).performItemClick(1);
        // Runs the folder switch that was posted to the main thread before the title and tabs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals("Work", activity.getSupportActionBar().getTitle());
        assertEquals(2, activity.getSupportActionBar().getTabCount());
        assertEquals("Reports", activity.getSupportActionBar().getTabAt(0).getText());
        assertEquals("Meetings", activity.getSupportActionBar().getTabAt(1).getText());
        ListView items = (ListView) activity.findViewById(R.id.listView);
        // The first tab's items load in the background; Reports holds exactly one.
        waitFor(() -> items.getCount() == 1);
        assertEquals("Send the report", text(items.getAdapter().getView(0, null, items).findViewById(R.id.tvListItem)));
    }

    @Test
    public void aFolderAddedFromTheMenuAppearsAndManageFoldersRenamesIt() throws Exception {
        folder(context, "Home", me);
        MainActivity activity = start();
        ListView folders = (ListView) activity.findViewById(R.id.listViewFolders);

        activity.toggle();
        activity.findViewById(R.id.btnAddFolder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Trips");
        dialog.findViewById(R.id.btnSave).performClick();
        // The insert and the reload are asynchronous; a count of 2 means the new folder has
        // arrived.
        waitFor(() -> folders.getCount() == 2);
        assertEquals("Trips", text(folders.getAdapter().getView(1, null, folders)));
        // Adding a folder also opens it, so the title follows the new name.
        assertEquals("Trips", activity.getSupportActionBar().getTitle());

        activity.toggle();
        activity.findViewById(R.id.btnManagerFolders).performClick();
        dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.etName);
        assertEquals("Trips", name.getText().toString());
        // An empty name is refused with a toast and the dialog stays open, so the same field is
        // edited and saved again below.
        name.setText("");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.error_not_valid_name), ShadowToast.getTextOfLatestToast());
        name.setText("Holidays");
        dialog.findViewById(R.id.btnSave).performClick();
        // The adapter reloads asynchronously after the rename, so the test polls until position 1
        // shows the new name.
        waitFor(() -> "Holidays".equals(text(folders.getAdapter().getView(1, null, folders))));
        assertEquals("Holidays", text(folders.getAdapter().getView(1, null, folders)));
        assertEquals("Holidays", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aListAddedWithTypeToBuyAppearsAsANewTab() throws Exception {
        int home = folder(context, "Home", me);
        list(context, "Chores", home, toDo, me);
        MainActivity activity = start();

        // Goes through the activity's menu callback, just as a tap on the action would.
        selectMenuItem(activity, R.id.action_add_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Groceries");
        ((Spinner) dialog.findViewById(R.id.listType)).setSelection(2);
        // The spinner was set to position 2; with the types stored as to-do, to-read and to-buy,
        // that is to-buy, which the lookup below confirms.
        dialog.findViewById(R.id.btnSave).performClick();
        // Lets the new tab be added on the main thread before the tabs are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.getSupportActionBar().getTabCount());
        assertEquals("Groceries", activity.getSupportActionBar().getTabAt(1).getText());
        // The selection is raw SQL text, so the name is quoted inline.
        Cursor list = DBListController.get(context, "name = 'Groceries'");
        assertEquals(home, DBListController.getItemFromCursor(list).folderId);
        Cursor type = DBListTypeController.get(context, "_id = " + DBListController.getItemFromCursor(list).listTypeId);
        assertEquals("to-buy", DBListTypeController.getItemFromCursor(type).name);

        // edited, the list takes the type chosen for it
        int groceries = DBListController.getItemFromCursor(DBListController.get(context, "name = 'Groceries'"))._id;
        // Built with an existing list id, the dialog edits that list instead of adding one;
        // position 1 below is to-read.
        new AddListDialog(activity, home, groceries).showAddListDialog();
        dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.listType)).setSelection(1);
        dialog.findViewById(R.id.btnSave).performClick();
        // Read again by id after the save; the new type is in the row without idling the looper.
        list = DBListController.get(context, "_id = " + groceries);
        type = DBListTypeController.get(context, "_id = " + DBListController.getItemFromCursor(list).listTypeId);
        assertEquals("to-read", DBListTypeController.getItemFromCursor(type).name);
    }

    @Test
    public void theFolderEntriesOfTheMenuShowOnlyWhileAFolderIsOnScreen() throws Exception {
        list(context, "Chores", folder(context, "Home", me), toDo, me);
        MainActivity activity = start();
        // While a folder is open, its share entry is on the menu.
        assertNotNull(optionsMenu(activity).findItem(R.id.action_share_folder));

        // My items replaces the folder on screen, so the folder's entries leave the menu while
        // settings stays.
        activity.findViewById(R.id.tvMyItems).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RoboMenu menu = optionsMenu(activity);
        assertNull(menu.findItem(R.id.action_add_list));
        assertNull(menu.findItem(R.id.action_share_list));
        assertNull(menu.findItem(R.id.action_share_folder));
        assertNotNull(menu.findItem(R.id.action_settings));
    }

    /**
     * The phone's contacts: each contact's email rows, as the contacts app's provider answers them
     * to an app that asks for READ_CONTACTS (granted at install below API 23).
     */
    public static class Contacts extends ContentProvider {
        /**
         * The columns are id, contact id, email and display name. Contact 7 has one email and
         * contact 8 has two, while no row has contact 9, which the no-email test relies on.
         */
        private static final Object[][] EMAILS = {{1, "7", "cy@example.com", "Cy Doe"},
                {2, "8", "dee@home.example", "Dee Roe"}, {3, "8", "dee@work.example", "Dee Roe"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // Throws SecurityException when the manifest does not request READ_CONTACTS, so a
                // missing entry makes the sharing tests fail.
                String[] asked = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (!Arrays.asList(asked).contains(Manifest.permission.READ_CONTACTS)) {
                    throw new SecurityException("no READ_CONTACTS");
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            MatrixCursor emails = new MatrixCursor(new String[] {Email._ID, Email.CONTACT_ID, Email.DATA, "display_name"});
            for (Object[] row : EMAILS) {
                // A row is kept only for the email URI and only when the first selection argument
                // equals its contact id. Every other URI gets an empty cursor, so the query must
                // pass the contact id as its first argument.
                if (uri.equals(Email.CONTENT_URI) && row[1].equals(args[0])) {
                    emails.addRow(row);
                }
            }
            return emails;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only queries are served: insert answers null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity startWithContacts() throws InterruptedException {
        ProviderInfo info = new ProviderInfo();
        // Registered under the contacts authority, so the app's contact queries reach Contacts in
        // this test.
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        // The provider must exist before the activity starts.
        return start();
    }

    /** The contacts app answers the picker it was started for with this contact. */
    private static void pickContact(MainActivity activity, String contactId) {
        // The share dialog must already have started a pick. Its intent is reused, so the result
        // matches that request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers with the contacts URI plus the id. That id must reach the email query as its
        // first argument, which Contacts checks.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    private String members(int listId) {
        ArrayList<String> members = new ArrayList<String>();
        for (DBUserModel member : ListUtils.getListMembers(context, listId)) {
            // A user stored by email alone has no first name, so it prints as null.
            members.add(member.email + " " + member.firstName);
        }
        // Sorted, so the expected string does not depend on the order in which members are stored.
        Collections.sort(members);
        return members.toString();
    }

    @Test
    public void sharingAListWithAKnownUserAndAPickedContactStoresBothAsMembers() throws Exception {
        user(context, "bob@example.com");
        int listId = list(context, "Chores", folder(context, "Home", me), toDo, me);
        MainActivity activity = startWithContacts();

        selectMenuItem(activity, R.id.action_share_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView members = (ListView) dialog.findViewById(R.id.lstMembers);
        // Only the other stored user is offered; the signed-in owner is not in the list.
        assertEquals(1, members.getCount());
        // Ticks the known user's checkbox, so saving shares the list with that user.
        members.getAdapter().getView(0, null, members).findViewById(R.id.chkContact).performClick();
        dialog.findViewById(R.id.btnChooseFromContacts).performClick();
        // Contact 7 has a single email, so the contact is added without a prompt.
        pickContact(activity, "7");
        assertEquals(2, members.getCount());
        // a row shown without its email line, reused for a member with a first name, shows it
        View row = members.getAdapter().getView(0, null, members);
        // The row for position 1 is built over this one as its recycled view, so the adapter must
        // undo the GONE it set for position 0.
        assertEquals(View.GONE, row.findViewById(R.id.txtEmail).getVisibility());
        assertEquals(View.VISIBLE, members.getAdapter().getView(1, row, members).findViewById(R.id.txtEmail).getVisibility());
        dialog.findViewById(R.id.btnSave).performClick();

        // The owner remains a member, the known user keeps a null first name, and the picked
        // contact's first name is the first word of its display name.
        assertEquals("[ann@example.com null, bob@example.com null, cy@example.com Cy]", members(listId));
        // A successful save ends with the shared toast.
        assertEquals(context.getString(R.string.list_shared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactWithNoEmailOffersAnotherAndOneWithSeveralAsksWhich() throws Exception {
        int listId = list(context, "Chores", folder(context, "Home", me), toDo, me);
        MainActivity activity = startWithContacts();
        selectMenuItem(activity, R.id.action_share_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnChooseFromContacts).performClick();

        // Contact 9 has no email rows, so the app shows the email-not-found alert.
        pickContact(activity, "9");
        AlertDialog noEmail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.email_not_found), shadowOf(noEmail).getMessage().toString());
        // The positive button starts another pick, which the next pickContact answers.
        noEmail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickContact(activity, "8");
        // Contact 8 has two emails, so the app asks which one to use; item 1 is the second row for
        // that contact.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        dialog.findViewById(R.id.btnSave).performClick();

        // Only the chosen address is stored as a member.
        assertEquals("[ann@example.com null, dee@work.example Dee]", members(listId));
    }

    /** The tutorial's step on screen: the layer it lays over the window, or null. */
    private static TextView tutorial(MainActivity activity) {
        // The tutorial adds its step to the decor view as the last child, so only that child is
        // checked.
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        View top = window.getChildAt(window.getChildCount() - 1);
        return top instanceof ShowcaseView ? (TextView) top : null;
    }

    @Test
    public void theTutorialShowsItsStepsTheFirstTimeAListIsShownOnly() throws Exception {
        list(context, "Chores", folder(context, "Home", me), toDo, me);
        // a screen left before its two seconds are up keeps the tutorial for the next one
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        left.destroy();
        MainActivity activity = start();
        // The first step appears only after the main looper has idled for two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(tutorial(activity)).startsWith(context.getString(R.string.title_click_here_to_show_menu)));

        // A click moves from the menu hint to the add-list hint.
        tutorial(activity).performClick();
        assertTrue(text(tutorial(activity)).startsWith(context.getString(R.string.title_click_here_to_add_list)));

        // After the tutorial has run, a new screen shows nothing, even after the same wait.
        activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(tutorial(activity));
    }

    /** Measures and lays the window out, as the next frame on screen does. */
    private static void draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // A fixed 480 by 800 layout gives each ListView room to create its child rows, which exist
        // only after layout.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
    }

    /** The rows that the page of this list shows, drawn until they are the expected ones or time runs out. */
    private static String page(MainActivity activity, int listId, String expected) throws InterruptedException {
        ArrayList<String> rows = new ArrayList<String>();
        // Each poll lays the window out again, because new loader data reaches the rows only at
        // the next layout.
        waitFor(() -> {
            draw(activity);
            rows.clear();
            Fragment folder = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Pages come from the folder fragment's child manager; its list can hold null slots,
            // which are skipped.
            for (Fragment page : folder.getChildFragmentManager().getFragments()) {
                // Pages are matched by their list-id argument rather than by position.
                if (page != null && page.getArguments().getInt(ItemsFragment.KEY_LIST_ID) == listId) {
                    ListView items = (ListView) page.getView().findViewById(R.id.listView);
                    // Only the laid-out children are read, which are the rows the page shows now.
                    for (int i = 0; i < items.getChildCount(); i++) {
                        rows.add(text(items.getChildAt(i).findViewById(R.id.tvListItem)));
                    }
                }
            }
            return rows.toString().equals(expected);
        });
        // Returns the last rows seen even after a timeout, so a failing assertion shows what was
        // on screen.
        return rows.toString();
    }

    @Test
    public void afterASyncRefreshOrTheSettingsEveryPageShowsWhatItSelectsNow() throws Exception {
        int bob = user(context, "bob@example.com");
        int home = folder(context, "Home", me);
        int chores = list(context, "Chores", home, toDo, me);
        item(context, "Milk", list(context, "Groceries", home, toDo, me), me);
        int books = list(context, "Books", home, toDo, me);
        int dishes = item(context, "Dishes", chores, me);
        item(context, "Dune", books, bob);
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Chores is the first tab and shows its one item.
        assertEquals("[Dishes]", page(activity, chores, "[Dishes]"));
        // Tab 1 is Groceries; the refresh below must keep it as the pager's current page.
        activity.getSupportActionBar().getTabAt(1).select();

        DBItemModel changed = DBItemController.getItemFromCursor(DBItemController.get(context, "_id=" + dishes));
        changed.summary = "Wash up";
        // The row is changed in the database directly, so only the broadcast can make the screen
        // reload.
        DBItemController.update(context, changed);
        // The sync-finished broadcast is what makes the screen refresh its pages.
        context.sendBroadcast(new Intent(LNTSyncService.SYNC_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // the refresh keeps the list on screen
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Books holds an item owned by the other user, and with no filter set it is shown.
        activity.getSupportActionBar().getTabAt(2).select();
        assertEquals("[Dune]", page(activity, books, "[Dune]"));
        activity.getSupportActionBar().getTabAt(0).select();
        // Chores now shows the changed summary, so the refresh also reached pages that were off
        // screen.
        assertEquals("[Wash up]", page(activity, chores, "[Wash up]"));

        // Settings: only the items assigned to me
        activity.getSupportActionBar().getTabAt(2).select();
        // Books is shown and loaded before the screen is left, so the reload on return can be
        // checked.
        page(activity, books, "[Dune]");
        controller.pause().stop();
        // Written while the activity is stopped, so the filter takes effect only through the
        // restart below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.settings_key_items_filter), "1").commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Restarts the activity the way a return from settings does, reloading the pages with the
        // filter applied.
        controller.restart().start().resume();
        // Dune's owner is the other user, so the filtered page is empty.
        assertEquals("[]", page(activity, books, "[]"));
        activity.findViewById(R.id.tvMyItems).performClick();
        // My items shows a progress bar while it loads; once the bar is gone, the list holds its
        // result.
        waitFor(() -> {
            draw(activity);
            View loading = activity.findViewById(R.id.progressBar);
            return loading != null && loading.getVisibility() == View.GONE;
        });
        // The count is read only after loading has ended, so zero is the loaded result, not an
        // empty list before loading.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }
}

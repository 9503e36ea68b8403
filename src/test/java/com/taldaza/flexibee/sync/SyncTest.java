/*
 * Drives the app's sync end to end against the test ApiServer. Users sign up or sign in through
 * the app's real request classes. The test then acts as the Android sync framework: it binds
 * LNTSyncService and calls startSync as the system uid, and afterwards checks the local store, the
 * scheduled alarms and the views on screen. A receiver counts SYNC_FINISHED broadcasts, so each
 * sync can assert whether a whole run completed. Helpers build data the way the app's screens do,
 * and reinstall() wipes the database and preferences to act as a fresh phone. The tests combine
 * these helpers to cover first sync, pushing and pulling changes, deletions, paging, sharing,
 * several accounts and the off switch.
 */
package com.taldaza.flexibee.sync;

import static com.taldaza.flexibee.Fixtures.folder;
import static com.taldaza.flexibee.Fixtures.id;
import static com.taldaza.flexibee.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.TestApi;
import com.taldaza.flexibee.activities.MainActivity;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.api.ListTypesBean;
import com.taldaza.flexibee.content.LNTContentProvider;
import com.taldaza.flexibee.network.AbstractRequest;
import com.taldaza.flexibee.notification.NotificationsManager;
import com.taldaza.flexibee.network.requests.LoginRequest;
import com.taldaza.flexibee.network.requests.RegisterRequest;
import com.taldaza.flexibee.network.requests.SyncFolderDispatchRequest;
import com.taldaza.flexibee.network.requests.SyncListDispatchRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemAttributesController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeAttributeController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.sync.adapters.ListTypeSyncAdapter;
import com.taldaza.flexibee.utility.FolderUtils;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.ListUtils;
import com.taldaza.flexibee.utility.UsersUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String AUTHORITY = "com.taldaza.flexibee";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can change data on the server directly, as the deletion test does with
     * deleteItem.
     */
    private ApiServer server;
    /**
     * Counts SYNC_FINISHED broadcasts; sync() compares it before and after a run.
     */
    private int finished;
    /**
     * Written by the request callbacks in signUp and in the login test, and read by signIn as soon
     * as post returns.
     */
    private AppUser reply;

    @Before
    public void startServer() throws Exception {
        server = TestApi.server();
        // The receiver is registered before any sync runs, so no SYNC_FINISHED broadcast is
        // missed; its onReceive runs on the main looper, which sync() idles before counting.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                finished++;
            }
        }, new IntentFilter(LNTSyncService.SYNC_FINISHED));
    }

    /** Signs in through the app's own request and keeps the reply as the sign-in screens do. */
    private AppUser signIn(AbstractRequest<AppUser> request) {
        // A synchronous post runs the callback before post returns, so reply is already set when
        // the next line reads it.
        request.setSynchronous(true);
        request.post();
        // The signed-in user gets a local row, and its local id is written into the reply, which
        // make() and the tests use as the owner id.
        reply.user.localId = UsersUtils.createUser(context, reply);
        // Stored as the current user, so code that runs later finds this user signed in.
        new PreferenceFactory(context).putCurrentUser(reply);
        return reply;
    }

    private AppUser signUp(String email) {
        return signIn(new RegisterRequest(context, email, "Ann Lee", "secret") {
            @Override
            public void onCallBack(String url, AppUser response, int code) {
                reply = response;
            }
        });
    }

    /**
     * The sync framework's part: binds LNTSyncService and starts a sync with these extras, which
     * runs onPerformSync on the adapter's own thread. A whole run ends in SYNC_FINISHED before
     * onPerformSync returns.
     */
    private void sync(Bundle extras, boolean expectFinished) throws Exception {
        int before = finished;
        final CountDownLatch returned = new CountDownLatch(1);
        // Binding with the sync adapter action returns the binder the framework would receive, and
        // asInterface wraps it so startSync goes through the same ISyncAdapter interface.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(LNTSyncService.class)
                .onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // only the system may start a sync
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                returned.countDown();
            }
        }, AUTHORITY, LNTAccountService.GetAccount(), extras);
        // startSync returns while onPerformSync is still running on the adapter's thread, so the
        // test waits for onFinished, with a 30-second limit so that a hung run fails instead of
        // blocking forever.
        assertTrue(returned.await(30, TimeUnit.SECONDS));
        // Idling delivers the queued SYNC_FINISHED broadcast, and any main-thread work the sync
        // posted, before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A run that stops early, as with sync turned off, must send no broadcast, so the count
        // must then still equal before.
        assertEquals(expectFinished ? before + 1 : before, finished);
    }

    /** What the framework reads from the manifest: an attribute of the xml that a service declares for an action. */
    private String declared(String action, String attribute) throws Exception {
        PackageManager packages = context.getPackageManager();
        // setPackage limits resolution to this app's service, and GET_META_DATA is required for
        // loadXmlMetaData to find the declared xml.
        ServiceInfo service = packages.resolveService(new Intent(action).setPackage(context.getPackageName()),
                PackageManager.GET_META_DATA).serviceInfo;
        // The meta-data is looked up under the action's own name.
        XmlResourceParser xml = service.loadXmlMetaData(packages, action);
        // The parser starts before the document, so it advances to the root element, whose
        // attributes are the ones read.
        while (xml.getEventType() != XmlResourceParser.START_TAG) {
            xml.next();
        }
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
    }

    /** A signed-in user's first sync, as MainActivity requests it. */
    private AppUser firstSync(AppUser user) throws Exception {
        // The account must exist before TriggerRefresh requests a sync for it.
        assertTrue(SyncUtils.CreateSyncAccount(context));
        SyncUtils.TriggerRefresh();
        // The extras that TriggerRefresh attached to its request are replayed, so the run sees
        // exactly what a manual refresh passes.
        sync(ShadowContentResolver.getStatus(LNTAccountService.GetAccount(), AUTHORITY).syncExtras, true);
        return user;
    }

    /** A periodic sync: its extras are empty. */
    private void sync() throws Exception {
        sync(new Bundle(), true);
    }

    /** The phone after a new install: an empty store and no preferences. */
    private void reinstall() {
        // Deleting the database file and registering a new LNTContentProvider for the authority
        // makes later queries reach a fresh, empty store.
        context.deleteDatabase("flexibee.db");
        Robolectric.setupContentProvider(LNTContentProvider.class, AUTHORITY);
        new PreferenceFactory(context).clearAll();
        // The app's own preferences and the default shared preferences, which hold settings such
        // as sync enable, are both cleared.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    private DBListModel list(String where) {
        Cursor cursor = DBListController.get(context, where);
        // get returns null when no row matches, as several tests assert, so list() then returns
        // null instead of reading an empty cursor.
        return cursor == null ? null : DBListController.getItemFromCursor(cursor);
    }

    /** A folder, a to-do list in it and an item with its log, made on the phone as its screens make them. */
    private DBItemModel make(AppUser user, String name) {
        int userId = user.user.localId;
        DBFolderModel folder = new DBFolderModel();
        folder.name = name;
        folder.ownerId = userId;
        folder.dateCreated = folder.dateModified = System.currentTimeMillis();
        int folderId = id(DBFolderController.insert(context, folder));
        // A membership row is added with each folder and list, as the screens add them, so the
        // owner appears as a member after sync.
        DBFolderMembersController.insert(context, new DBFolderMemberModel(folderId, userId));
        DBListModel list = new DBListModel();
        list.name = name + " list";
        list.folderId = folderId;
        // The list type is taken from the starter 'To do' list, so make() only works once a first
        // sync has stored the starter lists.
        list.listTypeId = list("name='To do'").listTypeId;
        list.ownerId = userId;
        list.dateCreated = list.dateModified = System.currentTimeMillis();
        int listId = id(DBListController.insert(context, list));
        DBListMembersController.insert(context, new DBListMemberModel(listId, userId));
        DBItemModel item = new DBItemModel();
        item.listId = listId;
        item.summary = name + " item";
        item.ownerId = item.assigneeId = userId;
        item.dateCreated = item.dateModified = System.currentTimeMillis();
        item._id = id(DBItemController.insert(context, item));
        // A CREATED log row goes with the item; later tests expect it to come back synced and to
        // disappear when the item is deleted.
        DBItemLogModel log = new DBItemLogModel();
        log.itemId = item._id;
        log.actorId = userId;
        log.dateCreated = System.currentTimeMillis();
        log.action = DBItemLogModel.ItemLogAction.CREATED;
        log.deviceId = "phone";
        DBItemLogController.insert(context, log);
        return item;
    }

    @Test
    public void aNewUsersFirstSyncStoresListTypesAndStarterFoldersAndListsAndShowsThem() throws Exception {
        AppUser user = signUp("first@sync.example.com");
        // Setting up MainActivity with a signed-in user is what requests the first sync; the
        // request count is checked below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Account account = LNTAccountService.GetAccount();
        // The manifest's sync adapter and authenticator xml must name this authority and the
        // account's type, or the framework would not route syncs to LNTSyncService.
        assertEquals(AUTHORITY, declared("android.content.SyncAdapter", "contentAuthority"));
        assertEquals(account.type, declared("android.content.SyncAdapter", "accountType"));
        assertEquals(account.type, declared("android.accounts.AccountAuthenticator", "accountType"));
        ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(account, AUTHORITY);
        assertEquals(1, requested.syncRequests);
        // A non-positive syncable value would keep the framework from running the adapter for this
        // account.
        assertTrue(ContentResolver.getIsSyncable(account, AUTHORITY) > 0);

        sync(requested.syncExtras, true);

        // The three list types fetched from the server.
        assertEquals(3, DBListTypeController.get(context, null).getCount());
        Cursor folders = DBFolderController.get(context, "owner_id=" + user.user.localId);
        assertEquals(1, folders.getCount());
        DBFolderModel folder = DBFolderController.getItemFromCursor(folders);
        assertEquals("Personal", folder.name);
        assertTrue(folder.isSynced && folder.remoteId > 0);
        // Each of the three starter lists in Personal must have been pushed and given a remote id.
        assertEquals(3, DBListController.count(context, "folder_id=" + folder._id + " AND is_synced=1 AND remote_id>0"));
        assertEquals(3, ListUtils.getListIds(context, user.user.localId).size());

        ListView menu = (ListView) activity.findViewById(R.id.listViewFolders);
        // The folder menu fills after the sync rather than at once, so the test waits until it has
        // a row before counting.
        waitFor(() -> menu.getAdapter().getCount() > 0);
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("Personal", ((TextView) menu.getAdapter().getView(0, null, menu)).getText().toString());
    }

    @Test
    public void aListAddedFromAnotherPhoneShowsAsANewTabOfTheFolderOnScreen() throws Exception {
        AppUser user = firstSync(signUp("tabs@sync.example.com"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three tabs, one for each starter list.
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        // A list made as another phone would make it: sent straight to the server with the remote
        // id of the starter folder.
        JSONObject trip = new JSONObject().put("local_id", 1).put("name", "Trip").put("list_type_remote_id", 1)
                .put("folder_remote_id", FolderUtils.getRemoteId(context, list("name='To do'").folderId));
        new SyncListDispatchRequest(context, user.token, new JSONArray().put(trip)).postJson();

        sync();

        // The sync adds a fourth tab to the activity that is already open, with the new list last.
        assertEquals(4, activity.getSupportActionBar().getTabCount());
        assertEquals("Trip", activity.getSupportActionBar().getTabAt(3).getText());
    }

    @Test
    public void aFolderListItemAndLogMadeOnThePhoneComeBackSyncedWithRemoteIds() throws Exception {
        AppUser user = firstSync(signUp("maker@sync.example.com"));
        DBItemModel made = make(user, "Home");

        sync();

        String synced = " AND is_synced=1 AND remote_id>0";
        assertEquals(1, DBFolderController.count(context, "name='Home'" + synced));
        assertEquals(1, DBListController.count(context, "name='Home list'" + synced));
        assertEquals(1, DBItemController.count(context, "_id=" + made._id + synced));
        assertEquals(1, DBItemLogController.count(context, "item_id=" + made._id + synced));
    }

    @Test
    public void aListSharedByEmailReachesTheOtherUsersPhoneWithItsItemsCustomFields() throws Exception {
        AppUser ann = firstSync(signUp("ann@sync.example.com"));
        // 'To buy' is one of the starter lists, so its folder and type already exist on the
        // server.
        DBListModel shared = list("name='To buy'");
        DBItemModel milk = new DBItemModel();
        milk.listId = shared._id;
        milk.summary = "Milk";
        milk.ownerId = milk.assigneeId = ann.user.localId;
        milk.dateCreated = milk.dateModified = System.currentTimeMillis();
        DBItemAttributeModel quantity = new DBItemAttributeModel();
        quantity.itemId = id(DBItemController.insert(context, milk));
        quantity.attributeKey = "quantity";
        quantity.value = "2";
        DBItemAttributesController.insert(context, quantity);
        DBUserModel bob = new DBUserModel();
        bob.email = "bob@sync.example.com";
        // Adding a member by email, then marking the list unsynced with a new modified time, makes
        // the next sync send the list with its new member.
        UsersUtils.addMemberToList(context, shared._id, bob);
        shared.dateModified = System.currentTimeMillis();
        shared.isSynced = false;
        DBListController.update(context, shared);
        sync();
        // The remote id is the only link that survives the reinstall, since local ids start over
        // in a new store.
        int remoteId = ListUtils.getRemoteId(context, shared._id);

        reinstall();
        AppUser bobUser = firstSync(signUp("bob@sync.example.com"));

        DBListModel received = list("remote_id=" + remoteId);
        assertEquals("To buy", received.name);
        assertTrue(ListUtils.getListIds(context, bobUser.user.localId).contains(received._id));
        // Two members: the sharer and the new user.
        assertEquals(2, ListUtils.getListMembers(context, received._id).size());
        DBItemModel item = DBItemController.getItemFromCursor(DBItemController.get(context, "list_id=" + received._id));
        assertEquals("Milk", item.summary);
        DBItemAttributeModel field = DBItemAttributesController.getItemFromCursor(DBItemAttributesController.get(context, "item_id=" + item._id));
        assertEquals("quantity 2", field.attributeKey + " " + field.value);
    }

    @Test
    public void anItemDeletedOnTheServerDisappearsFromThePhoneWithItsReminder() throws Exception {
        AppUser user = firstSync(signUp("deleted@sync.example.com"));
        DBItemModel made = make(user, "Work");
        int kept = make(user, "Post")._id;
        for (int itemId : new int[] {made._id, kept}) {
            // 86400000 ms is one day, so both alarms are still pending when the sync runs.
            NotificationsManager.changeTaskNotification(context, true, itemId, System.currentTimeMillis() + 86400000L);
        }
        sync();
        int remoteId = ItemUtils.getRemoteId(context, made._id);

        assertTrue(server.deleteItem(remoteId));
        sync();

        // The item row and its log row are both removed locally once the server has deleted the
        // item.
        assertEquals(0, DBItemController.count(context, "remote_id=" + remoteId));
        assertEquals(0, DBItemLogController.count(context, "item_id=" + made._id));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Only the deleted item's alarm was cancelled; the remaining alarm is matched to the kept
        // item through the request code that generateUid derives from its id.
        assertEquals(1, alarms.size());
        assertEquals(NotificationsManager.generateUid(kept), shadowOf(alarms.get(0).operation).getRequestCode());
    }

    @Test
    public void withSyncTurnedOffNothingIsSentOrFetched() throws Exception {
        AppUser user = signUp("off@sync.example.com");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("settings_key_sync_enable", false).commit();
        // The folder is made locally before any sync, so it would be sent if the sync ran.
        folder(context, "Offline", user.user.localId);

        SyncUtils.CreateSyncAccount(context);
        SyncUtils.TriggerRefresh();
        // expectFinished is false: a run with sync turned off must end without a SYNC_FINISHED
        // broadcast.
        sync(ShadowContentResolver.getStatus(LNTAccountService.GetAccount(), AUTHORITY).syncExtras, false);

        // No list types were fetched, so get finds no rows and returns null.
        assertNull(DBListTypeController.get(context, null));
        // The folder still has is_synced=0 and remote_id=-1, so nothing was sent for it.
        assertEquals(1, DBFolderController.count(context, "name='Offline' AND is_synced=0 AND remote_id=-1"));
    }

    @Test
    public void aNewInstallFetchesEveryPageOfTheUsersFoldersListsItemsAndLogs() throws Exception {
        AppUser user = firstSync(signUp("pages@sync.example.com"));
        // Each make() adds one folder, one list, one item and one log row.
        for (int i = 0; i < 21; i++) {
            make(user, "Folder " + i);
        }
        sync();

        reinstall();
        user = firstSync(signIn(new LoginRequest(context, "pages@sync.example.com", "secret") {
            @Override
            public void onCallBack(String url, AppUser response, int code) {
                reply = response;
            }
        }));

        // 21 made folders plus the starter Personal give 22; 21 made lists plus the three starter
        // lists give 24; items and logs exist only for the 21 made ones.
        assertEquals(22, FolderUtils.getFolderIds(context, user.user.localId).size());
        assertEquals(24, ListUtils.getListIds(context, user.user.localId).size());
        assertEquals(21, DBItemController.count(context, "remote_id>0"));
        assertEquals(21, DBItemLogController.count(context, "remote_id>0"));
    }

    @Test
    public void aListDeletedOnThePhoneGoesWithItsOwnMembersOnly() throws Exception {
        AppUser user = firstSync(signUp("tidy@sync.example.com"));
        DBListModel kept = list("name='To do'");
        DBUserModel friend = new DBUserModel();
        friend.email = "friend@sync.example.com";
        UsersUtils.addMemberToList(context, kept._id, friend);
        DBListModel old = list("_id=" + make(user, "Old").listId);

        // Removes the list on the phone first; the sync below must then finish the removal.
        ListUtils.deleteListLocally(context, old);
        sync();

        assertNull(list("_id=" + old._id));
        // The old list's membership rows are gone, while the kept list still has its owner and the
        // added friend, so only rows of the deleted list were removed.
        assertNull(DBListMembersController.get(context, "list_id=" + old._id));
        assertEquals(2, ListUtils.getListMembers(context, kept._id).size());
    }

    @Test
    public void aFolderRenamedOnAnotherPhoneWhileThisOneFetchesArrivesWithTheNextSync() throws Exception {
        AppUser user = firstSync(signUp("window@sync.example.com"));
        // Another client pushes a new folder Work, which this phone will fetch on its next sync.
        JSONArray work = new JSONArray().put(new JSONObject().put("local_id", 1).put("name", "Work"));
        new SyncFolderDispatchRequest(context, user.token, work).postJson();
        // The rename targets the starter folder by its remote id.
        JSONArray rename = new JSONArray().put(new JSONObject().put("local_id", 1).put("name", "Home")
                .put("id", FolderUtils.getRemoteId(context, list("name='To do'").folderId)));
        // The other phone renames Personal while this one stores the fetched folder Work.
        context.getContentResolver().registerContentObserver(DBFolderController.folderUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (rename.length() > 0) new SyncFolderDispatchRequest(context, user.token, rename).postJson();
                rename.remove(0);
            }
        });
        sync();
        // The rename reached the server after the first sync had fetched folders, so it has to
        // arrive with this second sync.
        sync();

        assertEquals(1, DBFolderController.count(context, "name='Home'"));
    }

    @Test
    public void aSecondAccountOnThePhoneGetsItsOwnStarterFolderAndLists() throws Exception {
        AppUser first = firstSync(signUp("first@owner.example.com"));
        // The second account signs in without firstSync, so the plain sync() below must create its
        // starter folder and lists.
        AppUser second = signUp("second@owner.example.com");
        sync();

        // The first user's Personal folder is left alone.
        assertEquals(1, DBFolderController.count(context, "name='Personal' AND owner_id=" + first.user.localId));
        assertEquals(1, DBFolderController.count(context, "name='Personal' AND is_synced=1 AND owner_id=" + second.user.localId));
        assertEquals(3, DBListController.count(context, "is_synced=1 AND remote_id>0 AND owner_id=" + second.user.localId));
    }

    @Test
    public void twoListTypesWithTheSameAttributeKeyEachKeepIt() {
        String notes = "\"attributes\": [{\"name\": \"Notes\", \"key\": \"notes\", \"type\": \"String\"}]";
        ListTypesBean types = new Gson().fromJson("{\"results\": [{\"id\": 2, \"name\": \"to-read\", " + notes
                + "}, {\"id\": 3, \"name\": \"to-buy\", " + notes + "}]}", ListTypesBean.class);
        // Storing the same types twice shows that a repeated store neither duplicates the shared
        // key nor lets one type's attribute replace the other's.
        new ListTypeSyncAdapter(context).store(types);
        new ListTypeSyncAdapter(context).store(types);

        for (int remoteId : new int[] {2, 3}) {
            int typeId = DBListTypeController.getItemFromCursor(DBListTypeController.get(context, "remote_id=" + remoteId))._id;
            Cursor attributes = DBListTypeAttributeController.get(context, "key='notes' AND list_type_id=" + typeId);
            // A null cursor means no matching rows and counts as zero, so the assertion fails if a
            // type has lost its attribute.
            assertEquals(1, attributes == null ? 0 : attributes.getCount());
        }
    }
}

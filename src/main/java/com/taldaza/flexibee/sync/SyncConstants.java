/*
 * SyncType codes read by LNTSyncAdapter; any code other than 2 to 5 starts with list types.
 */
package com.taldaza.flexibee.sync;

public class SyncConstants {

    public static final int SYNC_ALL = 0;
    public static final int SYNC_LISTTYPES = 1;
    public static final int SYNC_FOLDERS = 2;
    public static final int SYNC_LISTS = 3;
    public static final int SYNC_LIST_ITEMS = 4;
    public static final int SYNC_INIT_DATA = 5;
}

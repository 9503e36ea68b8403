/*
 * Keeps one SQLite database in the app's internal files directory, seeding it on first use by
 * copying a bundled asset byte for byte. openDataBase checks for the file, calls copyDataBase only
 * when it is absent, then opens it and stores the handle in mDatabase. getDatabase, close and test
 * all work on that stored handle, so openDataBase has to run before them.
 */
package com.taldaza.flexibee.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBUtils {

	private static final String TAG = "DBUtils";
	private String assestName;
	private Context mContext;
	private String dbName;
	private SQLiteDatabase mDatabase;

	public DBUtils(Context context, String name, String assest) {
		mContext = context;
		this.dbName = name;
		this.assestName = assest;
	}

	public SQLiteDatabase openDataBase() throws IOException {
		File file = new File(mContext.getFilesDir(), dbName);
        // Copying happens only when the file is missing, so an existing database file is opened as
        // it stands and never replaced from the asset.
        if (!file.exists()) {
            copyDataBase();
        } else {
            Log.i(TAG, "Database Found");
        }
        // open the database
        mDatabase = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
        Log.i(TAG,  "Database Opend");
        return mDatabase;
	}

	private void copyDataBase() throws IOException {
		InputStream mInputStream = null;
		OutputStream mOutputStream = null;
		// INSTANTIATING THE STREAM
		mInputStream = mContext.getAssets().open(assestName);

		// OPENING THE STREAM RECEIVING OBJECT
		File file = new File(mContext.getFilesDir(), dbName);
		// CREATING INTERMEDIATE DIRECTORIES
		file.getParentFile().mkdirs();
		// CREATING FILE
		file.createNewFile();
		mOutputStream = new FileOutputStream(file);
		// READING THE FILE
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// Copies in 1024-byte chunks until read reports the end of the stream with -1.
			while ((len = mInputStream.read(buffer)) > 0) {
				mOutputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// A half-written file would later be opened as the database.
			file.delete();
			throw e;
		} finally {
			mOutputStream.close();
			mInputStream.close();
		}
		Log.i(TAG,  "Database Copied");
	}

	/**
	 * @return the mDatabase
	 */
	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}
	
	public void close() {
		// Does nothing if openDataBase was never called.
		if(mDatabase != null)
		mDatabase.close();
	}
	
	public void test()
	{
		// Reads every table row from sqlite_master and prints each of its column values to
		// standard error, one value per line.
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			int colCount = cursor.getColumnCount();
			do 
			{
				for(int i = 0 ; i < colCount ; i++)
				{
					String value = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i)));
					System.err.println(value);
				}
			}while(cursor.moveToNext());
		}
		else
		{
			Log.e(TAG,  "test cursor is empty");
		}
		if (cursor != null)
			cursor.close();
	}
	
}

/*
 * Wraps android.util.Log behind the LOG switch; overloads without a tag fall back to the app-wide
 * TAG, so turning LOG off silences every call.
 */
package com.taldaza.flexibee.utility;

public class Log {
    
    /**
     * Checked by every method, so false turns off all output from this class.
     */
    final static boolean LOG = true;
    public static final String TAG = "FlexiBee";
    

    public static void d(String log) {
        if (LOG) {
            d(TAG, log);
        }
    }
    

    public static void d(String TAG, String log) {
        if (LOG) {
            android.util.Log.d(TAG, log);
        }
    }
    

    public static void v(String log) {
        if (LOG) {
            v(TAG, log);
        }
    }
    

    public static void v(String TAG, String log) {
        if (LOG) {
            android.util.Log.v(TAG, log);
        }
    }
    

    public static void e(String log) {
        if (LOG) {
            e(TAG, log);
        }
    }
    

    public static void e(String TAG, String log) {
        if (LOG) {
            android.util.Log.e(TAG, log);
        }
    }
    

    /**
     * Logs under the default TAG with the exception's stack trace.
     */
    public static void e(String log, Exception ex) {
        if (LOG) {
            e(TAG, log, ex);
        }
    }
    
    
    public static void e(String TAG, String log, Exception ex) {
        if (LOG) {
            android.util.Log.e(TAG, log, ex);
        }
    }


	public static void i(String TAG, String log) {
		if (LOG) {
			android.util.Log.i(TAG, log);
		}
	}

}

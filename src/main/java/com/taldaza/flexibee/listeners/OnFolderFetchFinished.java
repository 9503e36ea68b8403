/*
 * Single-method callback that hands a Context to the implementer when it is invoked.
 */
package com.taldaza.flexibee.listeners;

import android.content.Context;

public interface OnFolderFetchFinished {

    public void onFetchFinish(Context context);
}

/*
 * Static helpers for user messages: a short toast, or an alert whose single OK button only closes
 * it. Alerts can be built from plain strings or from resource ids, which the given context
 * resolves first; the no-connection alert uses the resource-id form.
 */
package com.taldaza.flexibee.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.taldaza.flexibee.R;

public class DialogsManager {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, int titleId, int messageId) {
        showDialog(context, context.getString(titleId), context.getString(messageId));
    }

    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showNoInternetConnection(Context context) {
        showDialog(context, R.string.error, R.string.error_no_network_connection);
    }
}

package com.taldaza.flexibee.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.google.signin.GoogleProfile;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.GsonGoogleLoginResponse;
import com.taldaza.flexibee.network.requests.GoogleLoginRequest;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.utility.ConnectionDetector;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.MixPanelUtil;
import com.taldaza.flexibee.utility.UsersUtils;

/**
 * Signs in with a Google account on the device: one account is used directly, several are offered
 * in a chooser. Its profile is posted as user/registerGoogle and, on success, the user is stored
 * and MainActivity opens, as LoginFragment does.
 */
public class GoogleLoginActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            DialogsManager.showDialog(this, R.string.error, R.string.error_no_google_account);
        } else if (accounts.length == 1) {
            login(accounts[0]);
        } else {
            String[] names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) names[i] = accounts[i].name;
            new AlertDialog.Builder(this).setTitle(R.string.choose_account)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            login(accounts[which]);
                        }
                    }).show();
        }
    }

    private void login(Account account) {
        if (!ConnectionDetector.isInternetAvailable(this)) {
            DialogsManager.showNoInternetConnection(this);
            return;
        }
        GsonGoogleLoginResponse profile = new Gson().fromJson(GoogleProfile.fetch(this, account),
                GsonGoogleLoginResponse.class);
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        new GoogleLoginRequest(this, account.name, profile.firstName, profile.familyName) {
            @Override
            public void onCallBack(String url, final AppUser result, final int status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (status == 0) {
                            DialogsManager.showNoInternetConnection(GoogleLoginActivity.this);
                        } else if (status == 200 && result != null && result.success) {
                            result.user.localId = UsersUtils.createUser(GoogleLoginActivity.this, result);
                            MixPanelUtil.getInstance(GoogleLoginActivity.this).registerUser(result);
                            new PreferenceFactory(GoogleLoginActivity.this).putCurrentUser(result);
                            startActivity(new Intent(GoogleLoginActivity.this, MainActivity.class));
                            finish();
                        } else {
                            DialogsManager.showDialog(GoogleLoginActivity.this, R.string.error, R.string.error_unknown);
                        }
                    }
                });
            }
        }.post();
    }
}

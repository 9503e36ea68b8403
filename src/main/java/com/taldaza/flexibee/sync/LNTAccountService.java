/*
 * Gives the account framework a single sync account that has no credentials. GetAccount builds the
 * Account from the two constants on every call; because Account equality compares name and type,
 * every result names the same account. The service makes its Authenticator once in onCreate and
 * hands the same binder to every client in onBind, relying on the service lifecycle to run
 * onCreate first. Add and confirm requests return a null bundle. Token, label, update, feature and
 * property requests throw UnsupportedOperationException, so no token ever comes through the
 * account framework.
 */
package com.taldaza.flexibee.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Bound by the account framework. It holds the app's one sync account, which has no credentials of
 * its own: the signed-in user's token is kept in the preferences.
 */
public class LNTAccountService extends Service {

    /**
     * The framework matches this type against the service's authenticator; together with the name
     * it identifies the one account.
     */
    public static final String ACCOUNT_TYPE = "com.taldaza.flexibee";
    public static final String ACCOUNT_NAME = "Shared lists";

    /**
     * Set in onCreate and shared by every binding; it is null until onCreate has run.
     */
    private Authenticator mAuthenticator;

    /**
     * A new object each call, but equal to every earlier result, so callers can use it to add,
     * look up or sync the same account.
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client gets the binder of the single authenticator, not a new one.
        return mAuthenticator.getIBinder();
    }

    /**
     * Nothing to add, confirm or refresh for an account without credentials.
     */
    public class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // Returns null instead of throwing; this method neither builds nor stores any account.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            // Every token request ends in this exception, so code that needs the user's token must
            // not ask AccountManager for it.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
                throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}

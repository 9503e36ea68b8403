/*
 * Request base that, at construction, reads the stored current user through PreferenceFactory and
 * adds that user's token as the Authorization header. Subclasses therefore need no token argument,
 * but a current user must already be stored.
 */
package com.taldaza.flexibee.network;

import android.content.Context;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.PreferenceFactory;

public abstract class AbstractUserDependentRequest<T> extends AbstractRequest<T> {

    AppUser currentUser;

    public AbstractUserDependentRequest(Context context, Class<T> classType) {
        super(context, classType);

        PreferenceFactory preferenceFactory = new PreferenceFactory(context);
        currentUser = preferenceFactory.getCurrentUser();

        addAuthTokenAsHeader(currentUser.token);
    }
}

/*
 * Login call that puts email and password into form fields for user/login and parses the reply
 * into AppUser. Subclasses supply onCallBack.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.network.AbstractRequest;

public abstract class LoginRequest extends AbstractRequest<AppUser> {

    public LoginRequest(Context context, String email, String password) {
        super(context, AppUser.class);

        addParameter("email", email);
        addParameter("password", password);
        setUrl(AbstractRequest.BASE_URL + "user/login");
    }

    @Override
    public void get() {
        // get is blocked because a GET would leave out the form fields that carry the credentials.
        throw new IllegalArgumentException("you can't use get here! use post");
    }


}

/*
 * Sign-up call that puts name, email and password into form fields for user/register, with the
 * reply parsed into AppUser.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.network.AbstractRequest;

public abstract class RegisterRequest extends AbstractRequest<AppUser> {

    public RegisterRequest(Context context, String email, String name, String password) {
        super(context, AppUser.class);

        addParameter("name", name);
        addParameter("email", email);
        addParameter("password", password);
        setUrl(AbstractRequest.BASE_URL + "user/register");
    }

    @Override
    public void get() {
        throw new IllegalArgumentException("you can't use get here! use post");
    }


}

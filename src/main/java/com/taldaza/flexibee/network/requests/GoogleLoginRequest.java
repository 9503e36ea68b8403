/*
 * Registration call for Google sign-in. It stores first name, last name and email as form fields
 * for user/registerGoogle and parses the reply into AppUser. The fields are sent only if it goes
 * out with post.
 */
package com.taldaza.flexibee.network.requests;

import android.app.Activity;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.network.AbstractRequest;

public abstract class GoogleLoginRequest extends AbstractRequest<AppUser> {

    public GoogleLoginRequest(Activity context, String email, String firstName, String lastName) {
        super(context, AppUser.class);

        addParameter("first_name", firstName);
        addParameter("last_name", lastName);
        addParameter("email", email);
        setUrl(AbstractRequest.BASE_URL + "user/registerGoogle");
    }


}

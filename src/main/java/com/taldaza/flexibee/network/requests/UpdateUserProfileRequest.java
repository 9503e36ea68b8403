/*
 * Profile update sent as form fields: name, password, token, birth date, gender, city and zip
 * code. The reply is parsed into GsonUpdateUserProfile. Here the token travels as a form field,
 * not as the Authorization header.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.GsonUpdateUserProfile;
import com.taldaza.flexibee.beans.UserBean;
import com.taldaza.flexibee.network.AbstractRequest;

public abstract class UpdateUserProfileRequest extends AbstractRequest<GsonUpdateUserProfile> {

    public UpdateUserProfileRequest(Context context, UserBean userBean) {
        super(context, GsonUpdateUserProfile.class);

        setUrl(BASE_URL + "/user/update");
        addParameter("name", userBean.name);
        addParameter("password", userBean.password);
        addParameter("token", userBean.token);
        addParameter("birthDate", userBean.birthdate);
        addParameter("gender", userBean.gender);
        // String.valueOf turns these values into text; for example, cityId 42 is sent as 42.
        addParameter("cityId", String.valueOf(userBean.cityId));
        addParameter("zipCode", String.valueOf(userBean.zipCode));
    }

    @Override
    public void get() {
        // get is refused, since only post sends the form fields.
        throw new IllegalArgumentException("you can't use get here! use post");
    }


}

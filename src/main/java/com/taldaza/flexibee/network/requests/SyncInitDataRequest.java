/*
 * Blocking GET of initial lists data, parsed into InitDataBean. The current user's token is added
 * by the parent constructor.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.api.InitDataBean;
import com.taldaza.flexibee.network.AbstractUserDependentRequest;

public abstract class SyncInitDataRequest extends AbstractUserDependentRequest<InitDataBean> {


    public SyncInitDataRequest(Context context) {
        super(context, InitDataBean.class);

        setUrl(BASE_URL + "initial/lists/");
        setSynchronous(true);
    }

    @Override
    public void post() {
        throw new IllegalArgumentException("you can't use POST here! use GET");
    }


}

/*
 * Blocking GET of list types, parsed into ListTypesBean. The current user's token is added by the
 * parent constructor.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.api.ListTypesBean;
import com.taldaza.flexibee.network.AbstractUserDependentRequest;

public abstract class SyncListTypesRequest extends AbstractUserDependentRequest<ListTypesBean> {

    public SyncListTypesRequest(Context context) {
        super(context, ListTypesBean.class);

        setUrl(BASE_URL + "sync/list_types/fetch");
        setSynchronous(true);

    }

    @Override
    public void post() {
        throw new IllegalArgumentException("you can't use POST here! use GET");
    }


}

/*
 * Paged API result of InitListBean entries, inheriting previous, next and count.
 */
package com.taldaza.flexibee.beans.api;

import com.taldaza.flexibee.beans.InitListBean;

public class InitListsBean extends BaseApiResultsBean<InitListBean> {
}

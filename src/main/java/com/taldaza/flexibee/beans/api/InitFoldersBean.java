/*
 * Paged API result holding InitFolderBean entries, with paging fields taken from the base class.
 */
package com.taldaza.flexibee.beans.api;

import com.taldaza.flexibee.beans.InitFolderBean;

public class InitFoldersBean extends BaseApiResultsBean<InitFolderBean> {
}

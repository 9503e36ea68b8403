/*
 * Paged API result whose entries are ListTypeBean objects, with paging fields inherited from the
 * base class.
 */
package com.taldaza.flexibee.beans.api;

import com.taldaza.flexibee.beans.ListTypeBean;

public class ListTypesBean extends BaseApiResultsBean<ListTypeBean> {
}

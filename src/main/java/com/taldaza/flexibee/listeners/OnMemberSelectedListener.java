/*
 * Callback that reports a user id and whether that user was added.
 */
package com.taldaza.flexibee.listeners;

public interface OnMemberSelectedListener {

    public void onMemberSelected(int userId, boolean added);
}

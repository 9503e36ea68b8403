/*
 * Abstract-class callback that gets an int telling which menu entry was clicked.
 */
package com.taldaza.flexibee.listeners;

public abstract class OnMenuClickedListener {

    public abstract void onMenuClicked(int which);
}

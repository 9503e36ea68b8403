/*
 * Empty class with no fields or methods; only its type exists.
 */
package com.taldaza.flexibee.beans;

public class ToReadTaskBean {
}

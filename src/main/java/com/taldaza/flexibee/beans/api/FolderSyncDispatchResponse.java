/*
 * Empty class with no fields or methods; it exists only as a type.
 */
package com.taldaza.flexibee.beans.api;

public class FolderSyncDispatchResponse {
}

/*
 * Callbacks PermissionDispatcher invokes to handle contact or storage permission.
 */
package com.torneza.giftcard.events;

public interface PermissionInterface {
	void contactPermission();
	void storagePermission();
}

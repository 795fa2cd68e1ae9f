/*
 * Asks one static listener to handle contact or storage permission; the static check methods do
 * nothing until setListener has stored a listener.
 */
package com.torneza.giftcard.events;

public class PermissionDispatcher {
	
	private static PermissionInterface eventInterface;
	
	public void setListener(PermissionInterface listener) {
	  eventInterface = listener;
	}


	public static void checkContactPermission() {
		if(eventInterface != null)
			eventInterface.contactPermission();
	}

	public static void checkStoragePermission() {
		if(eventInterface != null)
			eventInterface.storagePermission();
	}

}

/*
 * Callback with one method receiving a regId and one an error message.
 */
package com.lorsatix.newcllay.gcm;

public interface GcmListener {
	public void onComplete(String regId);
	public void onError(String errorMessage);
}

/*
 * Gives the three outcomes of an operation: success, failure and no result.
 */
package com.lorsatix.newcllay.mqtt.chat.client;

public enum Status {
	OK, ERROR, NO_RESULT
}

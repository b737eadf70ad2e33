/*
 * Defines storage for arrived MQTT messages, kept per client handle. storeArrived returns an id,
 * which discardArrived uses to remove that one message, while clearArrivedMessages drops every
 * message for the handle.
 */
package com.lorsatix.newcllay.mqtt.chat.client;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MQTTNMessageStore {
	String storeArrived(String clientHandle, String topic, MqttMessage message);
	
	Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);
	
	boolean discardArrived(String clientHandle, String id);
	
	void clearArrivedMessages(String clientHandle);

	public static interface StoredMessage {
		
		 String getMessageId();
		 String getClientHandle();
		 String getTopic();
		 MqttMessage getMessage();
	}
}

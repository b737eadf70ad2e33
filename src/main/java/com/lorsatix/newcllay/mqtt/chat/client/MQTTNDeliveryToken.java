/*
 * Holds the MqttMessage for one publish. notifyDelivery swaps in the delivered message and then
 * completes the inherited token, so code reacting to completion reads the delivered message
 * through getMessage.
 */
package com.lorsatix.newcllay.mqtt.chat.client;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTNDeliveryToken extends MQTTNToken implements IMqttDeliveryToken {
	private MqttMessage mMessage;

	MQTTNDeliveryToken(MQTTNClient client, Object userContext, IMqttActionListener listener, MqttMessage message) {
		super(client, userContext, listener);
		mMessage = message;
	}

	public MqttMessage getMessage() throws MqttException {
		return mMessage;
	}

	void setMessage(MqttMessage message) {
		mMessage = message;
	}

	void notifyDelivery(MqttMessage delivered) {
		// This is set before notifyComplete so that completion handlers never see the earlier
		// message.
		mMessage = delivered;
		super.notifyComplete();
	}
}

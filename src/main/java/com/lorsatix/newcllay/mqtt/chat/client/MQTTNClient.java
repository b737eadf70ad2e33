/*
 * Wraps Paho's asynchronous client and hands callers MQTTNToken and MQTTNDeliveryToken objects,
 * which complete when Paho's own listeners report success or failure. Every Paho event is
 * forwarded to the one MqttCallback given through setCallback. The forwarders call it without a
 * null check, so it must be set before connecting.
 */
package com.lorsatix.newcllay.mqtt.chat.client;

import android.content.Context;

import com.lorsatix.newcllay.log.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT client of the app, run in-process over Paho's asynchronous client. Publishes hand back
 * an MQTTNDeliveryToken, the same object that later reaches the callback's deliveryComplete, so
 * the user context set on it after publish is there when the delivery is reported.
 */
public class MQTTNClient {
	private static final String TAG = "MQTTNClient";

	private final MqttAsyncClient mClient;
	private MqttCallback mCallback;

	/**
	 * Context is taken for the caller's sake; the session state is kept in memory, not in files.
	 */
	public MQTTNClient(Context context, String serverURI, String clientId) {
		try {
			mClient = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		} catch (MqttException e) {
			// Only a malformed server URI or client id ends here.
			throw new IllegalArgumentException(e);
		}
		mClient.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				Log.w(TAG, "connectionLost - " + cause);
				mCallback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				mCallback.messageArrived(topic, message);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				// The cast relies on every message having been sent through publish here, which
				// always passes its own token as Paho's user context.
				mCallback.deliveryComplete((MQTTNDeliveryToken) token.getUserContext());
			}
		});
	}

	public void setCallback(MqttCallback callback) {
		mCallback = callback;
	}

	public String getClientId() {
		return mClient.getClientId();
	}

	public boolean isConnected() {
		return mClient.isConnected();
	}

	/**
	 * Paho gets a null user context and an internal listener. The caller's userContext and
	 * callback live on the returned MQTTNToken, which this listener completes or fails. If connect
	 * throws, no token is returned.
	 */
	public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
		final MQTTNToken token = new MQTTNToken(this, userContext, callback);
		token.setDelegate(mClient.connect(options, null, new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken asyncActionToken) {
				token.notifyComplete();
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				Log.w(TAG, "connect - onFailure " + exception);
				token.notifyFailure(exception);
			}
		}));
		return token;
	}

	/**
	 * Returns Paho's own token directly, unlike connect and publish, which return wrapped tokens.
	 */
	public IMqttToken disconnect() throws MqttException {
		return mClient.disconnect();
	}

	public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
			IMqttActionListener callback) throws MqttException {
		// QoS and the retained flag are set before the send, and the same message object is later
		// handed to notifyDelivery on success.
		final MqttMessage message = new MqttMessage(payload);
		message.setQos(qos);
		message.setRetained(retained);

		final MQTTNDeliveryToken token = new MQTTNDeliveryToken(this, userContext, callback, message);
		// Paho's token carries ours as its user context, for deliveryComplete above.
		token.setDelegate(mClient.publish(topic, message, token, new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken asyncActionToken) {
				token.notifyDelivery(message);
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				token.notifyFailure(exception);
			}
		}));
		return token;
	}
}

/*
 * Tracks one asynchronous action and lets callers either block on it or receive a listener call.
 * The client finishes it through notifyComplete or notifyFailure. Each sets the shared complete
 * flag, and on failure the exception, under mWaiter, then wakes every waiter. waitForCompletion
 * loops on that flag under the same lock. Message id, topics, granted QoS and the response are
 * read from the Paho token given by setDelegate, so before that call they answer null, 0 or false.
 */
package com.lorsatix.newcllay.mqtt.chat.client;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * Token of an action started through MQTTNClient. Completion is signalled by the client; the
 * protocol details (message id, response...) come from the wrapped Paho token.
 */
public class MQTTNToken implements IMqttToken {
	/**
	 * Lock and condition for waitForCompletion; the flag and exception are volatile so the getters
	 * can read them without taking this lock.
	 */
	private final Object mWaiter = new Object();
	private Object mUserContext;
	private IMqttActionListener mListener;
	private IMqttToken mDelegate;
	private volatile boolean mIsComplete;
	private volatile MqttException mException;

	/**
	 * The client is not kept: getClient answers with the Paho client of the wrapped token.
	 */
	MQTTNToken(MQTTNClient client, Object userContext, IMqttActionListener listener) {
		mUserContext = userContext;
		mListener = listener;
	}

	void setDelegate(IMqttToken delegate) {
		mDelegate = delegate;
	}

	/**
	 * Waiters are woken first; the listener then runs outside the lock, on the thread that reports
	 * completion.
	 */
	void notifyComplete() {
		synchronized (mWaiter) {
			mIsComplete = true;
			mWaiter.notifyAll();
		}
		if (mListener != null) {
			mListener.onSuccess(this);
		}
	}

	void notifyFailure(Throwable cause) {
		synchronized (mWaiter) {
			mIsComplete = true;
			// Causes that are not an MqttException are wrapped, so waitForCompletion can rethrow
			// them as its declared type.
			mException = (cause instanceof MqttException) ? (MqttException) cause : new MqttException(cause);
			mWaiter.notifyAll();
		}
		if (mListener != null) {
			mListener.onFailure(this, cause);
		}
	}

	@Override
	public void waitForCompletion() throws MqttException {
		waitForCompletion(-1);
	}

	/**
	 * A timeout of 0 or less waits without limit, as in Paho.
	 */
	@Override
	public void waitForCompletion(long timeout) throws MqttException {
		synchronized (mWaiter) {
			// end is fixed once, so a spurious wakeup does not restart the timeout: with timeout
			// 5000 and a wakeup after 3000 ms, the next wait lasts 2000 ms.
			long end = System.currentTimeMillis() + timeout;
			try {
				while (!mIsComplete) {
					if (timeout <= 0) {
						mWaiter.wait();
					} else {
						long left = end - System.currentTimeMillis();
						if (left <= 0) {
							// Thrown only when time runs out before completion; an action that is
							// already complete never reaches this.
							throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
						}
						mWaiter.wait(left);
					}
				}
			} catch (InterruptedException e) {
				throw new MqttException(e);
			}
		}
		// A failed action throws its stored exception to every waiter, either after the wait or at
		// once if it had already failed.
		if (mException != null) {
			throw mException;
		}
	}

	@Override
	public boolean isComplete() {
		return mIsComplete;
	}

	@Override
	public MqttException getException() {
		return mException;
	}

	@Override
	public void setActionCallback(IMqttActionListener listener) {
		mListener = listener;
	}

	@Override
	public IMqttActionListener getActionCallback() {
		return mListener;
	}

	@Override
	public IMqttAsyncClient getClient() {
		return (mDelegate != null) ? mDelegate.getClient() : null;
	}

	@Override
	public String[] getTopics() {
		return (mDelegate != null) ? mDelegate.getTopics() : null;
	}

	@Override
	public void setUserContext(Object userContext) {
		mUserContext = userContext;
	}

	@Override
	public Object getUserContext() {
		return mUserContext;
	}

	@Override
	public int getMessageId() {
		return (mDelegate != null) ? mDelegate.getMessageId() : 0;
	}

	@Override
	public int[] getGrantedQos() {
		return (mDelegate != null) ? mDelegate.getGrantedQos() : null;
	}

	@Override
	public boolean getSessionPresent() {
		return (mDelegate != null) && mDelegate.getSessionPresent();
	}

	@Override
	public MqttWireMessage getResponse() {
		return (mDelegate != null) ? mDelegate.getResponse() : null;
	}
}

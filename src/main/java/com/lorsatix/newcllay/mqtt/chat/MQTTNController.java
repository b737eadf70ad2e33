/*
 * Keeps one MQTT client for the app, sends chat, room-notice and read-receipt frames through it,
 * and turns arriving frames into database rows, listener callbacks and notifications. Every send,
 * every arrival and every delivery result is wrapped in a Command and queued on mDispatchCommand,
 * so encoding, decoding and provider writes leave the caller's thread, while listener callbacks
 * are posted through mHandler. Bursts are smoothed by three delayed runnables: arrived chats are
 * handed over in groups, arrived read counts are merged per topic for a second, and outgoing read
 * IDs are merged per topic for two seconds before one frame per topic is sent. Each outgoing frame
 * carries a DeliveryContext as its token's user context, which deliveryComplete reads back to mark
 * the row sent or read.
 */
package com.lorsatix.newcllay.mqtt.chat;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.ShowViewState;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.chatt.ChattRoomState;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.chat.client.MQTTNClient;
import com.lorsatix.newcllay.mqtt.chat.dispath.Command;
import com.lorsatix.newcllay.mqtt.chat.dispath.DispatchCommand;
import com.lorsatix.newcllay.mqtt.chat.service.MQTTNServiceWatcher;
import com.lorsatix.newcllay.mqtt.payload.PayloadFrame;
import com.lorsatix.newcllay.mqtt.payload.PayloadHeader;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeChatData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeNoticeData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeNoticeNonSenderData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodePushData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeReadMsgData;
import com.lorsatix.newcllay.net.ApiGetChattRoomList;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.sql.TTTalkContent.Chatt;
import com.lorsatix.newcllay.sql.TTTalkContent.Reader;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet;
import com.lorsatix.newcllay.sql.TTTalkContent.TTTalkDataSet.ChattReadCount;
import com.lorsatix.newcllay.sql.TTTalkContent.User;
import com.lorsatix.newcllay.util.ByteUtils;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.window.popup.HashTagUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONObject;

public class MQTTNController
{
	// Less than QOS_LEVEL_1, data loss could occur
	private final static int QOS_LEVEL_0 = 0;
	/**
	 * Both sendMessage overloads can take a QoS, but every send in this class uses the overload
	 * without one, which publishes at this level.
	 */
	private final static int QOS_LEVEL_1 = 1;
	private final static int QOS_LEVEL_2 = 2;

	private static final String TAG = "MQTTNController";

	// JSON keys of notice messages
	public static final String JSON_KEY_MSGTYPE = "noticeType";
	public static final String JSON_KEY_SENDER_REALNAME = "senderName";
	public static final String JSON_KEY_INVITE_USER = "inviteUser";
	public static final String JSON_KEY_CHATT_ROOM_TYPE = "chat_room_type";

	// Notice Type
	public static final int JSON_ENTER_ROOM = 1;
	/**
	 * These are the values read from the noticeType key: case 4 frames act on ENTER and EXIT, case
	 * 3 frames act on INVITE, and any other value stores nothing.
	 */
	public static final int JSON_EXIT_ROOM  = 2;
	public static final int JSON_INVITE_ROOM  = 3;

	// Send read messages with QoS 1
	private static final boolean SEND_READ_QOS1 = true;

	// Send through the queue
	private static final boolean SEND_IN_QUEUE = true;

	/**
	 * Single instance created lazily by getInstance; all later calls get it back whatever context
	 * they pass.
	 */
	private static MQTTNController THIS = null;

	/**
	 * Application context taken in the constructor, so the singleton never holds on to an
	 * activity.
	 */
	private final Context mContext;

	/**
	 * Replaced by connect when the client id changes, so code reads this field each time rather
	 * than keeping a copy.
	 */
	private MQTTNClient mClient = null;

	/**
	 * new Handler() binds to the looper of the thread that constructs the controller, so
	 * getInstance must first be called on a thread with a looper; every listener callback and
	 * every debounce runnable runs there.
	 */
	private Handler mHandler = new Handler();

	private TTTalkDataSet mTTTalkDataSet = TTTalkDataSet.getInstance();

	/**
	 * Its thread is started by init; every Command built below is handed to it with putCommand, so
	 * publishing, payload decoding and provider writes leave the caller's thread.
	 */
	private DispatchCommand mDispatchCommand = new DispatchCommand();

	// Message delivery
	private ConcurrentHashMap<String, ArrayList<String>> mReadPublishMap = new ConcurrentHashMap<String, ArrayList<String>>();
	/**
	 * Read counts waiting for mRunnableReadArrived, by topic and then by message id; a later count
	 * for the same message replaces the earlier one.
	 */
	private ConcurrentHashMap<String, HashMap<String,ChattReadCount>> mReadArrivedMap = new ConcurrentHashMap<String, HashMap<String,ChattReadCount>>();
	/**
	 * Arrived chats waiting for mRunnableChattArrived; filled by putChatArrived on the dispatch
	 * thread and drained on the handler thread.
	 */
	private ConcurrentLinkedQueue<Chatt>  mChattMessageQueue = new ConcurrentLinkedQueue<Chatt>();
	/**
	 * Time of the previous putChatArrived call in milliseconds; it starts at 0, so the first chat
	 * never counts as part of a burst.
	 */
	private long mTimeChattArrived = 0;
	/**
	 * Number of chats merged into the current burst; the delivery delay is this times 250 ms.
	 */
	private int  mDispatchCount = 0;

	/**
	 * Posted by putChatArrived; hands the chats queued so far to every message listener as one
	 * array.
	 */
	private Runnable mRunnableChattArrived = new Runnable()
	{
		@Override
		public void run()
		{
			// Holding the list's lock keeps add, remove and clear from changing the list while it
			// is walked.
			synchronized(mMessageEventList)
			{
				// Taken out as they are handed on, so a message queued meanwhile waits for the next run.
				Chatt[] messages = new Chatt[mChattMessageQueue.size()];
				// Only this runnable polls the queue, so each of the entries counted by size() is
				// still there when polled.
				for (int i = 0; i < messages.length; i++) messages[i] = mChattMessageQueue.poll();

				for(OnMessageListener listener : mMessageEventList)
				{
					// Every listener gets the same array object.
					listener.OnChatMessagesArrived(messages);
				}
			}
		}
	};

	/**
	 * Posted one second after the last putReadArrived call; sends each topic's merged read counts
	 * to every listener, then empties the map.
	 */
	private Runnable mRunnableReadArrived = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(mMessageEventList)
			{
				for(String topic : mReadArrivedMap.keySet())
				{
					HashMap<String,ChattReadCount> readCounts = mReadArrivedMap.get(topic);
					// A fresh list per topic built from the map values, so its order follows
					// HashMap iteration and not arrival order.
					ArrayList<ChattReadCount> readArrays = new ArrayList<TTTalkDataSet.ChattReadCount>(readCounts.values());

					for(OnMessageListener listener : mMessageEventList)
					{
						listener.OnReadMessageArrived(topic, readArrays);
					}
				}

				// Clearing here means each count is delivered once; the next putReadArrived starts
				// a new map for the topic.
				mReadArrivedMap.clear();
			}
		}
	};

	/**
	 * Posted two seconds after the last putReadPublish call; it does no network work itself but
	 * queues a Command that sends one read frame per topic.
	 */
	private Runnable mRunnableReadPublish = new Runnable()
	{
		@Override
		public void run()
		{
			Command command = new Command(1)
			{
				@Override
				public void runner()
				{
					if (! mReadPublishMap.isEmpty())
					{
						for(String topic : mReadPublishMap.keySet())
						{
							ArrayList<String> messageIds = mReadPublishMap.get(topic);

							if (! messageIds.isEmpty())
							{
								try
								{
									// The combined string is both the frame's read ID field and
									// the DeliveryContext message id, which deliveryComplete
									// splits on single spaces into the IDs to mark read.
									String combineIds = TTTalkDataSet.toSpaceDelimiter(messageIds);

									if (Log.DEBUG) Log.w(TAG,"mRunnableReadPublish.run - sendReadMessageIds, topic=" + topic + ", combineIds=" + combineIds);

									PayloadHeader header = new PayloadHeader();
									// Type 5 frame with content type 0 and this user's ID as
									// sender; case 5 in messageArrived reads exactly the sender
									// and the message IDs back.
									PayloadFrame  frame =	header.contentType(0).msgType(5)
											.senderId(AppData.getUserID(mContext))
											.readMsgId(combineIds).encode();

									// No OnActionListener is passed, so an asynchronous failure
									// reaches nobody and a thrown exception is only logged below.
									IMqttDeliveryToken token = sendMessage(
											topic,
											frame.getEnCodeData(),
											null);

									DeliveryContext deliveryContext = new DeliveryContext(topic, 5, combineIds);

									// Attached after publish returns; deliveryComplete reads it to
									// set msg_read on these IDs.
									token.setUserContext(deliveryContext);
								}
								catch (Exception e)
								{
									Log.w(TAG, "mRunnableReadPublish.run - Exception="+ e.getMessage(),e);
								}
							}
						}
						// The map is emptied once every topic has been handled, including topics
						// whose send threw.
						mReadPublishMap.clear();
					}
				}
			};

			// SEND_IN_QUEUE is a constant true, so the command always goes to the dispatch queue
			// and the branch that runs it on the handler thread is not taken.
			if(SEND_IN_QUEUE){
				mDispatchCommand.putCommand(command);
			}else{
				command.runner();
			}
		}
	};

	/**
	 * Callback for the outcome of connect and of each publish; ActionListener calls it on the
	 * handler thread.
	 */
	public interface OnActionListener
	{
		public void onSuccess(Action action);
		public void onFailure(Action action, Throwable cause);
	}
	private OnActionListener mOnActionListener = null;

	/**
	 * Passed back to OnActionListener to say which request finished; this class only ever creates
	 * CONNECT and PUBLISH.
	 */
	public enum Action
	{
		CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH;
	}

	/**
	 * Private so getInstance is the only way in; init runs once per instance.
	 */
	private MQTTNController(Context context)
	{
		mContext = context.getApplicationContext();
		init();
	}

	/**
	 * Lazily creates the instance on the first call; later calls ignore their context argument.
	 */
	public static MQTTNController getInstance(Context context)
	{
		if(THIS == null)
		{
			THIS = new MQTTNController(context);
		}
		return THIS;
	}

	/**
	 * Starts the dispatch thread, then builds the client with the broker URI and client id current
	 * at that moment and installs the callback handler; connect rebuilds the client if the id has
	 * changed since.
	 */
	private void init()
	{
		mDispatchCommand.startThread();

		mClient = new MQTTNClient(
				mContext,
				ApiUrl.getBrockerServerUri(),
				TTTalkApplication.getMqttClientId());
		mClient.setCallback(new MQTTNCallbackHandler(mContext));
	}

	/**
	 * Asks the current client, so after connect swaps clients the answer is about the new one.
	 */
	public boolean isConnected()
	{
		return mClient.isConnected();
	}

	/**
	 * IMqttActionListener
	 */
	public class ActionListener implements IMqttActionListener
	{
		/**
		 * Which request this listener reports on; fixed at construction.
		 */
		private Action mAction = null;
		// Its own listener: the next connect or send (a read receipt passes null) must not take it over.
		private OnActionListener mListener;

		public ActionListener(Action action, OnActionListener listener){
			mAction = action;
			mListener = listener;
		}

		// Paho calls back on its own thread; the listeners update views, so they run on the main thread.
		@Override
		public void onSuccess(IMqttToken asyncActionToken)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// A null listener, as read receipts and the short send overloads pass, makes
					// the callback a no-op.
					if(mListener != null){
						mListener.onSuccess(mAction);
					}
				}
			});
		}

		@Override
		public void onFailure(IMqttToken token, final Throwable throwable)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(mListener != null){
						mListener.onFailure(mAction, throwable);
					}
				}
			});
		}
	}

	/**
	 * Builds the options anew on every call, swaps in a new client when the client id changed, and
	 * starts an asynchronous connect whose result reaches listener on the handler thread.
	 */
	public void connect(OnActionListener listener) throws MqttException
	{
		MqttConnectOptions options = new MqttConnectOptions();

		// Keep alive interval in seconds (15 minutes)
		options.setKeepAliveInterval(15 * 60);
		// User name and password are read on each connect, so a new login takes effect on the next
		// call.
		options.setUserName(TTTalkApplication.getMQTTUserName());
		options.setPassword(TTTalkApplication.getMQTTUserPasswd());
		// With a persistent session the broker keeps the subscriptions and queued QoS 1 and 2
		// messages for this client id between connections, which is why the id check below
		// matters.
		options.setCleanSession(false);

		// The client id comes from the login answer: after another login it is a new one.
		if (! TTTalkApplication.getMqttClientId().equals(mClient.getClientId()))
		{
			// Disconnected only if connected; a disconnect failure throws MqttException out of
			// connect before the new client is built.
			if (mClient.isConnected()) mClient.disconnect();
			mClient = new MQTTNClient(mContext, ApiUrl.getBrockerServerUri(), TTTalkApplication.getMqttClientId());
			// Each client gets its own callback handler; without it the new client's arrivals and
			// delivery results would reach no code here.
			mClient.setCallback(new MQTTNCallbackHandler(mContext));
		}

		// userContext is null; the ActionListener alone carries the action and the caller's
		// listener.
		mClient.connect(options, null, new ActionListener(Action.CONNECT, listener));
	}

	/**
	 * Disconnects the current client; any MqttException goes to the caller.
	 */
	public void disconnect() throws MqttException
	{
		mClient.disconnect();
	}

	/**
	 * retained is false, so the broker keeps no copy of the frame for later subscribers.
	 */
	private IMqttDeliveryToken sendMessage(String topic, byte[] payload, int qos, OnActionListener listener) throws MqttException
	{
		return mClient.publish(topic, payload, qos, false, null, new ActionListener(Action.PUBLISH, listener));
    }

	/**
	 * QoS 1 means at least once, so a receiver can see the same frame twice; the echo and reader
	 * checks in messageArrived skip rows that already exist.
	 */
	private IMqttDeliveryToken sendMessage(String topic, byte[] payload, OnActionListener listener) throws MqttException
	{
		return mClient.publish(topic, payload, QOS_LEVEL_1, false, null, new ActionListener(Action.PUBLISH, listener));
	}

	/**
	 * The short overloads pass a null listener, so their outcome shows only in the log and, for
	 * chats, in deliveryComplete.
	 */
	public void sendChatMessage(Context context, int roomType, String roomName, Chatt chatt)
	{
		sendChatMessage(context, roomType, roomName, chatt, null);
	}

	public void sendJoinRoomMessage(Context context, String topic, String senderId, String message){
		sendJoinRoomMessage(context, topic, senderId, message, null);
	}

	public void sendExitRoomMessage(Context context, String topic, String senderId, String message){
		sendExitRoomMessage(context, topic, senderId, message, null);
	}

	public void sendInviteUserMessage(Context context, String topic, String message){
		sendInviteUserMessage(context, topic, message, null);
	}

	/**
	 * Returns at once; the frame is built and published later on the dispatch thread, and the
	 * result arrives through listener and, on delivery, through deliveryComplete and
	 * OnDeliveryComplete.
	 */
	public void sendChatMessage(Context context, int roomType, String roomName, Chatt chatt, OnActionListener listener)
	{
		Command command = new Command(1)
		{
			@Override
			public void runner()
			{
				try
				{
					// The sender is the app's current user id, read when the command runs rather
					// than when it was queued.
					String senderId = TTTalkApplication.getUserId_2();

					// roomType goes through its decimal string into a short, e.g. 30 becomes "30"
					// and then the short 30; a value outside the short range throws
					// NumberFormatException, which lands in the generic catch and reaches no
					// listener.
					byte[] chattRoomType = ByteUtils.shortToByte(Short.parseShort(String.valueOf(roomType)));

					if (Log.DEBUG) Log.d(TAG, "sendChatMessage - messageId=" + chatt.mMessageId + ", timeStamp=" + chatt.mTimeStamp);

					PayloadHeader header = new PayloadHeader();
					// The frame carries the chat's own message id and timestamp, which
					// messageArrived uses to recognise the broker's echo of this message and to
					// update the stored time.
					PayloadFrame frame = header.contentType(chatt.mContentType).msgType(chatt.mMessageType).
							publishMessage(chatt.toMessage().getBytes()).senderId(senderId)
							.timeStamp(ByteUtils.toBytes(chatt.mTimeStamp)).msgId(chatt.mMessageId).notiTitle(roomName).chattRoomType(chattRoomType).encode();

					IMqttDeliveryToken token = sendMessage(
							chatt.mTopic,
							frame.getEnCodeData(), listener);

					// Message type 2 with the message id lets deliveryComplete set msg_state to 1
					// on this row.
					DeliveryContext deliveryContext = new DeliveryContext(chatt.mTopic, chatt.mMessageType, chatt.mMessageId);

					token.setUserContext(deliveryContext);
				}
				catch (MqttException e)
				{
					Log.w(TAG, "sendChatMessage - MqttException - exception=" + e.getMessage(),e);
					// Not sent (e.g. the connection dropped meanwhile): the caller marks it failed
					new ActionListener(Action.PUBLISH, listener).onFailure(null, e);
				}
				catch (Exception e)
				{
					// Any other failure is only logged; the listener hears nothing.
					Log.w(TAG, "sendChatMessage - Exception - exception=" + e.getMessage(),e);
				}
			}
		};

		if(SEND_IN_QUEUE){
			mDispatchCommand.putCommand(command);
		}
		else{
			command.runner();
		}
	}

	//enter, exit, invite
	public void sendJoinRoomMessage(Context context, String topic, String senderId, String message, OnActionListener listener)
	{
		// Room notices use frame type 4 with content type 0 and carry the caller's text as the
		// message; receivers parse it as JSON and branch on its noticeType.
		Command command = new Command(1)
		{
			@Override
			public void runner()
			{
				try
				{
					PayloadHeader header = new PayloadHeader();
					PayloadFrame  frame = header.contentType(0).msgType(4).
							senderId(senderId).publishMessage(message.getBytes()).encode();

					IMqttDeliveryToken token =  sendMessage(
							topic,
							frame.getEnCodeData(), listener);

					// No message id, so deliveryComplete skips this frame after reading the
					// context.
					DeliveryContext delvieryContext = new DeliveryContext(topic, 4);
					token.setUserContext(delvieryContext);
				}
				catch (MqttException e)
				{
					Log.w(TAG, "sendJoinRoomMessage - MqttException - exception=" + e.getMessage(),e);
				}
			}
		};

		if(SEND_IN_QUEUE){
			mDispatchCommand.putCommand(command);
		}
		else{
			command.runner();
		}
	}

	//enter, exit, invite
	public void sendExitRoomMessage(Context context, String topic, String senderId, String message, OnActionListener listener)
	{
		// Builds the same type 4 frame as sendJoinRoomMessage; receivers tell the two apart only
		// by the noticeType inside message, which the caller writes.
		Command command = new Command(1)
		{
			@Override
			public void runner()
			{
				try
				{
					PayloadHeader header = new PayloadHeader();
					PayloadFrame  frame = header.contentType(0).msgType(4).
							senderId(senderId).publishMessage(message.getBytes()).encode();

					IMqttDeliveryToken token =  sendMessage(
							topic,
							frame.getEnCodeData(), listener);

					DeliveryContext delvieryContext = new DeliveryContext(topic, 4);
					token.setUserContext(delvieryContext);
				}
				catch (MqttException e)
				{
					Log.w(TAG, "sendExitRoomMessage - MqttException - exception=" + e.getMessage(),e);
				}
			}
		};

		if(SEND_IN_QUEUE){
			mDispatchCommand.putCommand(command);
		}
		else{
			command.runner();
		}
	}

	//enter, exit, invite
	public void sendInviteUserMessage(Context context, String topic, String message, OnActionListener listener)
	{
		// Invite frames use type 3 and set no sender id, so receivers take the names from the JSON
		// text alone.
		Command command = new Command(1)
		{
			@Override
			public void runner()
			{
				try
				{
					PayloadHeader header = new PayloadHeader();
					PayloadFrame  frame = header.contentType(0).msgType(3).
							publishMessage(message.getBytes()).encode();

					IMqttDeliveryToken token =  sendMessage(
							topic,
							frame.getEnCodeData(), listener);

					DeliveryContext delvieryContext = new DeliveryContext(topic, 3);
					token.setUserContext(delvieryContext);
				}
				catch (MqttException e)
				{
					Log.w(TAG, "sendInviteUserMessage - MqttException - exception=" + e.getMessage(),e);
				}
			}
		};

		if(SEND_IN_QUEUE){
			mDispatchCommand.putCommand(command);
		}
		else{
			command.runner();
		}
	}

	/**
	 * Only buffers the IDs; the frame goes out at least two seconds after the last call, from the
	 * dispatch thread.
	 */
	public void sendChatReadMessage(String topic, String[] readMessageIds) throws MqttException
	{
		putReadPublish(topic, readMessageIds);
	}

	/**
	 * Queues a chat and reschedules delivery: a chat arriving less than 500 ms after the previous
	 * one, while fewer than 10 are queued, cancels the pending run and pushes it later, so a burst
	 * goes out as one array. Example: chats at t, t+200 and t+300 schedule runs at t+250, then
	 * t+700, then t+1050, and that last run delivers all three.
	 */
	private void putChatArrived(Chatt chatt, long putTime)
	{
		// Add to the queue
		mChattMessageQueue.add(chatt);

		boolean isOverHead = false;

		// Another message arrived within 0.5 seconds and the queue holds fewer than 10 messages
		if ((putTime - mTimeChattArrived < 500) && mChattMessageQueue.size() < 10)
		{
			// Remove the waiting callback
			mHandler.removeCallbacks(mRunnableChattArrived);

			isOverHead = true;

			if (Log.DEBUG) Log.d(TAG, "putChatArrived - pedding time="+ (putTime - mTimeChattArrived));
		}

		mTimeChattArrived = putTime;
		// The count grows by one per merged chat and falls back to 1 when the gap is 500 ms or
		// more or the queue has reached 10; in those cases the already pending run is left in
		// place, so the queue still drains on time.
		mDispatchCount = isOverHead ? ++mDispatchCount : 1;

		if (Log.DEBUG) Log.d(TAG, "putChatArrived - isOverHead=" + isOverHead + ", mDispathCount=" + mDispatchCount + ", QueueSize=" + mChattMessageQueue.size());

		// For a burst that starts from an empty queue the delay stays at most 9 × 250 = 2250 ms
		// after its last chat.
		mHandler.postDelayed(mRunnableChattArrived, mDispatchCount * 250);
	}

	/**
	 * Merges read counts into mReadArrivedMap and restarts the one-second timer, so listeners get
	 * one call per topic once reads have paused for a second; counts are keyed by message id, so
	 * the latest count per message wins.
	 */
	private void putReadArrived(String topic, ArrayList<ChattReadCount> readCounts)
	{
		// Cancel the pending callback
		mHandler.removeCallbacks(mRunnableReadArrived);

		if(mReadArrivedMap.containsKey(topic))
		{
			HashMap<String,ChattReadCount> maps = mReadArrivedMap.get(topic);

			for(ChattReadCount read : readCounts){
				maps.put(read.mMessageId,read);
			}
		}
		else
		{
			HashMap<String,ChattReadCount> maps = new HashMap<String,ChattReadCount>();

			for(ChattReadCount read : readCounts){
				maps.put(read.mMessageId,read);
			}

			mReadArrivedMap.put(topic, maps);
		}

		mHandler.postDelayed(mRunnableReadArrived, 1000);
	}

	/**
	 * Merges read message IDs per topic without duplicates and restarts the two-second timer; e.g.
	 * calls with [a, b] then [b, c] on one topic within two seconds leave [a, b, c] and send one
	 * frame.
	 */
	private void putReadPublish(String topic, String[] readMessageIds)
	{
		if (Log.DEBUG)
		{
			for(String messageId : readMessageIds){
				Log.w(TAG,"putReadPublish - topic=" + topic + ", messageId="+ messageId);
			}
		}

		// Cancel the pending callback
		mHandler.removeCallbacks(mRunnableReadPublish);

		if(mReadPublishMap.containsKey(topic))
		{
			ArrayList<String> messageIds = mReadPublishMap.get(topic);

			for(String messageId : readMessageIds){
				if(! messageIds.contains(messageId)){
					messageIds.add(messageId);
				}
			}
		}
		else
		{
			ArrayList<String> messageIds = new ArrayList<String>();

			for(String messageId : readMessageIds){
				// The contains check also drops duplicates inside a single call's array.
				if(! messageIds.contains(messageId)){
					messageIds.add(messageId);
				}
			}

			mReadPublishMap.put(topic, messageIds);
		}

		mHandler.postDelayed(mRunnableReadPublish, 2000);
	}

	public class MQTTNCallbackHandler implements MqttCallback
	{
		/**
		 * Shadows the outer mContext; init and connect pass the application context here.
		 */
		private Context mContext = null;

		/**
		 * View-state singletons that decide between refreshing a visible screen, telling listeners
		 * and posting a system notification.
		 */
		private ChattRoomState mChattRoomState = ChattRoomState.getInstance();
		private ShowViewState mShowViewState = ShowViewState.getInstance();
		private TTTalkDataSet mTTTalkDataSet = TTTalkDataSet.getInstance();

		public MQTTNCallbackHandler(Context context)
		{
			mContext = context;
		}

		/**
		 * True only when an active network exists and reports itself available.
		 */
		private boolean isNetworkAvailable()
		{
			ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable());
		}

		/**
		 * Splits a query string on '&' and each pair on '=', keeping the text between the first
		 * and second '=' as the value; e.g. "title=Hi&service_type=10" gives {title=Hi,
		 * service_type=10}. The -1 limit keeps "a=" as an empty value, a later duplicate key
		 * overwrites an earlier one, and a pair without '=' throws ArrayIndexOutOfBoundsException
		 * into messageArrived's catch.
		 */
		private HashMap<String, String> getQueryParams(String url)
		{
			String[] s1 = url.split("&");
			HashMap<String, String> mapRequestParams = new HashMap<String, String>();

			for (String str: s1)
			{
				String param = str.split("=", -1)[0];
				String value = str.split("=", -1)[1];

				mapRequestParams.put(param, value);
			}
			return mapRequestParams;
		}

		@Override
		public void connectionLost(Throwable cause)
		{
			if (Log.DEBUG) Log.w(TAG, "connectionLost - lost connection");

			try
			{
				// The watchdog is enabled only when the device reports an available network;
				// otherwise a lost connection starts nothing here.
				if (isNetworkAvailable())
				{
					// Internet available when
					MQTTNServiceWatcher.setWatchDogEnable(mContext);
				}
			}
			catch (Exception e)
			{
				Log.w(TAG, "connectionLost - Exception", e);
			}
		}

		/**
		 * Runs on the MQTT library's thread and only queues a Command, so decoding, database
		 * writes and notifications happen on the dispatch thread and the library thread returns at
		 * once.
		 */
		@Override
		public void messageArrived(final String topic, final MqttMessage message) throws Exception
		{
			if (Log.DEBUG) Log.d(TAG, "messageArrived - arrived message, topic=" + topic + ", message=" + message.toString());

			Command command = new Command(0)
			{
				@Override
				public void runner()
				{
					try
					{
						PayloadFrame payloadFrame = new PayloadFrame();
						payloadFrame.setPayload(message.getPayload());

						PayloadHeader payloadHeader = new PayloadHeader();
						// decode is given the frame, and everything below reads the decoded fields
						// from that frame.
						payloadHeader.decode(payloadFrame);

						// If the first byte is 7, force the multi packet type
						if (message.getPayload()[0] == 7)
						{
							payloadFrame.msgType(7);
						}

						Log.d(TAG, "payloadFrame.msgType()" + payloadFrame.msgType());

						// Each case handles one frame type; a type not listed leaves the switch
						// and the message is dropped with nothing stored.
						switch (payloadFrame.msgType())
						{
							// A single chat: either the broker's echo of this user's own message,
							// which only updates the stored row, or a new chat, which is stored,
							// queued for listeners and perhaps notified.
							case 2:
							{
								String title = payloadFrame.getDeCodeNotiTitle();
								String content = payloadFrame.getDeCodeMsg();
								String senderId = payloadFrame.getDeCodeSenderId();
								String messageId = payloadFrame.getDeCodeMsgId();
								long   timeStamp = payloadFrame.getDeCodeTime();
								int contentType = payloadFrame.contentType();

								if (Log.DEBUG) Log.d(TAG, "messageArrived - [chatt] topic=" + topic + ", sender=" + senderId + ", title=" + title + ", content= " + content + ", messageId=" + messageId + ", timeStamp=" + timeStamp);

								// An own message that already exists locally is the broker's echo of it
								if(mTTTalkDataSet.isExistMessageId(messageId) && ( senderId.equals(TTTalkApplication.getUserId_2())) )
								{
									// Synchronize the message state and time with the echoed message
									ContentValues values = new ContentValues();
									values.put("msg_time", timeStamp);
									values.put("msg_state", 1);

									Uri chattUri = Chatt.withAppendedMessageId(messageId);

									// Database Update
									mContext.getContentResolver().update(chattUri, values, null, null);

									// Echoes are reported to listeners directly rather than
									// through the burst queue.
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											synchronized(mMessageEventList)
											{
												for(OnMessageListener listener : mMessageEventList)
												{
													listener.OnChatMessageEchoed(topic, contentType, messageId, timeStamp);
												}
											}
										}
									});


									// break leaves the switch, so an echo is never saved a second
									// time or notified.
									break;
								}

								// Store the message; own messages are marked as read
								Chatt chatt = Chatt.newInstance(contentType);
								chatt.mTopic   = topic;
								chatt.mContentType = contentType;
								chatt.mMessageType = 2;
								chatt.mMessageId = messageId;
								chatt.mSenderId = senderId;
								chatt.mTimeStamp = timeStamp;
								// Arrived chats are stored with msg_state 1, the same value
								// deliveryComplete writes once a sent chat is delivered.
								chatt.mMessageState = 1;

								if (senderId.equals(TTTalkApplication.getUserId_2()))
								{
									chatt.mIsReadMessage = true;
								}
								else
								{
									chatt.mIsReadMessage = false;
								}

								chatt.setContent(content);

								// Store in local DB
								chatt.save(mContext);

								// User name and image are set after save has run, so save did not
								// see them; they ride along on this object to the listeners.
								User user = mTTTalkDataSet.getUser(senderId);

								if (user != null)
								{
									chatt.mUserName = user.mUserName;
									chatt.mImageUrl = user.mImageUrl;
								}

								// Summary taken before queueing; it feeds the notification text
								// below.
								final String message = chatt.toSummary();

								// Messages queue
								putChatArrived(chatt, System.currentTimeMillis());

								// Added for the Group ID and Group Name
								String groupName = "";
								String groupId = null;

								// The group ID is the second path segment of the topic
								Uri uri = Uri.parse(topic);
								List<String> parts = uri.getPathSegments();

								// Exactly two path segments are needed, e.g. topic "room/17" gives
								// groupId "17"; any other shape leaves groupId null and groupName
								// empty.
								if (parts.size() == 2)
								{
									groupId = parts.get(1);

									if (! TextUtils.isEmpty(groupId))
									{
										// Integer.valueOf throws for a non-numeric segment; the
										// outer catch then ends the command after the chat is
										// saved and queued but before any notification.
										Group group = mTTTalkDataSet.getGroup(Integer.valueOf(groupId));

										if (group == null)
										{
											// Unknown group, synchronize data
											SyncDataController syncController = SyncDataController.getInstance(mContext);
											// A group not yet known starts a sync; the
											// notification below then falls back to the frame
											// title or the sender's name.
											syncController.doSyncData();
										}
										else
										{
											groupName = group.name;
										}
									}
								}

								// Notify only for messages of other users when the chat room is not active or the screen is off
								if (! senderId.equals(TTTalkApplication.getUserId_2()) && (! mChattRoomState.isRoomActive(topic) || ! Util.isAppScreenOn(mContext)))
								{
									if (Log.DEBUG) Log.d(TAG, "messageArrived - [Chatt] Notification, topic: " + topic);

									// Maximum length of the message shown in the notification
									final int SUMMARY_MAX_LENGTH = 40;

									String notificationMessage = message;

									// Example: a 50-character summary becomes its first 40
									// characters plus ".."; 40 or fewer are shown whole.
									if (message.length() > SUMMARY_MAX_LENGTH) notificationMessage = message.substring(0,SUMMARY_MAX_LENGTH) + "..";

									// Title order: the frame's title, then the group name, then
									// the sender's user name; if all are empty the title stays as
									// decoded.
									if (TextUtils.isEmpty(title))
									{
										if (TextUtils.isEmpty(groupName))
										{
											// Use the sender's user name as title
											User selectUser = mTTTalkDataSet.getUser(senderId);

											if ((selectUser != null) && (! TextUtils.isEmpty(selectUser.mUserName)))
											{
												title = selectUser.mUserName;
											}
										}
										else
										{
											title = groupName;
										}
									}

									// Notifications display
									NotificationController notifyController = NotificationController.getInstance(mContext);
									notifyController.putChatNotification(topic, groupId, title, notificationMessage, timeStamp);
								}

								break;
							}

							// Enter and exit notices from other users; frames sent by this user
							// are ignored, so a sender never stores its own notice.
							case 4:
							{
								int contentType = payloadFrame.contentType();
								String senderId = payloadFrame.getDeCodeSenderId();
								String messageDecoded = payloadFrame.getDeCodeMsg();
								long timeStamp = payloadFrame.getDeCodeTime();

								if (senderId.equals(TTTalkApplication.getUserId_2())){
									// Not in the case of your own message
									break;
								}

								try
								{
									// Malformed JSON or a missing key throws JSONException, caught
									// below, before anything is stored.
									JSONObject obj = new JSONObject(messageDecoded);

									switch (obj.getInt(JSON_KEY_MSGTYPE))
									{
										case JSON_ENTER_ROOM: // enter
										{
											String senderRealName = obj.getString(JSON_KEY_SENDER_REALNAME);

											// newInstance is given 1 while mContentType takes the
											// frame's value; listeners also get the frame's value.
											Chatt chatt = Chatt.newInstance(1);
											chatt.mTopic = topic;
											chatt.mContentType = contentType;
											chatt.mMessageType = 4;
											chatt.mSenderId = senderId;
											chatt.mTimeStamp = timeStamp;
											chatt.mMessageState = 1;
											chatt.mIsReadMessage = true;

											// The notice text is a string resource with the
											// sender's real name filled in.
											String content = String.format(mContext.getResources().getString(R.string.chatt_enter_room), senderRealName);
											chatt.setContent(content);
											chatt.save(mContext);

											User user = mTTTalkDataSet.getUser(senderId);

											if (user != null)
											{
												chatt.mUserName = user.mUserName;
												chatt.mImageUrl = user.mImageUrl;
											}

											// Join notices are reported at once, not through the
											// chat burst queue.
											mHandler.post(new Runnable()
											{
												@Override
												public void run()
												{
													synchronized(mMessageEventList)
													{
														for(OnMessageListener listener : mMessageEventList)
														{
															listener.OnNoticeJoinRoomArrived(topic, contentType, messageDecoded, timeStamp, senderId, senderRealName);
														}
													}
												}
											});
											break;
										}
										case JSON_EXIT_ROOM: // exit
										{
											String senderRealName = obj.getString(JSON_KEY_SENDER_REALNAME);
											// chat_room_type must be present in exit notices; a
											// missing key throws before anything is stored.
											int chattRoomType = obj.getInt(JSON_KEY_CHATT_ROOM_TYPE);

											// Only room types 30 and 20 are handled
											if (chattRoomType == ApiGetChattRoomList.CHATT_TYPE_PRIVATE_MORE
											 || chattRoomType == ApiGetChattRoomList.CHATT_TYPE_PRIVATE_ONE)
											{
												// Only room type 30 stores a leaving message
												if (chattRoomType == ApiGetChattRoomList.CHATT_TYPE_PRIVATE_MORE)
												{
													// Generate a leaving message
													Chatt chatt = Chatt.newInstance(1);
													chatt.mTopic = topic;
													chatt.mContentType = 1;
													chatt.mMessageType = 4;
													chatt.mSenderId = senderId;
													chatt.mTimeStamp = timeStamp;
													chatt.mMessageState = 1;
													chatt.mIsReadMessage = true;

													String content = String.format(mContext.getResources().getString(R.string.chatt_exit_room), senderRealName);
													chatt.setContent(content);
													chatt.save(mContext);

													User user = mTTTalkDataSet.getUser(senderId);
													if (user != null)
													{
														chatt.mUserName = user.mUserName;
														chatt.mImageUrl = user.mImageUrl;
													}
												}

												// Listeners hear of the exit for both room types,
												// even where no row was stored.
												mHandler.post(new Runnable()
												{
													@Override
													public void run()
													{
														synchronized(mMessageEventList)
														{
															for(OnMessageListener listener : mMessageEventList)
															{
																listener.OnNoticeExitRoomArrived(topic, contentType, messageDecoded, timeStamp, senderId, senderRealName);
															}
														}
													}
												});
											}
											break;
										}
									}
								}
								catch (Exception e)
								{
									Log.w(TAG, "messageArrived - [notice none sender] Exception", e);
								}
								break;
							}

							// Invite notice: builds the invited names as a comma list, stores a
							// notice row and tells listeners; unlike case 4, no sender id is read
							// and this user's own invites are not filtered.
							case 3: // invite
							{
								int contentType = payloadFrame.contentType();
								String messageDecoded = payloadFrame.getDeCodeMsg();
								long timeStamp = payloadFrame.getDeCodeTime();

								try
								{
									JSONObject obj = new JSONObject(messageDecoded);

									switch (obj.getInt(JSON_KEY_MSGTYPE))
									{
										case JSON_INVITE_ROOM: // invite
										{
											JSONArray array = new JSONArray(obj.getString(JSON_KEY_INVITE_USER));

											String inviteUserRealName = "";
											// Example: ["x", "y"] gives "x, y"; an empty array
											// gives an empty string.
											for (int i = 0; i < array.length(); i++)
											{
												if (i == 0){
													inviteUserRealName += array.get(i).toString();
												}
												else{
													inviteUserRealName += ", " + array.get(i).toString();
												}
											}

											if (Log.DEBUG) Log.d(TAG, "messageArrived - [notice] topic="+ topic + ", invite UserRealName=" + inviteUserRealName);

											String senderRealName = obj.getString(JSON_KEY_SENDER_REALNAME);
											String content = String.format(mContext.getResources().getString(R.string.chatt_invite_room), senderRealName, inviteUserRealName);

											// No sender id is set on this row.
											Chatt chatt = Chatt.newInstance(contentType);
											chatt.mTopic = topic;
											chatt.mContentType = contentType;
											chatt.mMessageType = 3;
											chatt.mTimeStamp = timeStamp;
											chatt.mMessageState = 1;
											chatt.mIsReadMessage = true;
											chatt.setContent(content);

											chatt.save(mContext);

											final String realUserNameInvite = inviteUserRealName;

											mHandler.post(new Runnable()
											{
												@Override
												public void run()
												{
													synchronized(mMessageEventList)
													{
														for(OnMessageListener listener : mMessageEventList)
														{
															listener.OnNoticeInviteRoomArrived(topic, contentType, senderRealName, realUserNameInvite, timeStamp);
														}
													}
												}
											});

											break;
										}
									}
								}
								catch (Exception e)
								{
									Log.w(TAG, "messageArrived - [notice] Exception", e);
								}
								break;
							}
							// Read receipt: records each newly read message as a Reader row for
							// the sender, then refreshes the count column of those chats and
							// queues the counts for listeners.
							case 5:
							{
								if (Log.DEBUG) Log.d(TAG, "messageArrived - topic=" + topic + ", [read message | sender]==: "+ payloadFrame.getDeCodeSenderId());

								String senderId = payloadFrame.getDeCodeSenderId();
								ArrayList<String> messageIds = payloadFrame.toArrayDeCodeMsgIds();
								ContentResolver resolver = mContext.getContentResolver();

								ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

								// Drop the message IDs already read by this sender
								messageIds.removeAll(mTTTalkDataSet.getReadMessageIds(topic, senderId));

								// Check the ID that is created in local db
								ArrayList<String> localMessageIds = mTTTalkDataSet.existReadMessageIds(topic, senderId, messageIds);

								// Example: IDs [m1, m2, m3], where m1 is already read by this
								// sender and m2 is in localMessageIds, leave a single insert, for
								// m3.
								for (String messageId : messageIds)
								{
									if(! localMessageIds.contains(messageId))
									{
										Reader insertReader = new Reader();
										insertReader.mTopic = topic;
										insertReader.mMessageId = messageId;
										insertReader.mReaderId = senderId;

										if (Log.DEBUG) Log.d(TAG, "messageArrived - messageId="+ messageId + ", sender="+ senderId);

										operations.add(ContentProviderOperation.newInsert(Reader.CONTENT_URI).withValues(insertReader.toContentValues()).build());
									}
								}

								// When every ID was already known nothing is written and listeners
								// are not told.
								if (operations.isEmpty() == false)
								{
									// Add reader
									resolver.applyBatch("com.lorsatix.newcllay.sql.provider", operations);

									ArrayList<ContentProviderOperation> updateOperations = new ArrayList<ContentProviderOperation>();

									// Update record reader counts
									ArrayList<ChattReadCount> messageReadCounts = mTTTalkDataSet.getChattReadCounts(messageIds);

									// Counts are read after the insert batch is applied, for all
									// IDs left after the first filter, including any skipped by
									// the local check.
									for(ChattReadCount chattRead : messageReadCounts)
									{
										ContentValues values = new ContentValues();
										values.put("count", chattRead.mReadCount);

										// Each chat row's count column is set to the freshly read
										// count.
										updateOperations.add(ContentProviderOperation.newUpdate(Chatt.withAppendedMessageId(chattRead.mMessageId)).withValues(values).build());
									}

									if (updateOperations.isEmpty() == false){
										resolver.applyBatch("com.lorsatix.newcllay.sql.provider", updateOperations);
									}

									// Queue the read counts for delayed delivery to the listeners
									putReadArrived(topic, messageReadCounts);
								}
							}
							break;
							// Deletes cached files and every chat row older than the given time;
							// e.g. timeStamp 1000 removes rows with msg_time 999 and keeps those
							// at 1000, then tells listeners.
							case 8:
							{
								final long timeStamp = payloadFrame.getDeCodeTime();

								if (Log.DEBUG) Log.d(TAG, "PayloadMessage.MSG_DELETE decoding timeStamp :" + timeStamp);

								mTTTalkDataSet.deleteChattAllCacheFile(timeStamp);

								// Chat deleted
								mContext.getContentResolver().delete(Chatt.CONTENT_URI, "msg_time < ?", new String[]{String.valueOf(timeStamp)});

								// Notify the listeners that chats were deleted
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										synchronized(mMessageEventList)
										{
											for(OnMessageListener listener : mMessageEventList)
											{
												listener.OnChatMessageDelete(timeStamp);
											}
										}
									}
								});

								break;
							}
							// A single push: parses the subject's query, may start a group sync,
							// skips some of this user's own pushes, then either refreshes a
							// visible post list or post detail, or tells message listeners and
							// perhaps shows a notification.
							case 6:
							{
								if (Log.DEBUG) Log.d(TAG, "messageArrived - [push] == publish ==, topic=" + topic);

								// The text goes through HashTagUtil.getText and is used only as
								// the body passed to putNotification.
								String  pushMessage = HashTagUtil.getText(payloadFrame.getDeCodeMsg());
								String  urlSubject  = payloadFrame.getDeCodeSubJectURL();
								String  senderId    = payloadFrame.getDeCodeSenderId();
								long    timeStamp   = payloadFrame.getDeCodeTime();

								if (Log.DEBUG) Log.d(TAG, "messageArrived - [push] == pushMessage=" + pushMessage + ", subJectURL=" + urlSubject + ", senderId=" + senderId);

								String groupId = null;

								// The group ID is the second path segment of the topic
								Uri uri = Uri.parse(topic);
								List<String> parts = uri.getPathSegments();

								// Topics with fewer than two path segments end handling here;
								// unlike case 2, more than two are accepted and only the second is
								// used.
								if (parts.size() < 2)
								{
									break;
								}
								else
								{
									groupId = parts.get(1);
								}

								if (TextUtils.isEmpty(groupId) == false)
								{
									// The number check keeps Integer.valueOf from throwing, so a
									// non-numeric group segment skips only the sync.
									if (Util.isNumber(groupId))
									{
										Group group = mTTTalkDataSet.getGroup(Integer.valueOf(groupId));

										if (group == null)
										{
											// Unknown group, synchronize data
											SyncDataController syncController = SyncDataController.getInstance(mContext);
											syncController.doSyncData();
										}
									}

									// The subject is parsed without URL decoding, unlike case 7;
									// title and push_message must be present, as a missing one
									// makes replace throw and the outer catch drops the push.
									HashMap<String, String> mapRequestParams = getQueryParams(urlSubject);

									String title = mapRequestParams.get("title");
									title = title.replace("amp;", "&");

									String push_message = mapRequestParams.get("push_message");
									push_message = push_message.replace("amp;", "&");

									final String serviceType = mapRequestParams.get("service_type");
									final String postId = mapRequestParams.get("parent_id");
									final String replyId = mapRequestParams.get("child_id");

									if (Log.DEBUG) Log.d(TAG, "messageArrived - [push] ServiceType=" + serviceType + ", PostId=" + postId);

									// Own pushes are skipped unless the service type is empty or 40
									boolean skipSameUserMessage = !TextUtils.isEmpty(serviceType);

									// Examples: service type "10" from this user is skipped, while
									// "40" or an empty type from this user goes on.
									if ((!TextUtils.isEmpty(serviceType)) && serviceType.equals("40"))
									{
										skipSameUserMessage = false;
									}

									if (skipSameUserMessage && senderId.equals(TTTalkApplication.getUserId_2()))
									{
										break;
									}

									final String pushGroupId = groupId;
									// A non-empty child_id marks a reply, which decides whether
									// the post list or the post detail screen is checked below.
									final boolean isReplyComment = TextUtils.isEmpty(replyId) ? false : true;

									// Post list is visible: refresh it
									if (isReplyComment == false && mShowViewState.isPostListActive(serviceType, pushGroupId))
									{
										// Notify the push listeners
										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												synchronized(mPushEventList)
												{
													for(OnPushListener listener : mPushEventList)
													{
														listener.OnPushMessagePostArrived(serviceType, pushGroupId, postId);	
													}
												}
											}
										});

										// A visible screen is refreshed instead; the message
										// listeners and the system notification are skipped.
										break;
									}
									else if (isReplyComment && mShowViewState.isPostDetailActive(serviceType, pushGroupId, postId))
									{
										// Notify the push listeners
										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												synchronized(mPushEventList)
												{
													for(OnPushListener listener : mPushEventList)
													{
														listener.OnPushMessageReplyArrived(serviceType, pushGroupId, postId, replyId);
													}
												}
											}
										});
										
										break;
									}

									// Notify the message listeners
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											synchronized(mMessageEventList)
											{
												for(OnMessageListener listener : mMessageEventList)
												{
													listener.OnPushMessageArrived(serviceType, pushGroupId);
												}
											}
										}
									});

									// Message listeners are told first; the system notification is
									// added only when the main news list is not showing.
									boolean isNewsListActive = mShowViewState.isMainNewsListActive();
									if (isNewsListActive == false)
									{
										// Notifications display
										NotificationController notifyController = NotificationController.getInstance(mContext);
										notifyController.putNotification(pushGroupId, serviceType, title, push_message, postId, replyId, pushMessage, timeStamp);
									}
								}
								break;
							}
							// Batched packet: gathers inserts for chats, reader rows and notices
							// into one batch, applies it, rewrites read counts for the messages
							// named by receipts, and shows at most one notification per push
							// service type. Unlike the other cases, no message listener is called
							// here and putChatArrived is not used.
							case 7:
							{
								ArrayList<DecodeChatData> decodeChats = payloadFrame.getDecodeChats();
								ArrayList<DecodeReadMsgData> decodeReads = payloadFrame.getDecodeReads();
								ArrayList<DecodePushData> decodePushes = payloadFrame.getDecodePushes();
								ArrayList<DecodeNoticeNonSenderData> decodeNonSenderNotice = payloadFrame.getDecodeNonSenderNotice();
								ArrayList<DecodeNoticeData> decodeNotice = payloadFrame.getDecodeNotice();

								if(Log.DEBUG) Log.d(TAG, "PayloadMessage.MSG_MULTI_PACKET decoding complate");

								String mineSenderId = TTTalkApplication.getUserId_2();
								ContentResolver resolver = mContext.getContentResolver();
								ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

								for (DecodeChatData decodeChat : decodeChats)
								{
									Chatt chatt = Chatt.newInstance(decodeChat.getContentType());
									chatt.mTopic = topic;
									chatt.mContentType = decodeChat.getContentType();
									chatt.mMessageType = 2;
									chatt.mMessageId = decodeChat.getMsgId();
									chatt.mSenderId = decodeChat.getSenderId();
									chatt.mTimeStamp = decodeChat.getTimeStamp();
									chatt.mMessageState = 1;
									// All batched chats are stored unread, including ones sent by
									// this user.
									chatt.mIsReadMessage = false;
									chatt.setContent(decodeChat.getMsg());

									operations.add(ContentProviderOperation.newInsert(Chatt.CONTENT_URI)
											.withValues(chatt.toContentValues()).build());
								}

								// Message id to reader ids already added from this packet; it
								// stops the same reader being inserted twice when a packet repeats
								// a receipt.
								HashMap<String, ArrayList<String>> mapReaderIds = new HashMap<String, ArrayList<String>>();

								for (DecodeReadMsgData decodeRead : decodeReads)
								{
									String senderId = decodeRead.getSenderId();
									// The message IDs this sender is already stored as reading in
									// this topic, fetched once per receipt entry.
									ArrayList<String> readIds = mTTTalkDataSet.getReadMessageIds(topic, senderId);

									for (String messageId : decodeRead.getMessageIds())
									{
										ArrayList<String> readerIds = mapReaderIds.get(messageId);

										if (readerIds == null)
										{
											readerIds = new ArrayList<String>();
											mapReaderIds.put(messageId, readerIds);
										}

										// Example: sender s reads m1 twice in one packet and m1 is
										// not stored for s: only the first yields an insert. The
										// message id is keyed in mapReaderIds even when no insert
										// happens, so its count is still refreshed below.
										if (! readerIds.contains(senderId) && ! readIds.contains(messageId))
										{
											Reader insertReader = new Reader();
											insertReader.mTopic = topic;
											insertReader.mMessageId = messageId;
											insertReader.mReaderId = senderId;

											operations.add(ContentProviderOperation.newInsert(Reader.CONTENT_URI).withValues(insertReader.toContentValues()).build());

											readerIds.add(senderId);
										}
									}
								}

								for (DecodeNoticeNonSenderData decode : decodeNonSenderNotice)
								{
									String senderId = decode.getSenderId();

									// Enter and exit notices by this user are left out; noticeType
									// and senderName must be present, or JSONException ends the
									// whole command before the batch is applied, so none of the
									// packet's rows are written.
									if (mineSenderId.equals(senderId) == false)
									{
										JSONObject obj = new JSONObject(decode.getMessageDecoded());
										String senderRealName = obj.getString(JSON_KEY_SENDER_REALNAME);

										switch (obj.getInt(JSON_KEY_MSGTYPE))
										{
											case JSON_ENTER_ROOM: // enter
											{
												Chatt chatt = Chatt.newInstance(1);
												chatt.mTopic = topic;
												chatt.mContentType = 1;
												chatt.mMessageType = 4;
												chatt.mSenderId = senderId;
												chatt.mTimeStamp = decode.getTimeStamp();
												chatt.mMessageState = 1;
												chatt.mIsReadMessage = true;

												String content = String.format(mContext.getResources().getString(R.string.chatt_enter_room), senderRealName);
												chatt.setContent(content);

												operations.add(ContentProviderOperation.newInsert(Chatt.CONTENT_URI).withValues(chatt.toContentValues()).build());
												break;
											}
											case JSON_EXIT_ROOM: // exit
											{
												int chattRoomType = obj.getInt(JSON_KEY_CHATT_ROOM_TYPE);

												// Unlike case 4, both room types store an exit row
												// here.
												if (chattRoomType == ApiGetChattRoomList.CHATT_TYPE_PRIVATE_MORE
														|| chattRoomType == ApiGetChattRoomList.CHATT_TYPE_PRIVATE_ONE) {
													Chatt chatt = Chatt.newInstance(1);
													chatt.mTopic = topic;
													chatt.mContentType = 1;
													chatt.mMessageType = 4;
													chatt.mSenderId = senderId;
													chatt.mTimeStamp = decode.getTimeStamp();
													chatt.mMessageState = 1;
													chatt.mIsReadMessage = true;

													String content = String.format(mContext.getResources().getString(R.string.chatt_exit_room), senderRealName);
													chatt.setContent(content);

													operations.add(ContentProviderOperation.newInsert(Chatt.CONTENT_URI).withValues(chatt.toContentValues()).build());

												}
												break;
											}
										}
									}
								}

								// Invites are taken from every sender, with no own-user filter.
								for (DecodeNoticeData decode : decodeNotice)
								{
									JSONObject obj = new JSONObject(decode.getMessageDecoded());
									switch (obj.getInt(JSON_KEY_MSGTYPE))
									{
										case JSON_INVITE_ROOM: // invite
										{
											JSONArray array = new JSONArray(obj.getString(JSON_KEY_INVITE_USER));

											String inviteUserRealName = "";
											for (int i = 0; i < array.length(); i++)
											{
												if (i == 0){
													inviteUserRealName += array.get(i).toString();
												}
												else{
													inviteUserRealName += ", " + array.get(i).toString();
												}
											}

											String senderRealName = obj.getString(JSON_KEY_SENDER_REALNAME);
											String content = String.format(mContext.getResources().getString(R.string.chatt_invite_room), senderRealName, inviteUserRealName);

											Chatt chatt = Chatt.newInstance(1);
											chatt.mTopic = topic;
											// The content type comes from the outer frame, not
											// from the notice entry.
											chatt.mContentType = payloadFrame.contentType();
											chatt.mMessageType = 3;
											chatt.mTimeStamp = decode.getTimeStamp();
											chatt.mMessageState = 1;
											chatt.mIsReadMessage = true;
											chatt.setContent(content);

											operations.add(ContentProviderOperation.newInsert(Chatt.CONTENT_URI).withValues(chatt.toContentValues()).build());
											break;
										}
									}
								}

								if(operations.isEmpty() == false){
									// Chats, readers and notices go in one call, so the counts
									// read next see every reader row of this packet.
									resolver.applyBatch("com.lorsatix.newcllay.sql.provider", operations);
								}

								operations = new ArrayList<ContentProviderOperation>();

								ArrayList<String> messageIds = new ArrayList<String>();
								// Every message named by a receipt in this packet, whether or not
								// a new reader row was added for it.
								messageIds.addAll( mapReaderIds.keySet() );

								ArrayList<ChattReadCount> messageReadCounts = mTTTalkDataSet.getChattReadCounts(messageIds);

								for(ChattReadCount chattRead : messageReadCounts)
								{
									ArrayList<String> readerIds = mapReaderIds.get(chattRead.mMessageId);

									// The readers of this batch are already counted (inserted above)
									if (readerIds != null)
									{
										ContentValues values = new ContentValues();
										values.put("count", chattRead.mReadCount);

										operations.add(ContentProviderOperation.newUpdate(Chatt.withAppendedMessageId(chattRead.mMessageId)).withValues(values).build());
									}
								}

								if (operations.isEmpty() == false){
									resolver.applyBatch("com.lorsatix.newcllay.sql.provider", operations);
								}

								// Added for the Group ID
								String groupId = null;

								// The group ID is the second path segment of the topic
								Uri uri = Uri.parse(topic);
								List<String> parts = uri.getPathSegments();

								// The group segment is checked only after the database work, so a
								// topic with fewer than two segments still stores the packet and
								// only skips pushes.
								if (parts.size() < 2){
									break;
								}
								else{
									groupId = parts.get(1);
								}

								if (TextUtils.isEmpty(groupId) == false)
								{
									// Only the latest push of each service type is notified
									HashMap< String, HashMap<String, String> > mapPushs = new HashMap< String, HashMap<String, String> >();

									// Newest timestamp seen per service type: index 0 for "10", 1
									// for "20", 2 for "40"; other types are never notified.
									// Starting at 0 with a strict comparison, a push with
									// timestamp 0 or less is never chosen, and of equal timestamps
									// the first wins.
									long[] timeStamps = new long[3];

									for (DecodePushData decodePush : decodePushes)
									{
										// Here the subject is URL-decoded as UTF-8 before parsing;
										// the push body is stored under "message" so it travels
										// with the chosen parameters.
										HashMap<String, String> mapRequestParams = getQueryParams( URLDecoder.decode( decodePush.getUrlSubject(),"UTF-8" ) );

										// Message to place in mapRequestParams
										mapRequestParams.put("message", decodePush.getMessage());

										String pushServiceType = mapRequestParams.get("service_type");

										if ("10".equals(pushServiceType))
										{
											// Example: two "10" pushes at 5 and 9 leave the
											// parameters of the one at 9.
											if (timeStamps[0] < decodePush.getTimeStamp())
											{
												mapPushs.put(pushServiceType, mapRequestParams);
												timeStamps[0] = decodePush.getTimeStamp();
											}
										}
										else if ("20".equals(pushServiceType))
										{
											if (timeStamps[1] < decodePush.getTimeStamp())
											{
												mapPushs.put(pushServiceType, mapRequestParams);
												timeStamps[1] = decodePush.getTimeStamp();
											}
										}
										else if ("40".equals(pushServiceType))
										{
											if (timeStamps[2] < decodePush.getTimeStamp())
											{
												mapPushs.put(pushServiceType, mapRequestParams);
												timeStamps[2] = decodePush.getTimeStamp();
											}
										}
									}

									if (mapPushs.size() > 0)
									{
										for(HashMap<String, String> mapRequestParams : mapPushs.values())
										{
											String title = mapRequestParams.get("title");
											title = title.replace("amp;", "&");

											String pushMessage = mapRequestParams.get("push_message");
											pushMessage = pushMessage.replace("amp;", "&");

											String serviceType = mapRequestParams.get("service_type");
											String parentId = mapRequestParams.get("parent_id");
											String childId = mapRequestParams.get("child_id");
											String message = mapRequestParams.get("message");
											message = message.replace("amp;", "&");

											// Notifications display
											NotificationController notifyController = NotificationController.getInstance(mContext);
											// The notification uses the current time, not the
											// push's own timestamp; title, push_message and
											// message must be present or replace throws.
											notifyController.putNotification(groupId, serviceType, title, pushMessage, parentId, childId, message, System.currentTimeMillis());
										}
									}
								}
								break;
							}
						}
					}
					catch (SQLiteException e)
					{
						// Either catch ends the command; work done before the failure, such as a
						// saved chat or an applied batch, stays.
						Log.w(TAG, "messageArrived - SQLiteException", e);
					}
					catch (Exception e)
					{
						Log.w(TAG, "messageArrived - Exception", e);
					}
				}
			};

			if(SEND_IN_QUEUE){
				mDispatchCommand.putCommand(command);
			}
			else{
				command.runner();
			}
		}

		/**
		 * Called by the MQTT library once a published message is acknowledged; only queues a
		 * Command, which reads back the DeliveryContext set at send time.
		 */
		@Override
		public void deliveryComplete(final IMqttDeliveryToken token)
		{
			if (Log.DEBUG) Log.d(TAG, "deliveryComplete - delivery complete, token=" + token.toString());

			Command command = new Command(2)
			{
				@Override
				public void runner()
				{
					DeliveryContext deliveryContext = (DeliveryContext)token.getUserContext();

					if(deliveryContext == null)
					{
						Log.w(TAG, "deliveryComplete - delivery complete, DeliveryContext is NULL");
					}
					else
					{
						final String topic = deliveryContext.mTopic;
						final String messageId = deliveryContext.mMessageId;
						final int messageType = deliveryContext.mMessageType;

						// Only chats and read receipts carry a message id, so notices (types 3 and
						// 4) end here.
						if(! TextUtils.isEmpty(messageId))
						{
							switch (messageType)
							{
								case 2 :
								{
									try
									{
										ContentValues values = new ContentValues();
										// msg_state 1 is also what arrived chats and echoes are
										// stored with.
										values.put("msg_state", 1);

										Uri chattUri = Chatt.withAppendedMessageId(messageId);

										// Update local DB chat message transmission completion
										mContext.getContentResolver().update(chattUri, values, null, null);

										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												synchronized(mMessageEventList)
												{
													for(OnMessageListener listener : mMessageEventList)
													{
														listener.OnDeliveryComplete(topic, messageType, messageId);
													}
												}
											}
										});
									}
									catch (Exception e)
									{
										Log.w(TAG, "deliveryComplete - Exception=" + e.getMessage(),e);
									}
									break;
								}
								case 5 :
								{
									try
									{
										ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

										ContentValues values = new ContentValues();
										values.put("msg_read", 1);

										// Splits the combined IDs back apart, e.g. "a1 b2" gives
										// [a1, b2]; one update per ID sets msg_read on its row.
										final String[] readMessageIds = messageId.split(" ");

										for (String readMessageId : readMessageIds){
											operations.add(ContentProviderOperation.newUpdate(Chatt.withAppendedMessageId(readMessageId))
													.withValues(values).build());
										}

										if(!operations.isEmpty()){
											mContext.getContentResolver().applyBatch("com.lorsatix.newcllay.sql.provider", operations);
										}

										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												synchronized(mMessageEventList)
												{
													for(OnMessageListener listener : mMessageEventList)
													{
														listener.OnReadMessageComplete(topic, messageType, readMessageIds);
													}
												}
											}
										});
									}
									catch (Exception e)
									{
										Log.w(TAG, "deliveryComplete - Exception=" + e.getMessage(),e);	
									}
									break;
								}
							}
						}
					}
				}
			};

			if(SEND_IN_QUEUE){
				mDispatchCommand.putCommand(command);
			}
			else{
				command.runner();
			}
		}
	}

	private static class DeliveryContext
	{
		/**
		 * Carried as the publish token's user context from the send to deliveryComplete; all
		 * fields are final.
		 */
		public final String mTopic;
		/**
		 * For read receipts this holds every read ID of the frame joined by spaces; null for
		 * notices.
		 */
		public final String mMessageId;
		public final int    mMessageType;

		/**
		 * Used by notices, which have no message id.
		 */
		public DeliveryContext(String topic, int messageType){
			this(topic, messageType, null);
		}

		public DeliveryContext(String topic, int messageType, String messageId)
		{
			mTopic = topic;
			mMessageId = messageId;
			mMessageType = messageType;
		}

		/**
		 * The message id is appended only when present, e.g. "MessageType=2,mMessageId=x".
		 */
		@Override
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("MessageType=" + mMessageType);

			if(mMessageId != null)
			{
				buffer.append(",");
				buffer.append( "mMessageId=" + mMessageId);
			}

			return buffer.toString();
		}
	}

	public void setOnActionListener(OnActionListener listener){
		mOnActionListener = listener;
	}

	/**
	 * Listeners live in an ArrayList guarded by its own lock; adding the same listener twice makes
	 * it called twice.
	 */
	public void addMessageListener(OnMessageListener listener)
	{
		synchronized(mMessageEventList)
		{
			mMessageEventList.add(listener);
		}
	}

	public void removeMessageListener(OnMessageListener listener)
	{
		synchronized(mMessageEventList)
		{
			mMessageEventList.remove(listener);
		}
	}

	public void clearAllMessageListener()
	{
		synchronized(mMessageEventList)
		{
			mMessageEventList.clear();
		}
	}

	/**
	 * All methods are called on the handler thread while the listener list is locked.
	 */
	public static interface OnMessageListener
	{
		/**
		 * Gets a burst of arrived chats in the order they were queued.
		 */
		public void OnChatMessagesArrived(Chatt[] chatt);
		public void OnChatMessageDelete(long timeStamp);
		public void OnNoticeInviteRoomArrived(String topic, int contentType, String senderRealName, String inviteUserRealName, long timeStamp);
		public void OnNoticeJoinRoomArrived(String topic, int contentType, String messageDecoded, long timeStamp, String senderId, String senderRealName);
		public void OnNoticeExitRoomArrived(String topic, int contentType, String messageDecoded, long timeStamp, String senderId, String senderRealName);
		/**
		 * readers holds read counts per message, merged over the last second.
		 */
		public void OnReadMessageArrived(String topic, ArrayList<ChattReadCount> readers);
		public void OnPushMessageArrived(String serviceType, String groupId);
		public void OnChatMessageEchoed(String topic, int contentType, String messageId, long timeStamp);
		public void OnDeliveryComplete(String topic, int messageType, String messageId);	// message type 2
		public void OnReadMessageComplete(String topic, int messageType, String[] readMessageIds);	// message type 5
	}

	/**
	 * Declared after the runnables that use it; they read it only when run, after construction has
	 * finished, so the order of field initialisers does not matter.
	 */
	private ArrayList<OnMessageListener> mMessageEventList = new ArrayList<OnMessageListener>();

	public void addPushListener(OnPushListener listener)
	{
		synchronized(mPushEventList)
		{
			mPushEventList.add(listener);
		}
	}

	public void removePushListener(OnPushListener listener)
	{
		synchronized(mPushEventList)
		{
			mPushEventList.remove(listener);
		}
	}

	public void clearAllPushListener()
	{
		synchronized(mPushEventList)
		{
			mPushEventList.clear();
		}
	}

	/**
	 * Called on the handler thread, under the push list's lock, only when the matching post list
	 * or post detail is visible.
	 */
	public static interface OnPushListener
	{
		public void OnPushMessagePostArrived(String serviceType, String groupId, String postId);
		public void OnPushMessageReplyArrived(String serviceType, String groupId, String postId, String replyId);
	}

	/**
	 * A separate list and lock from the message listeners, so push and message callbacks do not
	 * block each other's registration.
	 */
	private ArrayList<OnPushListener> mPushEventList = new ArrayList<OnPushListener>();
}

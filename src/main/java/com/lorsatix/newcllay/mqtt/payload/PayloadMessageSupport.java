/*
 * Holds the shared protocol vocabulary: PayloadMessage lists the delimiter bytes, content-type
 * codes and message-type codes, Message is the decode and encode contract, and HeaderBase stores
 * the fields and packs message type and content type into one header byte. PayloadHeader extends
 * HeaderBase and implements Message.
 */
package com.lorsatix.newcllay.mqtt.payload;

import java.net.ProtocolException;

public class PayloadMessageSupport {

	public static interface PayloadMessage {

		/**
		 * HEADER_START opens a single packet, HEADER_STR separates a chat message id from its
		 * title, and HEADER_END precedes a message body or closes a read receipt.
		 */
		public static final byte HEADER_START = 2;
		public static final byte HEADER_END = 3;
		public static final byte HEADER_STR = 4;
		public static final byte HEADER_MULTI_PACKET = 7;

		public static final int CONTENT_TEXT = 1;
		public static final int CONTENT_IMAGE = 2;
		public static final int CONTENT_VIDEO = 3;
		public static final int CONTENT_FILE = 4;

		/**
		 * Message types live in the header's high nibble, so each must fit in 0-15;
		 * MSG_MULTI_PACKET is compared against the first payload byte instead.
		 */
		public static final int MSG_CHAR = 2;
		public static final int MSG_NOTICE = 3;
		public static final int MSG_NOTICE_NON_SENDER = 4;
		public static final int MSG_READMSG = 5;
		public static final int MSG_PUSH = 6;
		public static final int MSG_MULTI_PACKET = 7;
		public static final int MSG_DELETE = 8;
	}

	public static interface Message {

		PayloadHeader decode(PayloadFrame frame) throws ProtocolException;

		PayloadFrame encode();
	}

	public static class HeaderBase {
		/**
		 * High four bits are the message type, low four bits the content type; e.g. 0x21 is
		 * MSG_CHAR with CONTENT_TEXT.
		 */
		protected byte header;

		protected byte[] receivedTime;
		protected String senderId;
		protected byte[] guestId;
		protected byte[] publishMessage;
		protected String readMsgId;
		protected byte[] timeStamp;
		protected String msgId;
		protected String notiTitle;
		protected byte[] chattRoomType;

		protected byte header() {
			return header;
		}

		protected HeaderBase header(byte header) {
			this.header = header;
			return this;
		}

		/**
		 * The byte is sign-extended before masking, but the mask keeps only bits 4-7, so a header
		 * of 0x81 (-127) still yields 8.
		 */
		protected byte msgType() {
			return (byte) ((this.header & 0xF0) >> 4);
		}

		/**
		 * Clears the high nibble, keeps the content type, then ORs in the low four bits of type; a
		 * type of 18 stores 2. The compound assignments narrow back to byte implicitly.
		 */
		protected HeaderBase msgType(int type) {
			this.header &= 0x0F;
			this.header |= (type << 4) & (0xF0);
			return this;
		}

		protected byte contentType() {
			return (byte) (this.header & 0x0F);
		}

		/**
		 * Mirrors msgType(int): the message-type nibble is kept and only the low four bits of type
		 * are stored.
		 */
		protected HeaderBase contentType(int type) {
			this.header &= 0xF0;
			this.header |= (type & 0x0F);
			return this;
		}

		public byte[] receivedTime() {
			return receivedTime;
		}

		public HeaderBase receivedTime(byte[] receivedTime) {
			this.receivedTime = receivedTime;
			return this;
		}

		public String senderId() {
			return senderId;
		}

		public HeaderBase senderId(String senderId) {
			this.senderId = senderId;
			return this;
		}

		public byte[] guestId() {
			return guestId;
		}

		public HeaderBase guestId(byte[] guestId) {
			this.guestId = guestId;
			return this;
		}

		public byte[] publishMessage() {
			return publishMessage;
		}

		public HeaderBase publishMessage(final byte[] publishMessage) {
			this.publishMessage = publishMessage;
			return this;
		}

		public String readMsgId() {
			return readMsgId;
		}

		public HeaderBase readMsgId(String readMsgId) {
			this.readMsgId = readMsgId;
			return this;
		}

		public byte[] timeStamp() {
			return timeStamp;
		}

		public HeaderBase timeStamp(byte[] timeStamp) {
			this.timeStamp = timeStamp;
			return this;
		}

		public String msgId() {
			return msgId;
		}

		public HeaderBase msgId(String msgId) {
			this.msgId = msgId;
			return this;
		}

		public String notiTitle() {
			return notiTitle;
		}

		public HeaderBase notiTitle(String notiTitle) {
			this.notiTitle = notiTitle;
			return this;
		}
		public byte[] chattRoomType() {
			return chattRoomType;
		}

		public HeaderBase chattRoomType(byte[] chattRoomType) {
			this.chattRoomType = chattRoomType;
			return this;
		}

	}

}

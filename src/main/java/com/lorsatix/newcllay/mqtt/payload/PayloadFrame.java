package com.lorsatix.newcllay.mqtt.payload;

import com.lorsatix.newcllay.mqtt.payload.data.DecodeChatData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeNoticeData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeNoticeNonSenderData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodePushData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeReadMsgData;

import java.util.ArrayList;

/**
 * Holds one MQTT message: the header fields come from HeaderBase, and the raw bytes are stored
 * alongside the values decoded from them.
 */
public class  PayloadFrame extends PayloadMessageSupport.HeaderBase {
	/** 원본 전문 */
	private byte[] payload = null;

	/** SDK 에서 사용되는 전문 */
	private byte[] enCodeData = null;

	/** 채팅 전문에서 추출한 메시지 */
	private String deCodeMsg = null;

	/** 채팅 전문에서 추출한 시간 */
	private long deCodeTime = 0;

	/** 채팅 전문에서 추출한 ID */
	private byte[] deCodeGuestId = null;

	/** Notification 타이틀 e.g. 채팅 시작합니다. */
	private String deCodeNotiTitle = null;

	/** 발신자 아이디 */
	private String deCodeSenderId = null;

	/** 메시지 ID 배열 */
	private String[] deCodeMsgIds = null;

	/** 메시지 ID */
	private String deCodeMsgId = null;

	/** Push 메시지 ID */
	private String deCodePushMsgId = null;

	/** 방 타입 */
	private int deCodeRoomType = 0;

	/** Subject URL */
	private String deCodeSubjectURL = null;

	/** MQTT have several chat message , one message by one*/
	ArrayList<DecodeChatData> decodeChats = new ArrayList<DecodeChatData>();
	/** MQTT have several read notice message, one read message by one*/
	ArrayList<DecodeReadMsgData> decodeReads = new ArrayList<DecodeReadMsgData>();
	/** MQTT have several push notice message, one push message by one*/
	ArrayList<DecodePushData> decodePushes = new ArrayList<DecodePushData>();
	/** MQTT have several non-sender notification message, one message by one*/
	ArrayList<DecodeNoticeNonSenderData> decodeNonSenderNotice = new ArrayList<DecodeNoticeNonSenderData>();
	/** MQTT have several notification message, one message by one*/
	ArrayList<DecodeNoticeData> decodeNotice = new ArrayList<DecodeNoticeData>();

	/** MQTT have several chat message, one message by one*/
	public ArrayList<DecodeChatData> getDecodeChats() {
		// These getters and setters hand out and store the list itself. Changes made by a caller
		// are seen by this frame, and a setter may install null in place of the initial empty
		// list.
		return decodeChats;
	}

	public void setDecodeChats(ArrayList<DecodeChatData> decodeChats) {
		this.decodeChats = decodeChats;
	}

	/** MQTT have several read notice message, one read message by one*/
	public ArrayList<DecodeReadMsgData> getDecodeReads() {
		return decodeReads;
	}

	public void setDecodeReads(ArrayList<DecodeReadMsgData> decodeReads) {
		this.decodeReads = decodeReads;
	}

	/** MQTT have several push notice message, one push message by one*/
	public ArrayList<DecodePushData> getDecodePushes() {
		return decodePushes;
	}

	public void setDecodePushes(ArrayList<DecodePushData> decodePushes) {
		this.decodePushes = decodePushes;
	}

	/** MQTT have several non-sender notification message, one message by one*/
	public ArrayList<DecodeNoticeNonSenderData> getDecodeNonSenderNotice() {
		return decodeNonSenderNotice;
	}

	public void setDecodeNonSenderNotice(ArrayList<DecodeNoticeNonSenderData> decodeNonSenderNotice) {
		this.decodeNonSenderNotice = decodeNonSenderNotice;
	}

	/** MQTT have several notification message, one message by one*/
	public ArrayList<DecodeNoticeData> getDecodeNotice() {
		return decodeNotice;
	}

	public void setDecodeNotice(ArrayList<DecodeNoticeData> decodeNotice) {
		this.decodeNotice = decodeNotice;
	}

	public int getDeCodeRoomType() {
		return deCodeRoomType;
	}

	public void setDeCodeRoomType(int deCodeRoomType) {
		this.deCodeRoomType = deCodeRoomType;
	}

	public String getDeCodePushMsgId() {
		return deCodePushMsgId;
	}
	
	public void setDeCodePushMsgId(String deCodePushMsgId) {
		this.deCodePushMsgId = deCodePushMsgId;
	}

	public String getDeCodeSubJectURL() {
		return deCodeSubjectURL;
	}

	public void setDeCodeSubJectURL(String deCodeSubjectURL) {
		this.deCodeSubjectURL = deCodeSubjectURL;
	}

	public String getDeCodeMsgId() {
		return deCodeMsgId;
	}

	public void setDeCodeMsgId(String deCodeMsgId) {
		this.deCodeMsgId = deCodeMsgId;
	}

	public String getDeCodeNotiTitle() {
		return deCodeNotiTitle;
	}

	public void setDeCodeNotiTitle(String deCodeNotiTitle) {
		this.deCodeNotiTitle = deCodeNotiTitle;
	}

	public String[] getDeCodeMsgIds() {
		return deCodeMsgIds;
	}

	public void setDeCodeMsgIds(String[] deCodeMsgIds) {
		this.deCodeMsgIds = deCodeMsgIds;
	}
	
	/**
	 * String[]을 중복 없는 ArrayList 데이터로 변환하여 리턴
	 * @return ArrayList<String> data
	 */
	public ArrayList<String> toArrayDeCodeMsgIds() {
		ArrayList<String> arrList = new ArrayList<String>();
		// Requires setDeCodeMsgIds to have been given an array, because iterating the initial null
		// throws.
		for (String msgId : deCodeMsgIds) {
			if (!arrList.contains(msgId)) arrList.add(msgId);
		}
		return arrList;
	}

	public byte[] getDeCodeGuestId() {
		return deCodeGuestId;
	}

	public void setDeCodeGuestId(byte[] deCodeGuestId) {
		this.deCodeGuestId = deCodeGuestId;
	}

	public String getDeCodeSenderId() {
		return deCodeSenderId;
	}

	public void setDeCodeSenderId(String deCodeSenderId) {
		this.deCodeSenderId = deCodeSenderId;
	}

	public long getDeCodeTime() {
		return deCodeTime;
	}

	public void setDeCodeTime(long deCodeTime) {
		this.deCodeTime = deCodeTime;
	}

	public String getDeCodeMsg() {
		return this.deCodeMsg;
	}
	public byte[] getEnCodeData() {
		return this.enCodeData;
	}

	public void setDeCodeMsg(String deCodeData) {
		this.deCodeMsg = deCodeData;
	}

	public void setEnCodeData(byte[] encodeData) {
		this.enCodeData = encodeData;
	}

	/** MQTT 원본 전문을 리턴한다. */
	public byte[] getPayload() {
		return payload;
	}

	/** MQTT 원본 전문을 받아서 저장한다 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	@Override
	public byte header() {
		return super.header();
	}

	/**
	 * These overrides only narrow the return type to PayloadFrame, so header, contentType, msgType
	 * and receivedTime can be chained as setters. The cast holds because the base methods return
	 * this object.
	 */
	@Override
	public PayloadFrame header(byte headerByte) {
		return (PayloadFrame) super.header(headerByte);
	}

	@Override
	public byte contentType() {

		return super.contentType();
	}

	@Override
	public PayloadFrame contentType(int contentType) {

		return (PayloadFrame) super.contentType(contentType);
	}

	@Override
	public byte msgType() {

		return super.msgType();
	}

	@Override
	public PayloadFrame msgType(int msgType) {

		return (PayloadFrame) super.msgType(msgType);
	}

	@Override
	public byte[] receivedTime() {
		return super.receivedTime();
	}

	@Override
	public PayloadFrame receivedTime(byte[] receivedTime) {
		return (PayloadFrame) super.receivedTime(receivedTime);
	}

	@Override
	public String toString() {
		String payloadType = "unknown";
		// Gives a label for message types 2 to 6. Any other value, including the initial one,
		// prints "unknown".
		switch (msgType()) {
			case 2:
				payloadType = "채팅 메시지 송수신";
				break;
			case 3:
				payloadType = "알림";
				break;
			case 4:
				payloadType = "알림(발신자제외)";
				break;
			case 5:
				payloadType = "수신확인";
				break;
			case 6:
				payloadType = "PUSH";
				break;
		}

		String contentType = "unknown";
		// Content types 1 to 4 are text, image, video and file. Other values print "unknown".
		switch (contentType()) {
			case 1:
				contentType = "텍스트";
				break;
			case 2:
				contentType = "이미지";
				break;
			case 3:
				contentType = "비디오";
				break;
			case 4:
				contentType = "파일";
				break;
		}

		// Only the header byte and the two type labels are printed; the payload and the decoded
		// fields are left out.
		return "HEADER : " + "[" + header() + "]" + "\n" + "MQTTFrame { MsgType: " + payloadType + ", " + "ContentType:" + contentType + " }";
	}
}

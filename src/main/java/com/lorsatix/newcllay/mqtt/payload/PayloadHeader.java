/*
 * Converts between byte arrays and the fields of a chat message. decode reads a PayloadFrame's
 * payload and writes the decoded time, sender, ids, title and text back onto that same frame,
 * while encode builds a new PayloadFrame from the fields set on this header. A single packet has a
 * marker byte, then a header byte at index 1 whose type part selects the layout. A payload whose
 * first byte is MSG_MULTI_PACKET instead holds length-prefixed child packets; each child is
 * decoded by a recursive call and gathered into per-type lists on the outer frame. Out-of-range
 * slices surface as ProtocolException.
 */
package com.lorsatix.newcllay.mqtt.payload;

import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.mqtt.payload.PayloadMessageSupport.HeaderBase;
import com.lorsatix.newcllay.mqtt.payload.PayloadMessageSupport.Message;
import com.lorsatix.newcllay.mqtt.payload.PayloadMessageSupport.PayloadMessage;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeChatData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeNoticeData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeNoticeNonSenderData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodePushData;
import com.lorsatix.newcllay.mqtt.payload.data.DecodeReadMsgData;
import com.lorsatix.newcllay.util.ByteUtils;

import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import static com.lorsatix.newcllay.mqtt.payload.PayloadMessageSupport.PayloadMessage.*;

/**
 * The chained setters fill fields that only encode reads; decode ignores them and writes its
 * results to the frame it is given.
 */
public class PayloadHeader extends HeaderBase implements Message {

    private static final String TAG = PayloadHeader.class.getSimpleName();

    /**
     * Two bytes: used both as the offset of the first field after the marker and header byte, and
     * as the size of each child's length prefix in a multi-packet payload.
     */
    static final int HEADER_LEN_START_PACKET = 2;
    /**
     * Counts the marker, the header byte and the single HEADER_END delimiter that every encoded
     * layout contains.
     */
    static final int HEADER_LEN_DEFAULT = 3;
    /**
     * Bytes before a non-sender notice's text: 2 (marker, header) + 8 (timestamp) + 4 (sender) + 1
     * (HEADER_END) = 15.
     */
    static final int HEADER_LEN_TOTAL = 15;
    /**
     * In the multi-packet loop another child is read only while at least one byte remains at its
     * start offset.
     */
    static final int HEADER_LEN_END_PACKET = 1;
    static final int HEADER_LEN_TIMESTAMP = 8;
    static final int HEADER_LEN_SENDERID = 4;
    static final int HEADER_LEN_CHATT_ROOM_TYPE = 2;

    /**
     * The accessor overrides only delegate to HeaderBase; the setters cast the returned HeaderBase
     * back to PayloadHeader, so a chain such as msgType(...).senderId(...) keeps the subclass
     * type.
     */
    @Override
    public String senderId() {
        return super.senderId();
    }

    @Override
    public PayloadHeader senderId(String senderId) {
        return (PayloadHeader) super.senderId(senderId);
    }

    /**
     * contentType and msgType are protected in HeaderBase; overriding them here makes them public
     * on PayloadHeader.
     */
    @Override
    public byte contentType() {
        return super.contentType();
    }

    @Override
    public PayloadHeader contentType(int type) {
        return (PayloadHeader) super.contentType(type);
    }

    @Override
    public byte msgType() {
        return super.msgType();
    }

    @Override
    public PayloadHeader msgType(int type) {
        return (PayloadHeader) super.msgType(type);
    }

    @Override
    public byte[] receivedTime() {
        return super.receivedTime();
    }

    @Override
    public PayloadHeader receivedTime(byte[] receivedTime) {
        return (PayloadHeader) super.receivedTime(receivedTime);
    }

    @Override
    public byte[] guestId() {
        return super.guestId();
    }

    @Override
    public PayloadHeader guestId(byte[] guestId) {
        return (PayloadHeader) super.guestId(guestId);
    }

    @Override
    public byte[] publishMessage() {
        return super.publishMessage();
    }

    @Override
    public PayloadHeader publishMessage(byte[] publishMessage) {
        return (PayloadHeader) super.publishMessage(publishMessage);
    }

    @Override
    public String readMsgId() {
        return super.readMsgId();
    }

    @Override
    public PayloadHeader readMsgId(String readMsgId) {
        return (PayloadHeader) super.readMsgId(readMsgId);
    }

    @Override
    public byte[] timeStamp() {
        return super.timeStamp();
    }

    @Override
    public PayloadHeader timeStamp(byte[] timeStamp) {
        return (PayloadHeader) super.timeStamp(timeStamp);
    }

    @Override
    public String msgId() {
        return super.msgId();
    }

    public PayloadHeader msgId(String msgId) {
        return (PayloadHeader) super.msgId(msgId);
    }

    @Override
    public String notiTitle() {
        return super.notiTitle();
    }

    @Override
    public PayloadHeader notiTitle(String notiTitle) {
        return (PayloadHeader) super.notiTitle(notiTitle);
    }

    @Override
    public byte[] chattRoomType() {
        return super.chattRoomType();
    }

    @Override
    public PayloadHeader chattRoomType(byte[] chattRoomType) {
        return (PayloadHeader) super.chattRoomType(chattRoomType);
    }

    /**
     * Shows the packed header byte as a signed number next to its two parts, e.g. 33 for msgType 2
     * and contentType 1.
     */
    @Override
    public String toString() {
        return "payloadHeader{" +
                "contentType=" + contentType() +
                ", msgType=" + msgType() +
                ", header=" + header() +
                '}';
    }

    /**
     * Returns this header, not the frame: every decoded value goes to the given frame through its
     * setters or lists. Any IndexOutOfBoundsException raised while slicing or indexing the payload
     * is rethrown as ProtocolException.
     */
    @Override
    public PayloadHeader decode(PayloadFrame frame) throws ProtocolException {
        byte[] packetData = frame.getPayload();
        ByteBuffer buffer;
        ByteBuffer tmpbuffer;

        try {
        // A first byte equal to MSG_MULTI_PACKET marks a container of child packets; encode writes
        // HEADER_START there for single packets. A one-byte payload fails this test and then fails
        // when index 1 is read below, ending as ProtocolException.
        if (packetData.length > 1 && packetData[0] == MSG_MULTI_PACKET) {
            frame.header(HEADER_MULTI_PACKET);
            ArrayList<DecodeChatData> decodeChats = new ArrayList<DecodeChatData>();
            ArrayList<DecodeReadMsgData> decodeReads = new ArrayList<DecodeReadMsgData>();
            ArrayList<DecodePushData> decodePushes = new ArrayList<DecodePushData>();
            ArrayList<DecodeNoticeNonSenderData> decodeNonSenderNotice = new ArrayList<DecodeNoticeNonSenderData>();
            ArrayList<DecodeNoticeData> decodeNotice = new ArrayList<DecodeNoticeData>();

            // These holders are reused across children, but each case sets every value it passes
            // on before building its record.
            long date = 0; //수신시간
            String senderIdStr = ""; //발신자
            String msgId = ""; //msgid
            String msg = ""; //메세지
            String notiTitle = ""; // 알림제목
            int roomType = 0; //채팅방 타입

            buffer = ByteBuffer.wrap(packetData); // byte[]을 ByteBuffer로 변환

            // Layout: byte 0 is the marker, bytes 1-2 hold the first child's length and that child
            // starts at byte 3; each later child is again preceded by a two-byte length.
            // startPoint is the offset of the current child's first byte.
            int startPoint = HEADER_LEN_DEFAULT;
            Log.d(TAG, " decode - multipacket - startPoint = " + startPoint);
            // A payload of 3 bytes or fewer holds no child, so the loop is skipped and five empty
            // lists are still stored on the frame.
            if ((startPoint + 1) > buffer.array().length) {
                Log.w(TAG, "decode - multipacket - no next packet ");
                tmpbuffer = null;
            } else {
                int packetLength = ByteUtils.shortByteToInt(getSubarray(startPoint - 2, HEADER_LEN_START_PACKET, buffer));
                tmpbuffer = ByteBuffer.wrap(getSubarray(startPoint, packetLength, buffer));
            }

            while (tmpbuffer != null) {
                PayloadFrame payLoadFrameChild = new PayloadFrame();
                payLoadFrameChild.setPayload(tmpbuffer.array());
                // The child is decoded into its own frame; a child that itself starts with
                // MSG_MULTI_PACKET would be decoded as a nested container whose lists land on the
                // child frame, not on this one.
                this.decode(payLoadFrameChild);
                Log.d(TAG, "payloadFrame =" + payLoadFrameChild.toString());
                // Only chat, the two notice kinds, read receipts and pushes are collected; a child
                // of any other type, such as MSG_DELETE, is decoded and then dropped.
                switch (payLoadFrameChild.msgType()) {
                    case MSG_CHAR:
                        roomType = payLoadFrameChild.getDeCodeRoomType();
                        date = payLoadFrameChild.getDeCodeTime();
                        msgId = payLoadFrameChild.getDeCodeMsgId();
                        senderIdStr = payLoadFrameChild.getDeCodeSenderId();
                        notiTitle = payLoadFrameChild.getDeCodeNotiTitle();
                        msg = payLoadFrameChild.getDeCodeMsg();
                        DecodeChatData decodeChat = new DecodeChatData(roomType, date, msgId, senderIdStr, notiTitle, msg);
                        decodeChat.setContentType(payLoadFrameChild.contentType());
                        decodeChats.add(decodeChat);
                        Log.d(TAG, " chat PayloadMessage.MSG_CHAR " + payLoadFrameChild.getDeCodeMsg());
                        break;
                    case MSG_NOTICE:
                        date = payLoadFrameChild.getDeCodeTime();
                        msg = payLoadFrameChild.getDeCodeMsg();
                        decodeNotice.add(new DecodeNoticeData(date, msg));

                        break;
                    case MSG_NOTICE_NON_SENDER:
                        senderIdStr = payLoadFrameChild.getDeCodeSenderId();
                        date = payLoadFrameChild.getDeCodeTime();
                        msg = payLoadFrameChild.getDeCodeMsg();
                        decodeNonSenderNotice.add(new DecodeNoticeNonSenderData(senderIdStr, date, msg));
                        break;
                    case MSG_READMSG:
                        senderIdStr = payLoadFrameChild.getDeCodeSenderId();
                        String[] msgIds = payLoadFrameChild.getDeCodeMsgIds();
                        decodeReads.add(new DecodeReadMsgData(senderIdStr, msgIds));
                        break;
                    case MSG_PUSH:
                        msg = payLoadFrameChild.getDeCodeMsg();
                        String subJect = payLoadFrameChild.getDeCodeSubJectURL();
                        senderIdStr = payLoadFrameChild.getDeCodeSenderId();
                        date = payLoadFrameChild.getDeCodeTime();
                        decodePushes.add(new DecodePushData(msg, subJect, senderIdStr, date));
                        break;
                }

                // The current child's length is read again from the two bytes before it, then
                // startPoint skips the child plus the next length prefix. Example: startPoint 3
                // and length 5 give 3 + 5 + 2 = 10, the first byte of the next child.
                int packetLength = ByteUtils.shortByteToInt(getSubarray(startPoint - 2, HEADER_LEN_START_PACKET, buffer));
                startPoint = startPoint + packetLength + HEADER_LEN_START_PACKET;

                Log.d(TAG, "decode - startPoint =" + startPoint);
                Log.d(TAG, "decode - packetLength =" + packetLength);


                // For a 14-byte payload with children of lengths 5 and 4, startPoint goes 3, 10,
                // 16 and 16 + 1 > 14 ends the loop. A declared length that runs past the end makes
                // getSubarray throw, which becomes ProtocolException.
                if ((startPoint + HEADER_LEN_END_PACKET) > buffer.array().length) {
                    tmpbuffer = null;
                } else {
                    // Each child is sliced with its own length, read from the two bytes before it.
                    tmpbuffer = ByteBuffer.wrap(getSubarray(startPoint, ByteUtils.shortByteToInt(getSubarray(startPoint - 2, HEADER_LEN_START_PACKET, buffer)), buffer));
                }
            }
            // The lists are set even when empty, so callers can read all five after a completed
            // multi-packet decode.
            frame.setDecodeChats(decodeChats);
            frame.setDecodeReads(decodeReads);
            frame.setDecodePushes(decodePushes);
            frame.setDecodeNonSenderNotice(decodeNonSenderNotice);
            frame.setDecodeNotice(decodeNotice);
        } else if (validatePacket(packetData)) {
            // Byte 1 is the header; byte 0 is not examined on this path.
            frame.header(packetData[1]);
            switch (frame.msgType()) {
                case MSG_CHAR:
                    buffer = ByteBuffer.wrap(packetData); // byte[]을 ByteBuffer로 변환

                    // Chat layout, matching encode: timestamp at 2-9, sender at 10-13, room type
                    // at 14-15, message id from 16 up to the HEADER_STR byte, title up to the
                    // HEADER_END byte, then the message to the end.
                    int startPoint = HEADER_LEN_START_PACKET;
                    //수신시간
                    long date = ByteUtils.toLong(getSubarray(startPoint, HEADER_LEN_TIMESTAMP, buffer));
                    startPoint = startPoint + HEADER_LEN_TIMESTAMP;

                    //발신자
                    String senderIdStr = String.valueOf(ByteUtils.toInt(getSubarray(startPoint, HEADER_LEN_SENDERID, buffer)));
                    startPoint = startPoint + HEADER_LEN_SENDERID;

                    //채팅방타입
                    int chatRoomType = ByteUtils.shortByteToInt(getSubarray(startPoint, HEADER_LEN_CHATT_ROOM_TYPE, buffer));
                    //메세지 아이디
                    int strDelemiter = ByteUtils.toLastIndexByte(packetData, HEADER_STR);
                    startPoint = startPoint + HEADER_LEN_CHATT_ROOM_TYPE;
                    // The message id starts at 16 (2 + 8 + 4 + 2), so its length is the HEADER_STR
                    // position minus 16. Example: id "ab" at 16-17 with HEADER_STR at 18 gives
                    // length 2.
                    byte[] subarray = getSubarray(startPoint, strDelemiter - 16, buffer);
                    String msgId = new String(subarray);

                    // 알림제목
                    int endDelemiter = ByteUtils.toLastIndexByte(packetData, HEADER_END);
                    startPoint = strDelemiter + 1;

                    // The title lies strictly between the two delimiters. Example: HEADER_STR at
                    // 18 and HEADER_END at 20 give start 19 and length 20 - 18 - 1 = 1.
                    subarray = getSubarray(startPoint, endDelemiter - strDelemiter - 1, buffer);
                    String msg = new String(subarray);

                    // 메세지
                    byte [] subarray2 = getSubarray(endDelemiter + 1, packetData.length - endDelemiter - 1, buffer);

                    String msg2 = new String(subarray2);

                    frame.setDeCodeMsgId(msgId);
                    frame.setDeCodeRoomType(chatRoomType);
                    // The text after HEADER_END is stored as the message and the text between the
                    // delimiters as the title, the order encode writes them in.
                    frame.setDeCodeMsg(msg2);
                    frame.setDeCodeNotiTitle(msg);
                    frame.setDeCodeTime(date);
                    frame.setDeCodeSenderId(new StringBuilder(senderIdStr).toString());

                    break;
                case MSG_NOTICE:
                    buffer = ByteBuffer.wrap(packetData); // byte[]을 ByteBuffer로 변환
                    startPoint = HEADER_LEN_START_PACKET;
                    date = ByteUtils.toLong(getSubarray(startPoint, HEADER_LEN_TIMESTAMP, buffer));
                    // Notice layout: timestamp at 2-9, a HEADER_END byte at 10 skipped by the
                    // extra 1, then the message from 11 to the end.
                    startPoint = startPoint + HEADER_LEN_TIMESTAMP + 1;

                    byte[] subarray1 = getSubarray(startPoint, packetData.length - startPoint, buffer);

                    String noticeMsg = new String(subarray1);
                    frame.setDeCodeTime(date);
                    frame.setDeCodeMsg(noticeMsg);
                    break;
                case MSG_NOTICE_NON_SENDER:
                    buffer = ByteBuffer.wrap(packetData); // byte[]을 ByteBuffer로 변환
                    startPoint = HEADER_LEN_START_PACKET;
                    //수신시간
                    date = ByteUtils.toLong(getSubarray(startPoint, HEADER_LEN_TIMESTAMP, buffer));
                    startPoint = startPoint + HEADER_LEN_TIMESTAMP;
                    //발신자
                    senderIdStr = String.valueOf(ByteUtils.toInt(getSubarray(startPoint, HEADER_LEN_SENDERID, buffer)));
                    frame.setDeCodeSenderId(new StringBuilder(senderIdStr).toString());

                    // The extra 1 skips the HEADER_END at 14, so the message starts at 15; its
                    // length, payload length minus HEADER_LEN_TOTAL, covers exactly the bytes from
                    // 15 to the end.
                    startPoint = startPoint + HEADER_LEN_SENDERID + 1;

                    // 메세지
                    subarray2 = getSubarray(startPoint, packetData.length - HEADER_LEN_TOTAL, buffer);
                    msg = new String(subarray2);
                    frame.setDeCodeTime(date);
                    frame.setDeCodeMsg(msg);
                    break;
                case MSG_READMSG:
                    buffer = ByteBuffer.wrap(packetData); // byte[]을 ByteBuffer로 변환
                    //발신자
                    senderIdStr = String.valueOf(ByteUtils.toInt(getSubarray(2, 4, buffer)));
                    frame.setDeCodeSenderId(new StringBuilder(senderIdStr).toString());
                    // The id length is the payload length minus 7 (marker, header, four sender
                    // bytes, HEADER_END). Example: ids "a b" give a 10-byte payload, bytes 6-8 and
                    // the array ["a", "b"].
                    byte[] subarray3 = getSubarray(6, packetData.length - 3 - HEADER_LEN_SENDERID, buffer);
                    String readMsgIds = new String(subarray3);
                    String[] split = readMsgIds.split(" ");
                    frame.setDeCodeMsgIds(split);
                    break;
                case MSG_PUSH:
                    buffer = ByteBuffer.wrap(packetData);
                    startPoint = HEADER_LEN_START_PACKET;
                    // 수신 시간
                    date = ByteUtils.toLong(getSubarray(startPoint, HEADER_LEN_TIMESTAMP, buffer));
                    startPoint = startPoint + HEADER_LEN_TIMESTAMP;
                    //발신자
                    senderIdStr = String.valueOf(ByteUtils.toInt(getSubarray(startPoint, HEADER_LEN_SENDERID, buffer)));
                    startPoint = startPoint + HEADER_LEN_SENDERID;

                    // The subject runs from offset 14 to the HEADER_END position that toIndexByte
                    // returns, which is left out of the subject.
                    int subjectEnd = ByteUtils.toIndexByte(packetData, startPoint, HEADER_END);
                    int subjectLen = (subjectEnd - startPoint);

                    byte[] subarray4 = getSubarray(startPoint, subjectLen, buffer);
                    String subJectURL = new String(subarray4);

                    startPoint = startPoint + subjectLen + 1;

                    // Adding HEADER_LEN_SENDERID back cancels the subtraction, so the message is
                    // everything after HEADER_END. Example: a 30-byte payload with HEADER_END at
                    // 20 gives startPoint 21, pushMsgIds 5 and a 9-byte message, bytes 21-29.
                    int pushMsgIds = (packetData.length - startPoint) - HEADER_LEN_SENDERID;
                    byte[] subarray5 = getSubarray(startPoint, HEADER_LEN_SENDERID + pushMsgIds, buffer);
                    String pushMsg = new String(subarray5);
                    Log.d("PUSH", "==PUSH message : " + pushMsg);
                    frame.setDeCodeTime(date);
                    frame.setDeCodeSenderId(new StringBuilder(senderIdStr).toString());
                    frame.setDeCodeMsg(pushMsg);
                    frame.setDeCodeSubJectURL(subJectURL);
                    break;
                // Delete carries only a timestamp at 2-9; later bytes are ignored. A type with no
                // case here leaves the frame with just its header set.
                case MSG_DELETE:
                    buffer = ByteBuffer.wrap(packetData); // byte[]을 ByteBuffer로 변환
                    startPoint = HEADER_LEN_START_PACKET;
                    //수신시간
                    date = ByteUtils.toLong(getSubarray(startPoint, HEADER_LEN_TIMESTAMP, buffer));
                    frame.setDeCodeTime(date);
                    break;
            }
        } else {
            // Only a zero-length payload reaches here, since validatePacket accepts any non-empty
            // array; nothing is set on the frame.
            Log.d(TAG, "패킷데이터 안맞음 : " + packetData.length);
        }
        } catch (IndexOutOfBoundsException e) {
            // Callers get one checked exception for truncated payloads or inconsistent lengths.
            throw new ProtocolException("Malformed payload: " + e.getMessage());
        }
        return this;
    }

    /**
     * Accepts any payload with at least one byte; its content is not checked.
     */
    private boolean validatePacket(byte[] payload) {
        if (payload.length > 0) {
            return true;
        }
        return false;
    }


    @Override
    public PayloadFrame encode() {
        PayloadFrame frame = new PayloadFrame();
        ByteBuffer buffer;
        switch (msgType()) {
            case MSG_READMSG:
                // Size is 3 (marker, header, HEADER_END) + 4 sender bytes + the id bytes; decode
                // later splits the ids on spaces.
                buffer = ByteBuffer.allocate(HEADER_LEN_DEFAULT + HEADER_LEN_SENDERID + readMsgId().getBytes().length);
                buffer.put(HEADER_START);
                buffer.put(header());
                // senderId must be a decimal int string, or Integer.parseInt throws
                // NumberFormatException.
                buffer.put(ByteUtils.toBytes(Integer.parseInt(senderId())));
                buffer.put(readMsgId().getBytes());
                buffer.put(PayloadMessage.HEADER_END);
                frame.setEnCodeData(buffer.array());
                break;

            case MSG_CHAR:
                // timeStamp is written as-is and must be 8 bytes, as chattRoomType must be 2; a
                // longer array overflows the buffer, a shorter one shifts later fields and leaves
                // zeros at the end.
                byte[] timeStamp = timeStamp();
                byte[] msgId = msgId().getBytes();

                // The extra 1 is the HEADER_STR delimiter between id and title. Example: id "ab",
                // title "T" and a 5-byte message give 3 + 8 + 4 + 2 + 2 + 1 + 1 + 5 = 26 bytes.
                buffer = ByteBuffer.allocate(HEADER_LEN_DEFAULT + HEADER_LEN_TIMESTAMP + HEADER_LEN_SENDERID + HEADER_LEN_CHATT_ROOM_TYPE + msgId.length + 1 + notiTitle.getBytes().length + publishMessage().length);
                buffer.put(HEADER_START);
                buffer.put(header());
                buffer.put(timeStamp);
                buffer.put(ByteUtils.toBytes(Integer.parseInt(senderId())));
                buffer.put(chattRoomType());
                buffer.put(msgId);
                buffer.put(HEADER_STR);
                buffer.put(notiTitle().getBytes());
                buffer.put(HEADER_END);
                buffer.put(publishMessage());

                frame.setEnCodeData(buffer.array());
                break;
            case MSG_NOTICE:
                buffer = ByteBuffer.allocate(HEADER_LEN_DEFAULT + HEADER_LEN_TIMESTAMP + publishMessage().length);
                buffer.put(HEADER_START);
                buffer.put(header());
                // Notices take the current time from getTimestamp rather than the timeStamp field.
                buffer.put(getTimestamp());
                buffer.put(HEADER_END);
                buffer.put(publishMessage());
                frame.setEnCodeData(buffer.array());
                break;
            case MSG_NOTICE_NON_SENDER:
                // Writes marker, header, 8 time bytes, 4 sender bytes, HEADER_END and the message,
                // the layout decode reads using HEADER_LEN_TOTAL = 15.
                buffer = ByteBuffer.allocate(HEADER_LEN_DEFAULT + HEADER_LEN_TIMESTAMP + HEADER_LEN_SENDERID + publishMessage().length);
                buffer.put(HEADER_START);
                buffer.put(header());
                buffer.put(getTimestamp());
                buffer.put(ByteUtils.toBytes(Integer.parseInt(senderId())));
                buffer.put(HEADER_END);
                buffer.put(publishMessage());
                frame.setEnCodeData(buffer.array());
                break;
        }
        return frame;
    }

    /**
     * Logs each byte as a signed decimal with its index, between two separator lines.
     */
    public void printByte(byte[] data) {
        Log.d(TAG, "==============");
        for (int i = 0; i < data.length; i++) {
            Log.d(TAG, "data " + i + " : " + data[i]);
        }
        Log.d(TAG, "==============");

    }

    /**
     * Copies subArrayLength bytes from absolute index i without moving the buffer's position. The
     * test is written as i > limit - length so that i + length cannot overflow; a zero length
     * returns an empty array and a bad range throws IndexOutOfBoundsException, which decode turns
     * into ProtocolException.
     */
    private byte[] getSubarray(int i, int subArrayLength, ByteBuffer buffer) {
        if (i < 0 || subArrayLength < 0 || i > buffer.limit() - subArrayLength) {
            throw new IndexOutOfBoundsException("offset " + i + ", length " + subArrayLength + ", limit " + buffer.limit());
        }
        byte[] result = new byte[subArrayLength];
        for (int j = 0; j < result.length; j++) {
            result[j] = buffer.get(j + i);
        }
        return result;
    }

    /**
     * Current time in milliseconds converted by ByteUtils.toBytes(long), used for both notice
     * layouts.
     */
    private byte[] getTimestamp() {
        long current = System.currentTimeMillis();
        return ByteUtils.toBytes(current);
    }

}

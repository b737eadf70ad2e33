/*
 * Tests the chat payload codec both ways. Fixed frames are encoded with the PayloadHeader builder
 * and compared byte for byte. They are then decoded into a PayloadFrame, which holds all decoded
 * fields, because each decode uses a fresh PayloadHeader. A hand-built batch checks that every
 * child is cut out by its own length prefix and that a prefix running past the end fails.
 */
package com.lorsatix.newcllay.mqtt.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorsatix.newcllay.util.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PayloadHeaderTest {

	/** The worked example of 03 §2.4.8: a chat frame and a read receipt, byte for byte, and the chat decoded back. */
	@Test
	public void encodesTheWorkedExampleAndDecodesItBack() throws Exception {
		// The builder calls set the fields, and encode() must run before getEnCodeData() is read;
		// the same byte array is later decoded.
		byte[] chat = new PayloadHeader().contentType(1).msgType(2).publishMessage("hi".getBytes()).senderId("12")
				.timeStamp(ByteUtils.toBytes(1700000000000L)).msgId("12_1700000000000").notiTitle("MyGroup")
				.chattRoomType(ByteUtils.shortToByte((short) 10)).encode().getEnCodeData();
		// The expected frame is put together with bytes(), so the string parts appear as UTF-8
		// between the raw header and marker bytes.
		assertArrayEquals(bytes(new byte[]{0x02, 0x21, 0, 0, 0x01, (byte) 0x8B, (byte) 0xCF, (byte) 0xE5, 0x68, 0, 0, 0, 0, 0x0C, 0, 0x0A},
				"12_1700000000000", new byte[]{0x04}, "MyGroup", new byte[]{0x03}, "hi"), chat);
		// A read receipt carries no message body, time stamp, title or room type, so it is shorter
		// than the chat frame.
		byte[] receipt = new PayloadHeader().contentType(0).msgType(5).senderId("7").readMsgId("12_1700000000000").encode().getEnCodeData();
		assertArrayEquals(bytes(new byte[]{0x02, 0x50, 0, 0, 0, 0x07}, "12_1700000000000", new byte[]{0x03}), receipt);

		PayloadFrame frame = new PayloadFrame();
		frame.setPayload(chat);
		// decode writes its results into the frame passed in rather than into the PayloadHeader,
		// so a throwaway header is enough.
		new PayloadHeader().decode(frame);
		assertEquals(2, frame.msgType());
		assertEquals(1, frame.contentType());
		assertEquals(1700000000000L, frame.getDeCodeTime());
		assertEquals("12", frame.getDeCodeSenderId());
		assertEquals(10, frame.getDeCodeRoomType());
		assertEquals("12_1700000000000", frame.getDeCodeMsgId());
		assertEquals("MyGroup", frame.getDeCodeNotiTitle());
		assertEquals("hi", frame.getDeCodeMsg());
	}

	/** A batch (03 §2.4.7): every child is read with its own length and keeps its content type; a length past the end is a protocol error. */
	@Test
	public void batchReadsEachChildWithItsOwnLength() throws Exception {
		// The content type is set to 2 here so the test can check that a batch child keeps a type
		// other than 1.
		byte[] photo = new PayloadHeader().contentType(2).msgType(2).publishMessage("{\"file_name\":\"a.jpg\"}".getBytes()).senderId("2")
				.timeStamp(ByteUtils.toBytes(5L)).msgId("2_5").notiTitle("등산").chattRoomType(ByteUtils.shortToByte((short) 10)).encode().getEnCodeData();
		// The two ids are joined by a space in one string, and decoding must split them into the
		// two-element array checked below.
		byte[] read = new PayloadHeader().contentType(0).msgType(5).senderId("3").readMsgId("2_5 2_6").encode().getEnCodeData();
		byte[] text = new PayloadHeader().contentType(1).msgType(2).publishMessage("긴 글입니다 긴 글입니다".getBytes()).senderId("4")
				.timeStamp(ByteUtils.toBytes(6L)).msgId("4_6").notiTitle("").chattRoomType(ByteUtils.shortToByte((short) 10)).encode().getEnCodeData();
		PayloadFrame frame = new PayloadFrame();
		// The children are read in order: chats go to getDecodeChats and receipts go to
		// getDecodeReads, so the text chat ends up second in the chat list.
		frame.setPayload(batch(photo, read, text));
		new PayloadHeader().decode(frame);

		assertEquals(2, frame.getDecodeChats().size());
		assertEquals(2, frame.getDecodeChats().get(0).getContentType());
		assertEquals("{\"file_name\":\"a.jpg\"}", frame.getDecodeChats().get(0).getMsg());
		assertEquals("3", frame.getDecodeReads().get(0).getSenderId());
		assertArrayEquals(new String[]{"2_5", "2_6"}, frame.getDecodeReads().get(0).getMessageIds());
		assertEquals(1, frame.getDecodeChats().get(1).getContentType());
		assertEquals("긴 글입니다 긴 글입니다", frame.getDecodeChats().get(1).getMsg());

		byte[] broken = batch(photo);
		// Index 0 is the batch marker and index 1 is the high length byte, so this adds five to
		// the first child's low length byte, as long as that byte does not wrap. The declared
		// length then runs past the end of the array.
		broken[2] += 5;
		frame.setPayload(broken);
		try {
			new PayloadHeader().decode(frame);
			fail("a child longer than the batch was read");
		} catch (ProtocolException expected) {
		}
	}

	/**
	 * Lays out a batch as the 0x07 marker followed by each child as a two-byte big-endian length
	 * and its bytes. Each child must be under 65536 bytes to fit the prefix.
	 */
	private static byte[] batch(byte[]... children) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x07);
		for (byte[] c : children) {
			// write(int) keeps only the low eight bits, so shifting by 8 writes the high byte; a
			// 300-byte child gives 0x01 then 0x2C.
			out.write(c.length >> 8);
			out.write(c.length);
			out.write(c, 0, c.length);
		}
		return out.toByteArray();
	}

	/**
	 * Concatenates the parts in order. String parts are converted to UTF-8 and byte arrays are
	 * copied as they are; any other type fails the cast.
	 */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts) {
			byte[] b = p instanceof String ? ((String) p).getBytes(StandardCharsets.UTF_8) : (byte[]) p;
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}
}

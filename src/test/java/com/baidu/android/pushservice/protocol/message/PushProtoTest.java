/*
 * Checks the push message classes through the builder and PARSER. One helper builds a message with
 * every field set, and the tests round-trip it, merge encodings written back to back, and parse it
 * cut short. Each result is checked through field getters or re-encoded bytes, so the assertions
 * pin down behaviour on the wire.
 */
package com.baidu.android.pushservice.protocol.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** P1: build, serialize, parse back, presence bits, merge of a repeated payload, bad input. */
public class PushProtoTest {

    /**
     * Sets every field the tests read back; flags 5 and the extra bytes 1, 2, 3 are fixed, so only
     * the id and the content vary.
     */
    static PushProto.PushMessage message(long id, String content) {
        return PushProto.PushMessage.newBuilder()
                .setMsgId(id)
                .setTitle("Title")
                .setPayload(PushProto.PushMessage.PushExtra.newBuilder().setContent(content).build())
                .setFlags(5)
                .setBody("Body")
                .setExtra(ByteString.copyFrom(new byte[]{1, 2, 3}))
                .build();
    }

    @Test
    public void messageRoundTripsThroughBytesWithPresenceBits() throws Exception {
        byte[] bytes = message(42, "hello").toByteArray();
        PushProto.PushMessage back = PushProto.PushMessage.PARSER.parseFrom(bytes);
        assertEquals(42, back.getMsgId());
        assertEquals("Title", back.getTitleBytes().toStringUtf8());
        assertEquals("hello", back.getPayload().getContentBytes().toStringUtf8());
        assertEquals(5, back.getFlags());
        assertArrayEquals(new byte[]{1, 2, 3}, back.getExtra().toByteArray());
        // Re-encoding the parsed message gives identical bytes, so no field is lost or reordered.
        assertArrayEquals(bytes, back.toByteArray());

        // An empty array is a valid message in which no field is present.
        PushProto.PushMessage empty = PushProto.PushMessage.PARSER.parseFrom(new byte[0]);
        assertFalse(empty.hasMsgId() || empty.hasTitle() || empty.hasPayload() || empty.hasExtra());

        PushProto.PushItem item = PushProto.PushItem.parseFrom(
                PushProto.PushItem.newBuilder().setType(7).setTimestamp(1234567890123L).build().toByteArray());
        assertTrue(item.hasType() && item.hasTimestamp());
        assertFalse(item.hasTunnel());
        assertEquals(7, item.getType());
        assertEquals(1234567890123L, item.getTimestamp());
        // An unset string field reads as the empty string while hasTunnel stays false, so telling
        // unset from empty needs the has method.
        assertEquals("", item.getTunnel());
    }

    @Test
    public void repeatedPayloadIsMergedAndLaterValuesWin() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(message(1, "first").toByteArray());
        // Two encodings written back to back parse as one merged message: the scalar msgId takes
        // the later 2, and the empty payload merges into the first payload, leaving "first".
        out.write(PushProto.PushMessage.newBuilder().setMsgId(2)
                .setPayload(PushProto.PushMessage.PushExtra.getDefaultInstance()).build().toByteArray());
        PushProto.PushMessage merged = PushProto.PushMessage.PARSER.parseFrom(out.toByteArray());
        assertEquals(2, merged.getMsgId());
        assertEquals("first", merged.getPayload().getContentBytes().toStringUtf8());

        // A third message with the content "second" merges over both, so the later value that was
        // set wins.
        out.write(message(3, "second").toByteArray());
        merged = PushProto.PushMessage.PARSER.parseFrom(out.toByteArray());
        assertEquals("second", merged.getPayload().getContentBytes().toStringUtf8());
    }

    @Test
    public void truncatedInputKeepsTheUnfinishedMessage() {
        byte[] bytes = message(42, "hello").toByteArray();
        try {
            // Dropping the last two bytes leaves a field cut off, so parsing fails; the exception
            // still holds the fields read before the cut, including msgId 42.
            PushProto.PushMessage.PARSER.parseFrom(Arrays.copyOf(bytes, bytes.length - 2));
            fail("truncated input was accepted");
        } catch (InvalidProtocolBufferException e) {
            assertEquals(42, ((PushProto.PushMessage) e.getUnfinishedMessage()).getMsgId());
        }
    }
}

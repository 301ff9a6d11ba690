/*
 * Runnable example that serialises one test message with id 7, prints its size, parses it back and
 * prints the id, the title and the payload content.
 */
package com.baidu.android.pushservice.protocol.message;

import org.junit.Test;

/** README example for the push messages: mvn -B test -Dtest=PushProtoExample */
public class PushProtoExample {

    @Test
    public void run() throws Exception {
        // Reuses the test helper, so the example and the tests build the same message.
        byte[] wire = PushProtoTest.message(7, "你好").toByteArray();
        System.out.println("PushMessage: " + wire.length + " bytes on the wire");
        PushProto.PushMessage back = PushProto.PushMessage.PARSER.parseFrom(wire);
        System.out.println("parsed msgId=" + back.getMsgId() + " title=" + back.getTitleBytes().toStringUtf8()
                + " payload=" + back.getPayload().getContentBytes().toStringUtf8());
    }
}

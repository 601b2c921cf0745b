/*
 * Tests Send against a TestGateway: the fields of one sent frame, -1 on an ERR answer, on a closed
 * gateway and on an interrupted thread, and distinct ids.
 */
package sendsms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import cn.net.zalbefen.sms.util.TestGateway;

public class SendTest {

    @Test
    public void sendsOneMessageToTheCarrierGateway() throws Exception {
        try (TestGateway gateway = new TestGateway("OK")) {
            // 0 means the gateway answered OK.
            assertEquals(0, new Send().send("13000000000", "测试"));
            String[] message = gateway.message(0);
            assertEquals(15, message[0].length());
            assertTrue(message[0].startsWith("01"));
            // The id is 15 characters starting with "01", and the content is sent as "01 "
            // followed by the text.
            assertArrayEquals(new String[] {message[0], "01 测试", "13000000000"}, message);
        }
    }

    @Test
    public void failsOnErrAnswerAndWhenGatewayIsDown() throws Exception {
        try (TestGateway gateway = new TestGateway("ERR")) {
            assertEquals(-1, new Send().send("13800000000", "hi"));
            // Fails with -1 only after three frames, one per attempt.
            assertEquals(3, gateway.frames.size());
        }
        // After the gateway closes nothing listens on the port, so the send fails.
        assertEquals(-1, new Send().send("13800000000", "hi"));
        // With the interrupt flag set the send must still return -1 and not throw.
        // Thread.interrupted clears the flag so it cannot leak into later tests.
        Thread.currentThread().interrupt();
        try {
            assertEquals(-1, new Send().send("13800000000", "hi"));
        } finally {
            Thread.interrupted();
        }
    }

    @Test
    public void idsAreDistinctWithinAMillisecond() {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < 1000; i++) {
            ids.add(Send.createSmsId());
        }
        // createSmsId is static. A thousand fast calls must give a thousand different ids.
        assertEquals(1000, ids.size());
    }
}

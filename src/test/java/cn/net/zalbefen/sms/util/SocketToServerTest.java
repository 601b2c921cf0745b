/*
 * Tests the socket client against a TestGateway on the YDPORT port. Each test holds the gateway in
 * try-with-resources, so the port is freed before the next test binds it. It sends through
 * SocketToServer, then checks the return value and the fields the gateway recorded, decoded from
 * hex.
 */
package cn.net.zalbefen.sms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SocketToServerTest {

    @Test
    public void sendsByServiceCodeWithItsOwnId() throws Exception {
        try (TestGateway gateway = new TestGateway("OK")) {
            assertEquals(1, new SocketToServer("DX").sendMessage("18900000000", "你好"));
            String[] message = gateway.message(0);
            assertTrue(message[0].startsWith("SH"));
            // The generated id must be exactly 15 characters, beginning with "SH".
            assertEquals(15, message[0].length());
            // Fields come back in the order id, content, phone.
            assertArrayEquals(new String[] {message[0], "你好", "18900000000"}, message);
        }
    }

    @Test
    public void sendsWithTheCallersId() throws Exception {
        try (TestGateway gateway = new TestGateway("OK")) {
            int port = Integer.parseInt(new ConfigReader().getString("YDPORT"));
            // The id given by the caller is sent unchanged.
            assertEquals(1, new SocketToServer("127.0.0.1", port).sendMessage("ID1", "13800000000", "hi"));
            assertArrayEquals(new String[] {"ID1", "hi", "13800000000"}, gateway.message(0));
        }
    }

    @Test
    public void retriesOnANewConnectionAfterAnErrAnswer() throws Exception {
        try (TestGateway gateway = new TestGateway("ERR")) {
            assertEquals(0, new SocketToServer("LT").sendMessage("13000000000", "hi"));
            // The gateway reads one frame per connection and then closes it, so three frames mean
            // three separate connections.
            assertEquals(3, gateway.frames.size());
        }
    }

    @Test
    public void idsAreDistinctWithinAMillisecond() throws Exception {
        try (TestGateway gateway = new TestGateway("OK")) {
            SocketToServer client = new SocketToServer("YD");
            Set<String> ids = new HashSet<String>();
            for (int i = 0; i < 1000; i++) {
                ids.add(client.createSmsId());
            }
            // A thousand back-to-back calls mostly fall within the same millisecond. A set size of
            // 1000 proves that no id repeated.
            assertEquals(1000, ids.size());
        }
    }
}

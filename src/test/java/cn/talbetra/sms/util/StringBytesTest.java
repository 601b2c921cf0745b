/*
 * Tests how StringBytes frames strings on data streams, and its hex and byte-count helpers.
 */
package cn.talbetra.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;

import org.junit.Test;

public class StringBytesTest {

    private static DataInputStream input(String text) {
        // Uses the platform default charset.
        return new DataInputStream(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void framedStringsRoundTrip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBytes.writeStrOfBytes(new DataOutputStream(bytes), true, "hello");
        // The header counts the six header digits, the content and the zero byte: 6 + 5 + 1 = 12.
        assertEquals("000012hello\0", bytes.toString());
        assertEquals("hello", StringBytes.readStrOfBytes(input(bytes.toString()), true));
        // Without a header the read stops after ten characters here.
        assertEquals("0123456789", StringBytes.readStrOfBytes(input("0123456789AB"), false));
        // A zero byte ends the string early.
        assertEquals("ab", StringBytes.readStrOfBytes(input("ab\0cd"), false));
        // A header that is not all digits gives null.
        assertNull(StringBytes.readStrOfBytes(input("00a012hello"), true));
    }

    @Test(expected = IOException.class)
    public void writeErrorsReachTheCaller() throws IOException {
        // An unconnected pipe fails on write. The IOException must come out to the caller, not be
        // swallowed.
        StringBytes.writeStrOfBytes(new DataOutputStream(new PipedOutputStream()), true, "hello");
    }

    @Test
    public void platformHexRoundTrip() {
        // Encoded with the platform charset, so "\r\n" becomes 0D0A.
        assertEquals("610D0A62", StringBytes.stringToHex("a\r\nb"));
        assertEquals("a\r\nb", StringBytes.hexTostring(StringBytes.stringToHex("a\r\nb")));
    }

    @Test
    public void bytesOfStringsAreCountedAndTrimmed() {
        assertEquals(3, StringBytes.getBytesOfString("abc"));
        // With a limit of four, " abcdef" comes back as "abc", without the leading space.
        assertEquals("abc", StringBytes.trimStringToBytes(" abcdef", 4));
    }
}

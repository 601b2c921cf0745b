/*
 * Unit tests for the package's smaller helpers: reading settings, looking up the carrier, the GBK
 * hex codec, time stamps, the two LogUtil classes and two main methods. They rely on the settings
 * file and the log4j setup found on the class path.
 */
package cn.net.zalbefen.sms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class UtilTest {

    @Test
    public void settingsAreReadGbkDecoded() throws Exception {
        // A ConfigReader with no extra load already holds the bundled settings.
        assertEquals("127.0.0.1", new ConfigReader().getString("YDHOST"));
        ConfigReader cr = new ConfigReader();
        // The value is decoded as GBK and trimmed of its surrounding spaces.
        cr.load(new ByteArrayInputStream("BACKNAME= 测试 \n".getBytes("GBK")));
        assertEquals("测试", cr.getString("BACKNAME"));
        // A missing key gives null, not an exception.
        assertNull(new ConfigReader().getString("NOSUCHKEY"));
    }

    @Test
    public void phoneTypeIsTheCarrierCode() {
        assertEquals("YD", SMSTool.getPhoneType("13800000000"));
        assertEquals("LT", SMSTool.getPhoneType("13000000000"));
        assertEquals("DX", SMSTool.getPhoneType("18900000000"));
        // Returns null in each case: ten digits, a leading 2, the prefix 100 that is in no list,
        // and null.
        assertNull(SMSTool.getPhoneType("1380000000"));
        assertNull(SMSTool.getPhoneType("23800000000"));
        assertNull(SMSTool.getPhoneType("10000000000"));
        assertNull(SMSTool.getPhoneType(null));
    }

    @Test
    public void gbkHexCodec() {
        // Each GBK byte becomes two upper-case hex digits. 测试 takes four bytes, and the newline
        // becomes 0A.
        assertEquals("B2E2CAD40A", SMS2.StringTobyte("测试\n"));
        assertEquals("B2E2CAD40A", SocketToServer.StringTobyte("测试\n"));
        assertEquals("测试\n", SMS2.byteToString("B2E2CAD40A"));
        // An odd length, non-hex digits or an empty string all give null.
        assertNull(SMS2.byteToString("B2E"));
        assertNull(SMS2.byteToString("ZZ"));
        assertNull(SMS2.byteToString(""));
        // compoMessage hex-encodes id, content and phone separately. For example, "ID" becomes
        // 4944 and "13" becomes 3133.
        assertArrayEquals(new String[] {"4944", "B2E2CAD4", "3133"},
                new SendSMS().compoMessage("ID", "测试", "13")[0]);
    }

    @Test
    public void timeStampsArePadded() {
        assertEquals("07", SendSMS.addZero(7));
        assertEquals("10", SendSMS.addZero(10));
        // getDT is sampled before and after, because the second may tick over between calls. The
        // formatted time, without its separators, must match one of the two samples.
        String before = SendSMS.getDT();
        String formatted = SendSMS.getFormatDT();
        String after = SendSMS.getDT();
        assertTrue(formatted.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        String digits = formatted.replaceAll("\\D", "");
        assertTrue(digits.equals(before) || digits.equals(after));
    }

    @Test
    public void bothLogUtilsLogToTheConsoleLogger() {
        Logger root = Logger.getRootLogger();
        // The console appender named stdout must already be set up from the log4j configuration.
        assertTrue(root.getAppender("stdout") instanceof ConsoleAppender);
        StringWriter lines = new StringWriter();
        // Level, logger name and message give exact lines to compare. startsWith allows the
        // exception's stack trace to follow.
        WriterAppender appender = new WriterAppender(new PatternLayout("%p %c %m%n"), lines);
        root.addAppender(appender);
        try {
            LogUtil.log("one");
            cn.talbetra.sms.util.LogUtil.log("two", new Exception("boom"));
        } finally {
            // Removed in finally so the buffer does not catch other tests' logging.
            root.removeAppender(appender);
        }
        assertTrue(lines.toString().startsWith("DEBUG cn.net.zalbefen.sms.util.LogUtil one\n"
                + "ERROR cn.talbetra.sms.util.LogUtil two\n"));
    }

    @Test
    public void smallMainsEndWithoutError() {
        // Passes as long as neither main throws.
        SendSMS.main(new String[0]);
        DBPool.main(new String[0]);
    }
}

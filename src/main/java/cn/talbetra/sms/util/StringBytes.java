package cn.talbetra.sms.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  This class is used for process String and corresponding bytes
 */
public class StringBytes {
    private StringBytes(){}
    /**
     * 将字串以该机当前编码方式转成十六进字串
     */
    public static String stringToHex(String str)
    {
        String hex = "";
        byte[] ba = str.getBytes();
        for (int i = 0; i < ba.length; i++) {
            // Encoding stops at the first zero byte; later bytes are not encoded.
            if (ba[i] == 0) {
                break;
            }
            // (b + 256) % 256 maps a signed byte to 0..255, e.g. -1 becomes 255. Each byte takes two
            // digits: 0x0A gives "0A".
            hex += Integer.toHexString((ba[i] + 256) % 256 + 256).substring(1);
        }

        return hex.toUpperCase();
    }
    /**
     * 将十六进字串转成该机当前编码方式字串
     */
    public static String hexTostring(String hex)
    {
        byte[] theBytes = new byte[hex.length() / 2];
        for (int i = 0; i < (hex.length() / 2); i++) {
            try {
                // Each pair of hex digits becomes one byte, e.g. "FF" gives 255 - 256 = -1, the
                // same low 8 bits. A pair that fails to parse becomes 0, and an odd trailing digit
                // is ignored.
                theBytes[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) - 256);
            } catch (Exception e) {
                theBytes[i] = 0;
            }
        }
        return new String(theBytes);
    }
    /**
     * 将二进字串以定定长度格式由数据流中读出
     * 字串左边可分为两部分：
     *      一是6 bytes 定长字串型的字串数据长度，及据此字串长度向左的数据流的数据将被读入；
     *      二是定长字串数据的实际数据；
     * hasLength 是指二进字串中 是否包含表明实际数据长度的6 bytes 定长字串型的字串数据长度
     * 若数据中无字串数据长度字段，则其实际长度被定为10字节
     */
    public static String readStrOfBytes(DataInputStream din, boolean hasLength) {
        final int MAX_BYTES = 200;
        byte[] lenBytes = new byte[6];
        int len = 0;
        boolean eof = false;

        if (hasLength) {
            // Reads a 6-digit ASCII decimal length, e.g. "000042" gives 42. All six bytes are
            // always consumed; any non-digit or end of stream then makes the method return null.
            for (int i = 0; i < 6; i++) {
                int aByte = 0;
                try {
                    aByte = din.read();
                } catch (java.io.InterruptedIOException ie) {
                    aByte = 0;
                } catch (Exception e) {
                    aByte = 0;
                }
                if (aByte == -1) {
                    aByte = 0;//EOF set byte to 0
                }

                lenBytes[i] = (byte) aByte;
                if (aByte >= '0' && aByte <= '9') {
                    len = 10 * len + (aByte - '0');
                } else {
                    eof = true;
                }
            }
            if (eof) {
                return null;
            }
        } else {
            len = 10; //default
        }

        byte[] theBytes = new byte[len+5]; //bytes real data
        int i = 0;

        // Stops early at a zero byte or end of stream; the result holds only the bytes read before
        // that point.
        for (i = 0; i < len; i++) {
            int aByte = 0;
            try {
                aByte = din.read();
            } catch (java.io.InterruptedIOException ie) {
                aByte = 0;
            } catch (Exception e) {
                aByte = 0;
            }
            if (aByte == -1) {
                aByte = 0;
                eof = true;
            }
            if (aByte <= 0) {
                break;
            }
            theBytes[i] = (byte) aByte;
        }
        // Whatever the stream still has available is read and discarded, so bytes after this field
        // are lost.
        try {
            if (din.available() > 0) {
                din.read(new byte[din.available()]);
            }
        } catch (Exception e) {
        }

        return new String(theBytes, 0, i);
    }

    /**
     * return Bytes of String with direct charset
     */
    public static int getBytesOfString(String str) {
        // Counts bytes in the platform default charset, not chars.
        return str.getBytes().length;
    }
    /**
     * trim the String to n length with direct charset
     */
    public static String trimStringToBytes(String str, int n) {
        // Bytes from index n on are zeroed, and trim then drops them along with any leading or
        // trailing spaces.
        byte[] theBytes = str.getBytes();
        for (int i = n; i < theBytes.length; i++) {
            theBytes[i] = 0;
        }

        return new String(theBytes).trim();
    }

    /**
     * write a String of Bytes with a length filed
     *   when hasLength is true.
     * @throws IOException if the stream fails; the field may then be partly written
     */
    public static void writeStrOfBytes(DataOutputStream dout, final boolean hasLength,
                                        String str) throws IOException {
        byte[] lenBytes = new byte[6];
        int len = 0;

        byte[] theBytes = str.getBytes();
        len = theBytes.length;

        if (hasLength) {
            // The length written counts the 6-byte field and the trailing zero, e.g. 5 data bytes
            // give "000012". Only the low six digits are kept.
            int aint = len + 7;//write length string
            int ai;
            int aByte;

            for (ai = 0; ai < 6; ai++) {
                lenBytes[5 - ai] = (byte) ( (aint % 10) + '0');
                aint /= 10;
            }
            for (ai = 0; ai < 6; ai++) {
                aByte = lenBytes[ai];
                dout.write(aByte);
            }
        }

        int aByte;

        for (int i = 0; i < len; i++) {
            aByte = theBytes[i];
            // Writing stops at an embedded zero byte, but the length field still counts the whole
            // string.
            if (aByte == 0) {
                break;//partial write
            }
            dout.write(aByte);
        }
        // The terminating zero is always written, with or without a length field.
        dout.write(0);
    }
}

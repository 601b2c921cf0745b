/*
 * Encodes text as GBK hex and sends a batch of messages to an SMS server over a TCP socket.
 * sendMessage writes a six-digit ASCII length header and then the messages, reads the reply up to
 * a zero byte or end of stream, and counts a reply starting with OK as success. The static
 * StringTobyte and byteToString convert between text and uppercase hex, two digits per GBK byte,
 * and SendSMS uses the first to build the fields that are sent.
 */
package cn.net.zalbefen.sms.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 *  Client that sends SMS messages to the SMS server over TCP
 */
public class SMS2 {
    final String succ     = "OK"  ;
    final String fail     = "ERR" ;
    final String charset  = "GBK" ;
    final byte   endbyte  = 0     ;
    final byte   field    = ','   ;
    final byte   row      = ';'   ;
    final int    maxPhoneCount = 256;
    final int    maxMessageCount = 100;
    //sendMessage over TCP
    final int    repeatCount = 3  ;
    /**
     * Width of the decimal length header; the length it carries counts these six bytes too.
     */
    final int    lenbyte = 6      ;
    final int    smsIDlen = 15    ;

    protected String       smsHostname = null  ;
    protected int          smsport     = 8002 ;
    /**
     * Milliseconds to wait before retrying after a failed attempt; it is not applied to the socket
     * itself.
     */
    protected int          timeout     = 10000 ; //10 seconds
    public  SMS2(String hostname, int port, int timeout) {
        this.smsHostname = hostname;
smsport = port;
this.timeout = timeout;
}

   /** 
    * 根据GBK码中的字节值算得该字节的十六进制代名词
    * @param text - String
    * 
    * @return String
    */
  public static String StringTobyte(String text)
  {
       try{
          byte[] bytes=text.getBytes("GBK");
          String result="";
          int len;
          for (int i=0;i<bytes.length;i++) {
              // For a negative byte toHexString gives eight digits, e.g. 0xB0 yields "ffffffb0",
              // so only the last two are kept; a single digit, e.g. "a" for 0x0A, gets a leading
              // zero.
              String hexInteger = Integer.toHexString(bytes[i]);
              len=hexInteger.length();
              if (len > 2)
                  hexInteger = hexInteger.substring(len-2);
              else if (len==1)
                  hexInteger = "0" + hexInteger;
              result+=hexInteger.toUpperCase();
          }
          return result;
       } catch (Exception exception){
              // Any error, including a null text, ends here and the method returns null.
              LogUtil.log("022112> Exception at 'StringTobyte method' -- " + exception.getMessage() );
         return null;
       }
  }
   /** 将十六进制字串按GBK编码还原成字串
    */
  public static String byteToString(String text)
 {
     try{
  	     ByteArrayOutputStream out = new ByteArrayOutputStream();
  	    if((text==null)||(text.length()==0)){
  	   	  LogUtil.log ( "022115> dest String not exist" );
  	   	  return null;
  	   }
  	   int len = text.length();
  	   // Each byte needs two hex digits, so an odd length cannot be decoded.
  	   if ( len % 2 !=0 ) {
  	   	  LogUtil.log ( "022113> dest String length error" );
  	   	  return null;
  	   }
  	   int half = len/2 ;
  	   int value;
  	   String subStr = null;
          for ( int i = 0; i < half; i++  ){
              subStr = text.substring ( 2*i, 2*(i+1) );
            // A pair that is not hex throws and the whole call returns null; e.g. "41" gives byte
            // 0x41, which GBK decodes to "A".
            value = Integer.parseInt (subStr, 16);
            out.write(value);
  	   }
          byte [] data =out.toByteArray();
          out.close();
  	   String result = new String(data,"GBK");
  	   return result;
      } catch (Exception exception){
             LogUtil.log ( "022114> Exception at 'byteToString method' -- " + exception.getMessage() );
         return null;
      }
  }

    /**
     *  Client access the services of Server
     */
    public int sendMessage(String[][] sms) throws Exception {
        // Each pass opens a new connection; a reply other than OK goes straight to the next pass,
        // while an exception first sleeps timeout milliseconds unless it came on the last pass.
        for (int i = 0; i < repeatCount; i++) {
            Socket sock = null;
            try {
                sock = new Socket (smsHostname, smsport);
                LogUtil.log("connect ok!!!");
                InputStream in = sock.getInputStream();
                OutputStream out = sock.getOutputStream();

                // Header value: six for the header plus, for each message with non-null content,
                // its three field lengths and three separators (two commas and the trailing
                // semicolon or zero byte). Chars are counted, which match bytes for the ASCII hex
                // fields compoMessage produces; e.g. fields of 4, 10 and 22 chars give 6+3+36 =
                // 45.
                int length = lenbyte;
                for (int j = 0; j < sms.length; j++) {
                    if (sms[j][1] != null) {
                        length += 3;
                        for (int m = 0; m < 3; m++) {
                            length += (sms[j][m]).length();
                        }
                    }
                }
                // Left-pads with zeros and keeps the last six digits, so 45 becomes "0000045" and
                // then "000045".
                String len = "00000" + length;
                length = len.length();
                if (length > lenbyte) {
                    len = len.substring(length - lenbyte);
                }
                out.write(len.getBytes());
                
                for (int k1 = 0; k1 < sms.length; k1++) {
                    if (sms[k1][1] != null) {
                        out.write(sms[k1][0].getBytes());
                        out.write(field);
                        out.write(sms[k1][1].getBytes());
                        out.write(field);
                        // The recipient field is split on commas and written back with commas
                        // between the parts, so a list of numbers goes out as one field.
                        StringTokenizer tokens = new StringTokenizer(sms[k1][2], ",");
                        int toks = tokens.countTokens();
                        for (int km = 0; km < toks - 1; km++) {
                            out.write(tokens.nextToken().getBytes());
                            out.write(field);
                        }
                        out.write(tokens.nextToken().getBytes());
                        // A row separator goes between messages. The last message is followed
                        // instead by one zero byte, counted in the header like a separator.
                        if (k1 != sms.length - 1) {
                            out.write(row);
                        } else {

                            //最后一条不应该再输ROW
                            out.write(endbyte);
                        }
                    }
                }


                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte chr;
                boolean eof = false;

                // Collects reply bytes until a zero byte or end of stream; the terminator is not
                // kept.
                while (!eof) {
                    chr = (byte)in.read();
                    if (chr == -1) {
                        eof = true;
                        LogUtil.log( "022116> read -1 from readSMSmessage(Socket close)");
                        break;
                    } else if (chr == 0)
                        break;

                    bytes.write(chr);
                }
                bytes.close();

                String echo = bytes.toString();
                boolean success = false;
                if (echo == null) {
                    LogUtil.log("022108> sendMessage ,but sms no answer");
                } else {
                    echo = echo.toUpperCase();
                    LogUtil.log ( "answer =" + echo );
                    // The reply is upper-cased before the prefix checks, so "ok" also counts as
                    // success.
                    if (echo.startsWith(fail)) {
                        LogUtil.log("022109> sendMessage,but sms answer error");
                    } else if (echo.startsWith(succ)) {
                        success = true;
                    } else {
                        LogUtil.log("022117> sendMessage,but sms answer:"+echo );
                    }
                }

                in.close();
                out.close();
               if(success) return 0;
            } catch (Exception exception) {
                LogUtil.log("022110> Exception at 'sendMessage method' -- " + exception.getMessage() ,exception);
                if (i < repeatCount - 1) {
                    Thread.sleep(timeout);
                }
            } finally {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Exception exc2) {
                        LogUtil.log("close> Exception at 'sendMessage method' -- " + exc2.getMessage() );
                    }
                }
            }
        }
        // Reached after repeatCount passes without an OK reply.
        LogUtil.log ("022111> sendMessage to sms error");
        return -1;
    }

}

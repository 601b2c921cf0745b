/*
 * Sends one SMS through SMS2, taking the server host and port from ConfigReader under keys that
 * start with the given SP prefix, and the retry pause from TIMEOUT. compoMessage builds the
 * message as a one-row array of GBK hex fields, with the type and a space put before the content.
 * The static helpers format the current local time with zero-padded fields.
 */
package cn.net.zalbefen.sms.util;

import java.util.Calendar;

/**
 *  This class provide the method of send SMS
 */
public class SendSMS {

    String ServerHost = null;
    int    port       = 0;
    int    timeout    = 0;

    public static String getFormatDT() {
       Calendar calendar = Calendar.getInstance();
     
       int day = calendar.get(Calendar.DATE);
       // Calendar.MONTH counts from zero, hence the +1.
       int month = calendar.get(Calendar.MONTH)+1;
       int year = calendar.get(Calendar.YEAR);
       int hour = calendar.get(Calendar.HOUR_OF_DAY);
       int minute = calendar.get(Calendar.MINUTE);
       int second = calendar.get(Calendar.SECOND);

	   return  year + "-" + addZero(month) + "-" + addZero(day) + " "
               + addZero(hour) + ":" + addZero(minute) + ":" + addZero(second);
    }

    public static String getDT() {
       Calendar calendar = Calendar.getInstance();
     
       int day = calendar.get(Calendar.DATE);
       int month = calendar.get(Calendar.MONTH)+1;
       int year = calendar.get(Calendar.YEAR);
       int hour = calendar.get(Calendar.HOUR_OF_DAY);
       int minute = calendar.get(Calendar.MINUTE);
       int second = calendar.get(Calendar.SECOND);

	   // Same fields as getFormatDT without separators, giving 14 digits for a four-digit year, in
	   // the order year, month, day, hour, minute, second.
	   return  year + addZero(month) + addZero(day)
               + addZero(hour) + addZero(minute) + addZero(second);
    }

    /**
     * Pads only values below ten; e.g. 7 becomes "07" and 12 stays "12".
     */
    public static String addZero(int i){
    	String result = "";
    	if ( i < 10 ) {
    		result = "0"+ i;
    	}
    	else 
    		result =  i + "";
    	
    	return result;
    }
   /** Builds a single-message array with each field hex-encoded
    * @param id message id
    * @param content Message Content
    * @param phone PhoneNumber
    *
    * @return a two dimension array
       */
    public String[][] compoMessage(String id , String  content , String phone ){
        // A null argument makes StringTobyte return null for that cell, and SMS2 skips any row
        // whose content cell is null.
        String [][] eachSms = new String [1][3];
        eachSms[0][0] = SMS2.StringTobyte ( id );
        eachSms[0][1] = SMS2.StringTobyte ( content );
        eachSms[0][2] = SMS2.StringTobyte ( phone );
        return eachSms;
    }
    public int sendSingleMessage( String id , String content , String phone , String type , String SP){
        LogUtil.log("id:"+id +" msg:"+content + " phone:" + phone + " type:"+type+" SP:"+SP);

        ConfigReader cr = new ConfigReader () ;

        this.ServerHost = cr.getString(SP+"HOST");

        // These parses sit outside the try, so a missing or non-numeric PORT or TIMEOUT setting
        // throws NumberFormatException to the caller instead of giving -1.
        this.port       = Integer.parseInt ( cr.getString(SP+"PORT"));

        this.timeout    = Integer.parseInt ( cr.getString("TIMEOUT"));

        SMS2 sms = new SMS2 ( this.ServerHost , this.port , this.timeout );
        int errno = -1;
        try {
            String[][] aSMS = this.compoMessage ( id , type + " "+content, phone );
            // 0 on an OK answer, -1 on failure. An exception is logged and leaves the result at -1.
            errno = sms.sendMessage( aSMS );
        } catch ( Exception aE) {
                LogUtil.log(aE);
        }
        return errno;
    }

        public static void main(String [] args) {
            int result = 0 ;
            LogUtil.log( "the result is: " + result );
        }
}

/*
 * Sends one SMS through SendSMS, tagged with an id made of the configured SERVER prefix and a
 * per-millisecond sequence. send reads SERVER, PORTSHOW and BACKNAME from ConfigReader, asks
 * SMSTool for the phone type, and passes id, text, phone, server and type to sendSingleMessage,
 * returning its int result. createSmsId keeps its counters in static fields, so every caller in
 * the JVM, Sendfromdb and dbtest included, shares one sequence.
 */
package sendsms;

import cn.net.zalbefen.sms.util.ConfigReader;
import cn.net.zalbefen.sms.util.SMSTool;
import cn.net.zalbefen.sms.util.SendSMS;

public class Send {
	private static final String strSmsIdBaseChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static long longSmsIdPrevMillis = 0;
	private static int indexSmsIdCharOne = 0;
	private static int indexSmsIdCharTwo = 0;

	public  int send(String phone,String msg) {
		ConfigReader cr = new ConfigReader();
		String server = cr.getString("SERVER");
		String portshow = cr.getString("PORTSHOW");
		String backname = cr.getString("BACKNAME");
		backname = "";
		SendSMS sendSms = new SendSMS();
		
		String msgId = server + createSmsId();				
		//判断手机号码是否有效，取得手机类型
		String icp = SMSTool
				.getPhoneType(phone);
		if (portshow.equals("1") && backname.length() < 1) {
			backname = "";
		}
		msg = msg + backname;
		int success = sendSms.sendSingleMessage(msgId,msg,phone, server,icp);
		return success;		
	 }
	
	 public static void main(String[] args) {
		 Send sender = new Send();
		 String msg="测试";		 
		 System.out.println(sender.send("13000000000",msg));
		 //发送短信间隔时间，根据短信接口调整
		 try {
		 Thread.sleep(1000);
		 } catch (InterruptedException e) {
		 e.printStackTrace();
		 }
	 }
	/**
	 * Holds the lock on the constant string so the time check and both index updates happen as one
	 * step across threads.
	 */
	public static String createSmsId() {
		synchronized (strSmsIdBaseChars) {
			long longSmsIdMillis = System.currentTimeMillis();

			//Padded to at least 11 characters.
			String strSmsID = Long.toHexString(longSmsIdMillis);
			while (strSmsID.length() < 11) {
				strSmsID = "0" + strSmsID.toUpperCase();
			}
			// Within one millisecond the suffix runs 00, 01 … 0Z, 10 … ZZ, which is 1296 ids;
			// every further call in that millisecond gets ff.
			if (longSmsIdMillis != longSmsIdPrevMillis) {
				strSmsID += "00";
				indexSmsIdCharOne = 0;
				indexSmsIdCharTwo = 1;
			} else {
				if (indexSmsIdCharOne < strSmsIdBaseChars.length()
						&& indexSmsIdCharTwo < strSmsIdBaseChars.length()) {
					strSmsID += strSmsIdBaseChars.charAt(indexSmsIdCharOne)
							+ ""
							+ strSmsIdBaseChars.charAt(indexSmsIdCharTwo);
					indexSmsIdCharTwo++;
					if (indexSmsIdCharTwo == strSmsIdBaseChars.length()) {
						indexSmsIdCharOne++;
						indexSmsIdCharTwo = 0;
					}
				} else {
					//All suffixes of this millisecond are used up.
					strSmsID += "ff";
				}
			}
			longSmsIdPrevMillis = longSmsIdMillis;
			return strSmsID;
		}		
	}
}

/*
 * Reads every value of the mu column in table TEST, printing each with a running count and pausing
 * one second per row. The connection comes from DBPool and is closed in the finally block whether
 * or not the query fails. send repeats Sendfromdb.send, drawing ids from Send.createSmsId.
 */
package sendsms;

import cn.net.zalbefen.sms.util.ConfigReader;
import cn.net.zalbefen.sms.util.DBPool;
import cn.net.zalbefen.sms.util.SMSTool;
import cn.net.zalbefen.sms.util.SendSMS;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class dbtest {
	protected static Connection dbCon = null;
	protected static Statement stm = null;
	protected static DBPool dbp = new DBPool();

	public int send(String phone,String msg) {
		ConfigReader cr = new ConfigReader();
		String server = cr.getString("SERVER");
		String portshow = cr.getString("PORTSHOW");
		String backname = cr.getString("BACKNAME");
		backname = "";
		SendSMS sendSms = new SendSMS();
		
		// The id is the SERVER value followed by the time-and-suffix string from Send.createSmsId,
		// which is at least 13 characters long.
		String msgId = server + Send.createSmsId();				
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
		 dbCon = dbp.createPrivConn("127.0.0.1", "orcl", "sms", "<password>");
		 try {
			stm = dbCon.createStatement();
			String sql="select mu from TEST t";
			ResultSet rs=stm.executeQuery(sql);
			
			// Lines are joined with CRLF and indented with spaces, so the line breaks and
			// indentation are part of the text itself.
			String msg="全体同仁：\r\n";
			msg+="        大家好！\r\n";
			msg+="        由于大家的共同努力和奋勇拼搏，我们的各项事业亮点纷呈、捷报频传。";
			msg+="在这新春佳节来临之际，王五率全体局领导向大家致敬、为大家点赞！\r\n";
			msg+="        恭祝大家羊年吉祥、身体健康、阖家欢乐、万事如意！";
			int i=1;
			while(rs.next()){
				String phone=rs.getString("mu");
				System.out.println(i+":"+phone);
				i++;
				//发送短信间隔时间，根据短信接口调整
				 try {
					 Thread.sleep(1000);
					 } catch (InterruptedException e) {
					 e.printStackTrace();
					 }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closing the connection also closes its statement and result set.
			try {
				if (dbCon != null) dbCon.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		 
	 }
	

}

/*
 * Sends one fixed holiday greeting to every phone number in the phonelist table. main opens a
 * database connection through DBPool and runs the query. For each row it prints a running count
 * with the number, calls send, then waits one second. send follows the same steps as Send.send and
 * takes its id from Send.createSmsId, so ids come from the same shared counter and lock.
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

public class Sendfromdb {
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
			String sql="select phone from phonelist";
			ResultSet rs=stm.executeQuery(sql);
			
			Sendfromdb sender = new Sendfromdb();
			String msg="感谢过去一年您对示例单位的关心、指导、支持！";
			msg+="张三率示例单位全体干部职工，恭祝您身体健康、阖家幸福、春节快乐！";
			int i=1;
			// A SQLException on any row ends the loop; rows before it have already been handed to
			// send, and the connection is still closed below.
			while(rs.next()){
				String phone=rs.getString("phone");
				System.out.println(i+":"+phone);
				i++;
				sender.send(phone,msg);
				//发送短信间隔时间，根据短信接口调整
				 // An interrupt only prints a trace, and the loop goes on with the next row.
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

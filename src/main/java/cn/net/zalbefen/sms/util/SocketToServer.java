package cn.net.zalbefen.sms.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Socket client for the SMS server.
 */
public class SocketToServer {

	Socket socket;
	String strHost;
	int iPort;
	int lTimeOut;

	/**
	 * Connects using the HOST and PORT profile entries of the given service.
	 * 
	 * @param v_strServiceCode service code prefix of the profile keys
	 * @throws java.io.IOException if the connection fails
	 * @throws java.lang.NumberFormatException if the port is not a number
	 */
	public SocketToServer(String v_strServiceCode) throws IOException,
			NumberFormatException {
		this(
				SMSTool.getProfileFactory().getString(v_strServiceCode + "HOST"), // strHost
				SMSTool.getProfileFactory().getString(v_strServiceCode + "PORT"), // strPort
				10000);// lTimeOut 10s
	}

	/**
	 * @param v_strHost String
	 * @param v_iPort int
	 * @throws java.io.IOException if the connection fails
	 */
	public SocketToServer(String v_strHost, int v_iPort) throws IOException {
		this(v_strHost, v_iPort, 10000);// lTimeOut 10s
	}

	/**
	 * @param v_strHost String
	 * @param v_strPort String
	 * @throws java.lang.NumberFormatException if the port is not a number
	 * @throws java.io.IOException if the connection fails
	 */
	public SocketToServer(String v_strHost, String v_strPort)
			throws NumberFormatException, IOException {
		this(v_strHost, Integer.parseInt(v_strPort), 10000);// lTimeOut 10s
	}

	/**
	 * @param v_strHost String
	 * @param v_strPort String
	 * @param v_lTimeOut read timeout in milliseconds
	 * @throws java.lang.NumberFormatException if the port is not a number
	 * @throws java.io.IOException if the connection fails
	 */
	public SocketToServer(String v_strHost, String v_strPort, int v_lTimeOut)
			throws NumberFormatException, IOException {
		this(v_strHost, Integer.parseInt(v_strPort), v_lTimeOut);
	}

	/**
	 * @param v_strHost String
	 * @param v_iPort int
	 * @param v_lTimeOut read timeout in milliseconds
	 * @throws java.io.IOException if the connection fails
	 */
	public SocketToServer(String v_strHost, int v_iPort, int v_lTimeOut)
			throws IOException {
		socket = new Socket(v_strHost, v_iPort);
		socket.setSoTimeout(v_lTimeOut);
		strHost = v_strHost;
		iPort = v_iPort;
		lTimeOut = v_lTimeOut;
	}

	/**
	 * Sends the messages and waits for the server answer. Up to three attempts, each after the
	 * first on a new connection.
	 * 
	 * @param aRequestParams String[][]
	 * @return int 1 on success, 0 on failure
	 */
	public int sendMessage(String[][] aRequestParams) {
		for (int iErrorLoop = 0; iErrorLoop < 3; iErrorLoop++) {//错误处理， 循环次数
			try {
				if (socket.isClosed()) {
					socket = new Socket(strHost, iPort);
					socket.setSoTimeout(lTimeOut);
				}
				InputStream inputstream = socket.getInputStream();
				OutputStream outputstream = socket.getOutputStream();
				int iLoop1;
				int length = 6;
				for (iLoop1 = 0; iLoop1 < aRequestParams.length; iLoop1++) {
					if (aRequestParams[iLoop1][1] != null) {
						length += 3;
						for (int iLoop2 = 0; iLoop2 < 3; iLoop2++) {
							length += aRequestParams[iLoop1][iLoop2].length();
						}
					}
				}

				String strLength = "00000" + length;
				length = strLength.length();
				if (length > 6) {
					strLength = strLength.substring(length - 6);
				}
				outputstream.write(strLength.getBytes());

				//send the message

				for (iLoop1 = 0; iLoop1 < aRequestParams.length; iLoop1++) {
					if (aRequestParams[iLoop1][1] != null) {
						outputstream.write(aRequestParams[iLoop1][0].getBytes());
						outputstream.write(',');
						outputstream.write(aRequestParams[iLoop1][1].getBytes());
						outputstream.write(',');
						//phone
						StringTokenizer stringtokenizer = new StringTokenizer(
								aRequestParams[iLoop1][2], ",");
						int tokens = stringtokenizer.countTokens();
						for (int iLoop2 = 0; iLoop2 < tokens - 1; iLoop2++) {
							outputstream.write(stringtokenizer.nextToken()
									.getBytes());
							outputstream.write(',');
						}
						outputstream.write(stringtokenizer.nextToken()
								.getBytes());
						if (iLoop1 != aRequestParams.length - 1) {
							outputstream.write(';');
						} else {
							//Add 0.
							outputstream.write(0);
						}
					}
				}
				String strResponseMessage;
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				boolean binit = false;
				while (!binit) {
					byte b = (byte) inputstream.read();
					if (b == -1) {
						LogUtil.log("022116> read -1 from readSMSmessage(Socket close)");
						break;
					}
					if (b == 0) {
						break;
					}
					bytearrayoutputstream.write(b);
				}
				bytearrayoutputstream.close();
				strResponseMessage = bytearrayoutputstream.toString();
				boolean success = false;
				if (strResponseMessage == null) {
					LogUtil.log("022108> sendMessage ,but sms no answer");
				} else {
					strResponseMessage = strResponseMessage.toUpperCase();
					if (strResponseMessage.startsWith("ERR")) {
						LogUtil.log("022109> sendMessage,but sms answer error");
					} else if (strResponseMessage.startsWith("OK")) {
						success = true; //返回OK，就表示成功
					} else {
						LogUtil.log("022117> sendMessage,but sms answer:" + strResponseMessage);
					}
				}
				inputstream.close();
				outputstream.close();
				socket.close();
				if (success) {
					return 1;
				}

			} catch (Exception ex) {
				LogUtil.log("022110> Exception at 'sendMessage method' -- "
						+ ex.getMessage(), ex);
				try {
					socket.close();
				} catch (IOException e) {
				}
				if (iErrorLoop < 2) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException interruptedexception) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
		LogUtil.log("022111> sendMessage to sms error");
		return 0;
	}

	//send single message to server.
	/**
	 * @param sPhone String
	 * @param sMessage String
	 * @return int
	 */
	public int sendMessage(String sPhone, String sMessage) {
		return this.sendMessage(createSmsId(), sPhone, sMessage);
	}

	private static String strSmsIdBaseChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static long longSmsIdPrevMillis = 0;
	private static int indexSmsIdCharOne = 0;
	private static int indexSmsIdCharTwo = 0;

	/**
	 * @return String the new message id
	 */
	public String createSmsId() {
		long longSmsIdMillis = System.currentTimeMillis();

		//Padded to at least 11 characters.
		String strSmsID = Long.toHexString(longSmsIdMillis);
		while (strSmsID.length() < 11) {
			strSmsID = "0" + strSmsID.toUpperCase();
		}
		if (longSmsIdMillis != longSmsIdPrevMillis) {
			strSmsID += "00";
			indexSmsIdCharOne = 0;
			indexSmsIdCharTwo = 1;
		} else {
			if ((indexSmsIdCharOne < strSmsIdBaseChars.length())
					&& (indexSmsIdCharTwo < strSmsIdBaseChars.length())) {
				strSmsID += strSmsIdBaseChars.charAt(indexSmsIdCharOne) + ""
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
		strSmsID = "SH" + strSmsID;
		longSmsIdPrevMillis = longSmsIdMillis;
		return strSmsID;

	}

	/**
	 * @param SSID String
	 * @param sPhone String
	 * @param sMessage String
	 * @return int 
	 */
	public int sendMessage(String SSID, String sPhone, String sMessage) {
		String[][] aMessageList = new String[1][3];
		aMessageList[0][0] = StringTobyte(SSID);
		aMessageList[0][1] = StringTobyte(sMessage);
		aMessageList[0][2] = StringTobyte(sPhone);

		return this.sendMessage(aMessageList);
	}

	/**
	 * Encodes the text as GBK and returns its bytes as upper-case hex.
	 * 
	 * @param strMessage String
	 * @return String the hex string, or null on error
	 */
	public static String StringTobyte(String strMessage) {
		try {
			String res = "";
			byte[] tmpbyte = null;
			String strtmp = null;

			tmpbyte = strMessage.getBytes("GBK");
			for (int i = 0; i < tmpbyte.length; i++) {
				strtmp = Integer.toHexString(tmpbyte[i]);
				int len = strtmp.length();
				if (len > 2) {
					strtmp = strtmp.substring(len - 2);
				} else if (len == 1) {
					strtmp = "0" + strtmp;
				}
				res += strtmp.toUpperCase();
			}

			return res;
		} catch (Exception ex) {
			LogUtil.log("022112> Exception at 'StringTobyte method' -- "
					+ ex.getMessage());
			return null;
		}

	}

}

package cn.net.zalbefen.sms.util;

/**
 *  This class provides the carrier of a phone number and the gateway settings
 */
public class SMSTool {
    // Leading three digits of the mobile numbers of each carrier
    private static final String YD = "134,135,136,137,138,139,147,148,150,151,152,157,158,159,172,178,182,183,184,187,188,195,197,198";
    private static final String LT = "130,131,132,145,146,155,156,166,167,171,175,176,185,186,196";
    private static final String DX = "133,149,153,173,174,177,180,181,189,190,191,193,199";

    private SMSTool(){}

    /**
     * 取得手机号码的运营商代码：YD 移动，LT 联通，DX 电信；不是有效的手机号码时返回 null
     */
    public static String getPhoneType(String phone) {
        if (phone == null || !phone.matches("1[0-9]{10}")) {
            return null;
        }
        String head = phone.substring(0, 3);
        if (YD.indexOf(head) >= 0) {
            return "YD";
        } else if (LT.indexOf(head) >= 0) {
            return "LT";
        } else if (DX.indexOf(head) >= 0) {
            return "DX";
        }
        return null;
    }

    /**
     * The settings of sgip.properties
     */
    public static ConfigReader getProfileFactory() {
        return new ConfigReader();
    }
}

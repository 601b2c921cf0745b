/*
 * Same static logging front as the other LogUtil, with its own Logger for this class: messages
 * without a Throwable go to debug, and messages with one go to error. A null String is logged as
 * empty and a null Object is ignored; DBPool writes its messages here.
 */
package cn.talbetra.sms.util;

import org.apache.log4j.Logger;

/**
 *  This class is used to create log
 */
public class LogUtil {

    private static final LogUtil util = new LogUtil();
    private Logger log = null;

    private LogUtil() {
        log = Logger.getLogger(this.getClass());
    }

    public static void log(String msg) {
        log(msg, null);
    }

    public static void log(Object msg) {
        if (msg != null) {
            log(msg.toString(), null);
        }
    }

    public static void log(Throwable error) {
        log(error.toString(), error);
    }

    public static void log(String msg, Throwable error) {
        if (msg == null) {
            msg = "";
        }

        if (error != null) {
            util.log.error(msg, error);
        } else {
            util.log.debug(msg);
        }
    }
}

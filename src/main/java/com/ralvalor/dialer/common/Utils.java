/*
 * Static helpers for validating strings, ports, collections, send modes and server modes. Also
 * parses JSON with fastjson, reads the local host name and renders stack traces. Failures are
 * logged and turned into fallback values (null or an empty string) rather than thrown.
 */
package com.ralvalor.dialer.common;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    private static Logger m_logger = LoggerFactory.getLogger(Utils.class);

    /**
     * Valid ports run from 1024 to 65535 inclusive, so privileged ports below 1024 are rejected.
     */
    private final static int MIN_PORT = 1024;
    private final static int MAX_PORT = 65536 - 1;

    public static boolean checkString(final String param) {
        return param != null && param.length() > 0;
    }

    /**
     * matches() needs the whole string to fit. With "a.c", "abc" passes and "abcd" fails. The
     * pattern is compiled again on every call.
     */
    public static boolean checkStringFormat(final String param, final String regExString) throws PatternSyntaxException {
        Pattern p = Pattern.compile(regExString);
        Matcher m = p.matcher(param);
        return m.matches();
    }

    public static boolean checkPort(final int port) {
        return port >= MIN_PORT && port <= MAX_PORT;
    }

    /**
     * Returns null when parsing throws, so callers must check for null.
     */
    public static JSONObject str2Json(long logIndex, final String str) {
        String logFlag = "Utils.str2Json";
        try {
            return JSONObject.parseObject(str);
        }
        catch (Exception ex) {
            m_logger.warn("[lid:{}][{}] exception happend! String:{} detail:{}", logIndex, logFlag, str, ex);
            return null;
        }
    }

    public static int getMin(final int firstVal, final int secVal) {
        // Equal values return firstVal.
        return firstVal > secVal ? secVal : firstVal;
    }

    //机构业务外发模式
    public static class SendMode
    {
        public static final int PULL = 2;                   //使用用户拉模式
        public static final int SWITCH_MOSQUITTO = 3;       //通过mosquitto转发
        public static final int PUSH_WITHOUT_BACKUP = 4;    //push模式只在线发送，发送失败即返回。
        public static final int PUSH_GROUP_MSG = 5;         //推送群聊消息
        public static final int PUSH_BROADCAST = 6;         //推送发现消息

        /**
         * Accepts exactly the five codes 2 to 6; for example 1 and 7 are rejected.
         */
        public static boolean checkSendMode(int nMode){
            return PULL == nMode || SWITCH_MOSQUITTO == nMode
                    || PUSH_WITHOUT_BACKUP == nMode || PUSH_GROUP_MSG == nMode
                    || PUSH_BROADCAST == nMode;
        }
    }

    public static String getHostName(long logIndex) {
        String logFlag = "Utils.getHostName";
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            m_logger.warn("[lid:{}][{}] exception happend! detail:{}", logIndex, logFlag, e);
        }

        // An empty string is the result when the local host name cannot be resolved.
        return "";
    }

    public static <T> boolean checkCollection(Collection<T> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Accepts only the three SERVER_MODE codes 1, 2 and 3 from Constants.
     */
    public static boolean checkServerMode(int mode){
        if (mode == Constants.SERVER_MODE_NONBLOCK
                || mode == Constants.SERVER_MODE_THREAD_POOL
                || mode == Constants.SERVER_MODE_THREADEDSELECTOR) {
            return true;
        }
        return false;
    }

    /**
     * A null throwable yields an empty string. The outer catch only satisfies StringWriter.close's
     * checked IOException signature.
     */
    public static String getStackTrace(Throwable throwable) {
        try {
            try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
                if (throwable != null) {
                    throwable.printStackTrace(pw);
                    pw.flush();
                    sw.flush();
                    return sw.toString();
                }
                return "";
            }
        } catch (IOException e) {
            return "";
        }
    }
}

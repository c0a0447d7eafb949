/*
 * Integer result codes carried in the res field of Thrift results.
 */
package com.ralvalor.dialer.common;

public class RetCode {
    public static final int SUCCESS = 200; //请求处理成功
    public static final int NO_CONTENT = 551; // 内容获取失败(非异常类型)
    public static final int INNER_ERROR = 553; // 内部异常
}

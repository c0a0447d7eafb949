/*
 * Shared constants: negative log indexes for startup and test, a listener thread count, and the
 * three server-mode codes.
 */
package com.ralvalor.dialer.common;

public class Constants {

    public static final long LOG_INDEX_INIT = -1;
    public static final long LOG_INDEX_TEST = -2;

    public static final int THRIFT_THREAD_NUM_LISTENER = 10; //消息接收线程数目
    /**
     * Mode codes chosen by RpcStubFactory when picking a transport and accepted by
     * Utils.checkServerMode.
     */
    public static final int SERVER_MODE_THREAD_POOL = 1;
    public static final int SERVER_MODE_NONBLOCK = 2;
    public static final int SERVER_MODE_THREADEDSELECTOR = 3;
}

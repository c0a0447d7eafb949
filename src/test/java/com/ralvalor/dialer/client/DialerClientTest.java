package com.ralvalor.dialer.client;

import static org.junit.Assert.assertFalse;

import com.ralvalor.dialer.common.Constants;

import org.junit.Test;

public class DialerClientTest {

    @Test
    public void initFailsWithoutAConfig() {
        DialerClient client = new DialerClient("127.0.0.1", 9090, Constants.SERVER_MODE_THREADEDSELECTOR, null, 2000);
        assertFalse(client.init(Constants.LOG_INDEX_TEST));
    }
}

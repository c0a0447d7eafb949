/*
 * Checks that ReflexUtil.newInstance builds a class named by a string through the constructor with
 * the given parameter types, and returns null instead of throwing when no such class exists.
 */
package com.ralvalor.dialer.clientpool;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvalor.dialer.common.Constants;

import org.junit.Test;

public class ReflexUtilTest {

    /**
     * Matches RpcStubFactory's (host, port, mode, int) constructor, which DialerClientTest also
     * calls directly.
     */
    private static final Class<?>[] FACTORY_PARAMS = {String.class, int.class, int.class, int.class};

    @Test
    public void newInstanceBuildsTheNamedClass() {
        Object factory = ReflexUtil.newInstance("com.ralvalor.dialer.clientpool.RpcStubFactory",
                FACTORY_PARAMS, "127.0.0.1", 9090, Constants.SERVER_MODE_THREADEDSELECTOR, 2000);
        assertTrue(factory instanceof RpcStubFactory);
    }

    @Test
    public void newInstanceGivesNullForAnUnknownClass() {
        assertNull(ReflexUtil.newInstance("com.ralvalor.dialer.clientpool.NoSuchFactory",
                FACTORY_PARAMS, "127.0.0.1", 9090, Constants.SERVER_MODE_THREADEDSELECTOR, 2000));
    }
}

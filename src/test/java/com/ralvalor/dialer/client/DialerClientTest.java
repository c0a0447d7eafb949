/*
 * Runs DialerClient against DialerStubServer on loopback and checks lookups in each of the three
 * server modes. It also checks INNER_ERROR when no server listens or the transports do not match,
 * and that RpcStubPool.iNum goes back to its earlier value after shutdown or after a broken
 * connection is dropped. Each test that starts a server stores it in the shared server field, and
 * stopServer stops it after the test.
 */
package com.ralvalor.dialer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.dialer.clientpool.RpcStubFactory;
import com.ralvalor.dialer.clientpool.RpcStubPool;
import com.ralvalor.dialer.clientpool.RpcStubPoolConfig;
import com.ralvalor.dialer.common.Constants;
import com.ralvalor.dialer.common.RetCode;
import com.ralvalor.dialer.stub.DialerStubServer;
import com.ralvalor.thrift.datatype.ResLong;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TTransportException;
import org.junit.After;
import org.junit.Test;

/**
 * DialerClient against the stand-in server on loopback. RpcStubPool.iNum is shared by every
 * pool, so it is compared with the value read before, never with a fixed number.
 */
public class DialerClientTest {

    private static final String HOST = "127.0.0.1";
    private static final String KNOWN_MOBILE = "13800138000"; // 10001 in stubs/users.properties
    private static final String UNKNOWN_MOBILE = "13000000000";

    /**
     * Null in tests that start no server, so stopServer skips them.
     */
    private TServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Binding port 0 lets the system pick a free port, and closing the socket frees it again. The
     * port is then handed to the server, or left with no listener for the no-server tests.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private int startServer(int mode) throws Exception {
        int port = freePort();
        server = DialerStubServer.create(port, mode, DialerStubServer.loadUsers("stubs/users.properties"));
        // serve() blocks until stop(), so it runs on its own thread.
        new Thread(server::serve).start();
        // Waits at most 500 × 10 ms, about five seconds, for the server. If it never starts, the
        // port is still returned and the later lookups fail.
        for (int i = 0; i < 500 && !server.isServing(); i++) {
            Thread.sleep(10);
        }
        return port;
    }

    /** Looks up a known and an unknown mobile, then checks that shutdown closes the connections. */
    private static void lookUpAndShutdown(DialerClient client) {
        // Read before init so that connections opened by this client are measured against the
        // count left by earlier tests.
        int before = RpcStubPool.iNum.get();
        assertTrue(client.init(Constants.LOG_INDEX_TEST));

        ResLong known = client.getUserIdByMobile(1L, "test", KNOWN_MOBILE, null);
        assertEquals(RetCode.SUCCESS, known.res);
        assertEquals(10001L, known.value);
        ResLong unknown = client.getUserIdByMobile(2L, "test", UNKNOWN_MOBILE, null);
        assertEquals(RetCode.NO_CONTENT, unknown.res);

        // At least one connection was made by the lookups and is still counted.
        assertTrue(RpcStubPool.iNum.get() > before);
        client.shutdown(Constants.LOG_INDEX_TEST);
        // Equal again only if shutdown destroyed every connection this client opened.
        assertEquals(before, RpcStubPool.iNum.get());
    }

    @Test
    public void lookUpOnThreadedSelectorServer() throws Exception {
        // Passes only when the two-argument constructor's defaults can talk to this
        // threaded-selector server.
        lookUpAndShutdown(new DialerClient(HOST, startServer(Constants.SERVER_MODE_THREADEDSELECTOR)));
    }

    @Test
    public void lookUpOnNonblockingServer() throws Exception {
        int port = startServer(Constants.SERVER_MODE_NONBLOCK);
        lookUpAndShutdown(new DialerClient(HOST, port, Constants.SERVER_MODE_NONBLOCK, new RpcStubPoolConfig(), 2000));
    }

    @Test
    public void lookUpOnThreadPoolServer() throws Exception {
        int port = startServer(Constants.SERVER_MODE_THREAD_POOL);
        lookUpAndShutdown(new DialerClient(HOST, port, Constants.SERVER_MODE_THREAD_POOL, new RpcStubPoolConfig(), 2000));
    }

    @Test
    public void lookUpWithoutAServerIsAnInnerError() throws Exception {
        // Nothing listens on this port. Init must still succeed, so the pool does not connect at
        // init, and the failure shows up only in the lookup.
        DialerClient client = new DialerClient(HOST, freePort());
        assertTrue(client.init(Constants.LOG_INDEX_TEST));
        ResLong res = client.getUserIdByMobile(1L, "test", KNOWN_MOBILE, null);
        assertEquals(RetCode.INNER_ERROR, res.res);
        assertEquals(-1L, res.value);
        client.shutdown(Constants.LOG_INDEX_TEST);
    }

    @Test(expected = TTransportException.class)
    public void aFailedConnectReachesThePoolAsItsOwnError() throws Exception {
        // A raw GenericObjectPool rethrows the factory's error, so this shows that makeObject
        // passes the failed connect through as a TTransportException.
        new GenericObjectPool<>(new RpcStubFactory(HOST, freePort(), Constants.SERVER_MODE_THREADEDSELECTOR, 2000)).borrowObject();
    }

    @Test
    public void aBrokenConnectionIsDroppedNotReturned() throws Exception {
        // A plain-socket client against a framed server: the call fails on the transport.
        int port = startServer(Constants.SERVER_MODE_THREADEDSELECTOR);
        // SERVER_MODE_THREAD_POOL makes the client use a plain socket, while the server expects
        // framed messages.
        DialerClient client = new DialerClient(HOST, port, Constants.SERVER_MODE_THREAD_POOL, new RpcStubPoolConfig(), 2000);
        int before = RpcStubPool.iNum.get();
        assertTrue(client.init(Constants.LOG_INDEX_TEST));
        ResLong res = client.getUserIdByMobile(1L, "test", KNOWN_MOBILE, null);
        assertEquals(RetCode.INNER_ERROR, res.res);
        // The count is back at its earlier value, so the failed connection was invalidated and
        // destroyed instead of returned to the pool.
        assertEquals(before, RpcStubPool.iNum.get());
        client.shutdown(Constants.LOG_INDEX_TEST);
    }

    @Test
    public void initFailsWithoutAConfig() {
        // A null pool config makes init return false instead of throwing.
        DialerClient client = new DialerClient(HOST, 9090, Constants.SERVER_MODE_THREADEDSELECTOR, null, 2000);
        assertFalse(client.init(Constants.LOG_INDEX_TEST));
    }
}

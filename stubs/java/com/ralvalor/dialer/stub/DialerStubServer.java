package com.ralvalor.dialer.stub;

import com.ralvalor.dialer.common.Constants;
import com.ralvalor.dialer.common.RetCode;
import com.ralvalor.dialer.thrift.stub.ServiceStub;
import com.ralvalor.thrift.datatype.ResLong;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Stand-in for the dialer server, which is not in this repository: it answers echo and looks
 * mobiles up in a properties file of mobile=userId lines, on the loopback address, so that
 * DialerClient has something to talk to in tests and in the example.
 */
public class DialerStubServer implements ServiceStub.Iface {

    private final Properties users;

    public DialerStubServer(Properties users) {
        this.users = users;
    }

    @Override
    public ResStr echo(long logIndex, String logFlag, String msg, String ext) {
        return new ResStr(RetCode.SUCCESS, msg, ext);
    }

    @Override
    public ResLong getUserIdByMobile(long logIndex, String caller, String mobile, String ext) {
        String userId = users.getProperty(mobile);
        if (userId == null) {
            return new ResLong(RetCode.NO_CONTENT, -1L, ext);
        }
        return new ResLong(RetCode.SUCCESS, Long.parseLong(userId), ext);
    }

    /**
     * Builds a server for the mode, as RpcStubFactory expects it: a plain socket for
     * SERVER_MODE_THREAD_POOL, framed messages for the other two. Call serve() to run it.
     */
    public static TServer create(int port, int mode, Properties users) throws TTransportException {
        TMultiplexedProcessor processor = new TMultiplexedProcessor();
        processor.registerProcessor("dialerServiceOperate",
                new ServiceStub.Processor<ServiceStub.Iface>(new DialerStubServer(users)));
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (mode == Constants.SERVER_MODE_THREAD_POOL) {
            return new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(address)).processor(processor));
        } else if (mode == Constants.SERVER_MODE_NONBLOCK) {
            return new TNonblockingServer(new TNonblockingServer.Args(new TNonblockingServerSocket(address)).processor(processor));
        }
        return new TThreadedSelectorServer(new TThreadedSelectorServer.Args(new TNonblockingServerSocket(address)).processor(processor));
    }

    public static Properties loadUsers(String usersFile) throws IOException {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(in);
        }
        return users;
    }

    /**
     * Arguments: port, mode (Constants.SERVER_MODE_*), users file. Serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: DialerStubServer port mode usersFile");
            System.exit(2);
        }
        TServer server = create(Integer.parseInt(args[0]), Integer.parseInt(args[1]), loadUsers(args[2]));
        System.out.println("DialerStubServer serving on 127.0.0.1:" + args[0] + " in mode " + args[1]);
        server.serve();
    }
}

/*
 * Commons-pool factory that creates, validates and destroys Thrift connections to one host and
 * port. makeObject builds a socket, a transport chosen by server mode, a binary protocol
 * multiplexed under the service name "dialerServiceOperate", and the generated client. It opens
 * the transport and counts the connection in RpcStubPool.iNum; destroyObject closes it and undoes
 * the count. validateObject checks the raw socket's state, then makes an echo round trip.
 */
package com.ralvalor.dialer.clientpool;

import com.ralvalor.dialer.common.Constants;
import com.ralvalor.dialer.common.RetCode;
import com.ralvalor.dialer.thrift.stub.ServiceStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcStubFactory implements PooledObjectFactory<RpcClient<ServiceStub.Client>> {


    private static final String OK = "OK";

    private final String host;
    private final int port;
    private final int serverMode;
    private final int timeout;

    /**
     * Log index for the factory's own messages: it starts at -1 and is decremented, so successive
     * entries carry -1, -2, -3 and so on.
     */
    private AtomicInteger logId = new AtomicInteger(-1);

    private static Logger logger = LoggerFactory.getLogger(RpcStubFactory.class);


    private String getClassName(){
        return "RpcStubFactory";
    }

    public RpcStubFactory(String host, int port, int mode, int timeout) {
        this.host = host;
        this.port = port;
        this.serverMode = mode;
        this.timeout = timeout;
    }

    @Override
    public PooledObject<RpcClient<ServiceStub.Client>> makeObject() throws TTransportException {
        String logFlag = getClassName() + ".makeObject";
        TTransport transport = null;
        TMultiplexedProtocol tmprotocol = null;
        TSocket tsocket = null;
        try {

            // Thread-pool mode speaks unframed binary over the bare socket. Nonblocking and
            // threaded-selector modes wrap the socket in TFramedTransport, because those Thrift
            // server types expect framed messages.
            if (serverMode == Constants.SERVER_MODE_THREAD_POOL){
                tsocket = new TSocket(host, port, timeout);
                transport = tsocket;
                TProtocol protocol = new TBinaryProtocol(transport);
                tmprotocol = new TMultiplexedProtocol(protocol, "dialerServiceOperate");

            }
            else if (serverMode == Constants.SERVER_MODE_NONBLOCK || serverMode == Constants.SERVER_MODE_THREADEDSELECTOR) {
                tsocket = new TSocket(host, port, timeout);
                transport = new TFramedTransport(tsocket);

                TProtocol protocol = new TBinaryProtocol(transport);
                tmprotocol = new TMultiplexedProtocol(protocol, "dialerServiceOperate"); //设置服务名称

            }

            // The raw TSocket is kept next to the transport so validateObject can inspect the
            // underlying java.net.Socket even when it is wrapped in a framed transport.
            RpcClient<ServiceStub.Client> rpcClient = new RpcClient<ServiceStub.Client>(
                    new ServiceStub.Client(tmprotocol), transport, tsocket);
            rpcClient.getTTransport().open();

            // Counted only after open succeeds, which pairs it with the decrement in
            // destroyObject.
            RpcStubPool.iNum.incrementAndGet();
            return new DefaultPooledObject<RpcClient<ServiceStub.Client>>(rpcClient);

        } catch (TTransportException e) {
            // getAndDecrement logs the current id and then moves the counter down for the next
            // message.
            logger.warn("[lid:{}][{}] getTTransport failed! TTransportException detail:{}",
                    logId.getAndDecrement(), logFlag, e);
            // A failed open is logged and rethrown, so the pool reports the real connection error.
            throw e;
        }
    }

    @Override
    public void destroyObject(PooledObject<RpcClient<ServiceStub.Client>> pooledObject) {
        String logFlag = getClassName() + ".destroyObject";
        if (pooledObject == null) {
            logger.warn("[lid:{}][{}]Object is empty!", logId.getAndDecrement(), logFlag);
            return;
        }
        RpcClient<ServiceStub.Client> rpcClient = pooledObject.getObject();
        // Closing a framed transport also closes the socket it wraps.
        rpcClient.getTTransport().close();
        RpcStubPool.iNum.decrementAndGet();
        return;
    }

    @Override
    public boolean validateObject(PooledObject<RpcClient<ServiceStub.Client>> pooledObject) {
        String logFlag = getClassName() + ".validateObject";
        // Every validation uses up one id, and the log lines below all reuse it through
        // logId.get().
        logId.getAndDecrement();
        if (pooledObject == null) {
            logger.warn("[lid:{}][{}]Object is empty!", logId.get(), logFlag);
            return false;
        }
        try {
            RpcClient<ServiceStub.Client> rpcClient = pooledObject.getObject();
            // The local socket-state check runs first, which avoids a network round trip on a
            // socket that is already closed or shut down.
            if (!checkSocket(rpcClient.getTSocket().getSocket())){
                logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(), logFlag);
                return false;
            }

            // The connection counts as valid only when the server returns SUCCESS and echoes back
            // exactly "OK". A null value makes equals throw, which the catch turns into false.
            ResStr resStr = rpcClient.getClient().echo(logId.get(), logFlag, OK, null);
            if (resStr.res != RetCode.SUCCESS){
                logger.warn("[lid:{}][{}] err result!", logId.get(), logFlag);
                return false;
            }

            return resStr.value.equals(OK);

        } catch (Exception e) {
            logger.warn("[lid:{}][{}]validateObject fail! Exception detail:{}",
                    logId.get(), logFlag, e);

            return false;
        }
    }

    /**
     * Both lifecycle hooks do nothing, so borrowed and returned connections keep their state
     * untouched.
     */
    @Override
    public void activateObject(PooledObject<RpcClient<ServiceStub.Client>> pooledObject) {
        return;
    }

    @Override
    public void passivateObject(PooledObject<RpcClient<ServiceStub.Client>> pooledObject) {
        return;
    }

    /**
     * All six conditions must hold. For example, a socket that is connected but has its output
     * shut down fails this check.
     */
    private boolean checkSocket(Socket socket) {
        if (socket != null
                && socket.isBound()
                && !socket.isClosed()
                && socket.isConnected()
                && !socket.isInputShutdown()
                && !socket.isOutputShutdown()) {
            return true;
        } else {
            return false;
        }
    }
}

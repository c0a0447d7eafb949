/*
 * Wraps a pooled Thrift client for looking up a user id by mobile number. A caller builds it, then
 * must call init, which creates the connection factory and the pool. Each lookup borrows one
 * connection, calls the remote method, and hands the connection back, or marks it broken on a
 * Thrift error. shutdown destroys the pool.
 */
package com.ralvalor.dialer.client;

import com.ralvalor.dialer.clientpool.RpcClient;
import com.ralvalor.dialer.clientpool.RpcStubFactory;
import com.ralvalor.dialer.clientpool.RpcStubPool;
import com.ralvalor.dialer.clientpool.RpcStubPoolConfig;
import com.ralvalor.dialer.common.Constants;
import com.ralvalor.dialer.common.RetCode;
import com.ralvalor.dialer.thrift.stub.ServiceStub;
import com.ralvalor.thrift.datatype.ResLong;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialerClient{

    private static Logger logger = LoggerFactory.getLogger(DialerClient.class);

    /**
     * Stays null until init succeeds, so calling getUserIdByMobile or shutdown before init throws
     * NullPointerException.
     */
    private RpcStubPool<RpcClient<ServiceStub.Client>> rpcstubpool = null;

    private RpcStubPoolConfig config;
    private int timeout;
    private int serverMode;
    private String sHost;
    private int sPort;
    {
        // Instance initializers run before either constructor body, so the five-argument
        // constructor overwrites these defaults while the two-argument one keeps them.
        timeout = 2000;
        serverMode = Constants.SERVER_MODE_THREADEDSELECTOR;
    }

    /**
     * Overrides the RpcStubPoolConfig defaults: idle testing is turned off and the idle eviction
     * age becomes one hour (60*60*1000 = 3,600,000 ms). testOnBorrow makes the pool run the
     * factory's validateObject, a socket check plus an echo call, on every borrow.
     */
    public DialerClient(String serverHost, int serverPort) {
        sHost = serverHost;
        sPort = serverPort;
        config = new RpcStubPoolConfig();
        config.setMaxTotal(100);
        config.setMaxIdle(100);
        config.setMaxWaitMillis(3000);
        config.setTestWhileIdle(false);
        config.setMinEvictableIdleTimeMillis(60 * 60 * 1000);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(false);
    }

    public DialerClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config, int timeout) {
        this.timeout = timeout;
        this.config = config;
        this.serverMode = serverMode;
        sHost = serverHost;
        sPort = serverPort;
    }

    /**
     * Returns false if the pool fails to initialise; the factory only opens connections when the
     * pool asks it to create objects.
     */
    public boolean init(long logIndex) {
        String logFlag = "DialerClient.init";
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}",
                logIndex, logFlag, sHost, sPort, serverMode);

        PooledObjectFactory<RpcClient<ServiceStub.Client>> rpcfactory = new RpcStubFactory(sHost, sPort, serverMode,timeout);
        rpcstubpool = new RpcStubPool<>();
        if (!rpcstubpool.init(logIndex, config, rpcfactory)) {
            logger.warn("[lid:{}][{}] rpcpool init failed!", logIndex, logFlag);
            return false;
        }

        return true;
    }

    /**
     * A null result is treated by the caller as "no connection available".
     */
    private RpcClient<ServiceStub.Client> getServiceClient(long logIndex) {
        return rpcstubpool.getResource(logIndex);
    }

    /**
     * 根据手机号码获取用户id
     * @param logIndex 日志号
     * @param caller 外呼方
     * @param mobile 外呼号码
     * @param ext 扩展字段
     */
    public ResLong getUserIdByMobile(long logIndex, String caller, String mobile, String ext) {
        String logFlag = "DialerClient.getUserIdByMobile";
        logger.debug("[lid:{}][{}] caller:{}, mobile:{}", logIndex, logFlag, caller, mobile);
        RpcClient<ServiceStub.Client> client = null;
        try {
            client = getServiceClient(logIndex);
            if(client == null){
                logger.warn("[lid:{}][{}] can't get Dialer Client", logIndex, logFlag);
                // No connection is reported as INNER_ERROR with value -1 and no ext, the same
                // shape used for Thrift failures.
                return new ResLong(RetCode.INNER_ERROR, -1L, null);
            }

            ServiceStub.Client stub = client.getClient();
            ResLong res = stub.getUserIdByMobile(logIndex, caller, mobile, ext);
            // SUCCESS and NO_CONTENT are both normal outcomes and differ only in log level; any
            // other code is logged as a warning but still passed back to the caller.
            if (RetCode.SUCCESS == res.res) {
                logger.debug("[lid:{}][{}] id:{}", logIndex, logFlag, res.value);
            } else if (RetCode.NO_CONTENT == res.res) {
                logger.info("[lid:{}][{}] res:{}", logIndex, logFlag, res);
            } else {
                logger.warn("[lid:{}][{}] can't get msg, result:{}", logIndex, logFlag, res.res);
            }
            // The connection goes back to the pool only after the remote call has completed
            // without a TException.
            rpcstubpool.returnResource(logIndex, client);
            return new ResLong(res.res, res.value, res.ext);
        } catch (TException e) {
            // A connection that failed mid-call is handed back as broken rather than returned, so
            // the pool does not lend it out again.
            rpcstubpool.returnBrokenResource(logIndex, client);
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, e);
            return new ResLong(RetCode.INNER_ERROR, -1L, null);
        }
    }

    public void shutdown(long logIndex){
        rpcstubpool.destroy(logIndex);
    }

}

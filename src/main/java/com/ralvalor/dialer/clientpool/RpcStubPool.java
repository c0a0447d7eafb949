package com.ralvalor.dialer.clientpool;

import com.ralvalor.dialer.common.Utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool of Thrift connections on commons-pool2. Failures are logged and answered with false or
 * null instead of an exception, so callers must check the result.
 */
public class RpcStubPool<T> {

    private static Logger logger = LoggerFactory.getLogger(RpcStubPool.class);

    /**
     * Connections open in all pools. RpcStubFactory increments it in makeObject and decrements it
     * in destroyObject.
     */
    public static AtomicInteger iNum = new AtomicInteger(0);

    private GenericObjectPool<T> pool = null;

    @SuppressWarnings("unchecked")
    public boolean init(long logIndex, GenericObjectPoolConfig config, PooledObjectFactory<T> factory) {
        String logFlag = "RpcStubPool.init";
        try {
            pool = new GenericObjectPool<T>(factory, config);
            return true;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] pool init failed! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return false;
        }
    }

    public T getResource(long logIndex) {
        String logFlag = "RpcStubPool.getResource";
        try {
            return pool.borrowObject();
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] borrow failed! active:{} idle:{} detail:{}",
                    logIndex, logFlag, pool.getNumActive(), pool.getNumIdle(), e.toString());
            return null;
        }
    }

    public void returnResource(long logIndex, T resource) {
        String logFlag = "RpcStubPool.returnResource";
        try {
            pool.returnObject(resource);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] return failed! detail:{}", logIndex, logFlag, e.toString());
        }
    }

    /**
     * Invalidates the resource, so the factory destroys it and it is never borrowed again.
     */
    public void returnBrokenResource(long logIndex, T resource) {
        String logFlag = "RpcStubPool.returnBrokenResource";
        try {
            pool.invalidateObject(resource);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] invalidate failed! detail:{}", logIndex, logFlag, e.toString());
        }
    }

    /**
     * Closes the pool: idle connections are destroyed now, borrowed ones when they come back.
     */
    public void destroy(long logIndex) {
        String logFlag = "RpcStubPool.destroy";
        logger.info("[lid:{}][{}] closing pool, open connections:{}", logIndex, logFlag, iNum.get());
        pool.close();
    }
}

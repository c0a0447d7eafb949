/*
 * Pool configuration defaults: test idle objects, and run the evictor every 30 s over all idle
 * objects, removing those idle for at least 5 s.
 */
package com.ralvalor.dialer.clientpool;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class RpcStubPoolConfig extends GenericObjectPoolConfig {

    public RpcStubPoolConfig() {
        //空闲时是否进行有效性检测
        setTestWhileIdle(true);
        //指定对象可以闲置（待在池中不被回收最長時間）而後被移除而不會被评估的最短時間，如果-1，则不会被移除。 e.g.5000ms
        setMinEvictableIdleTimeMillis(5000);
        //指定池中的 idle 的对象的检测（evictor）线程的时间间隔
        setTimeBetweenEvictionRunsMillis(30000);
        //在每次空闲对象检测（evictor）线程轮询时检测对象个数数量。为负数则是总数（n）的（1/|n|），-1即全部检测
        setNumTestsPerEvictionRun(-1);
    }
}

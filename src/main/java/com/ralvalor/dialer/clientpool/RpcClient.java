package com.ralvalor.dialer.clientpool;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * One pooled connection as RpcStubFactory.makeObject builds it: the stub, the transport it
 * writes to (the socket itself, or a framed transport around it) and the socket underneath.
 */
public class RpcClient<T> {

    private final T client;
    private final TTransport transport;
    private final TSocket tsocket;

    public RpcClient(T client, TTransport transport, TSocket tsocket) {
        this.client = client;
        this.transport = transport;
        this.tsocket = tsocket;
    }

    public T getClient() {
        return client;
    }

    public TTransport getTTransport() {
        return transport;
    }

    public TSocket getTSocket() {
        return tsocket;
    }
}

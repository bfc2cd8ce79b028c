/*
 * These three calls connect, query and drop one server connection; isConnectedServer reports its
 * current state.
 */
package com.ixrovio.library.manager;

/**
 * The messaging service's connection, routed as "MessageManagerImp".
 */
public interface IMessageManager {

    void connectServer();

    boolean isConnectedServer();

    void disconnectServer();
}

// Stand-in for the com.ioik.network SDK's ConnectException: finding the servers failed (unchecked).
package com.ioik.network.exception;

import com.ioik.network.entity.ConnectErrorEntity;

public class ConnectException extends RuntimeException {
    public final ConnectErrorEntity connectError;

    public ConnectException(String message, ConnectErrorEntity connectError) {
        super(message);
        this.connectError = connectError;
    }
}

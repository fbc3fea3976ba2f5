/*
 * Checked exception that the provider interfaces declare for data that cannot be obtained; it can
 * be built with no argument, a message or a cause.
 */
package com.talbetix.mobile.android.engine.persistence;

public class DataNotAvailableException extends Exception {
    public DataNotAvailableException() {
    }

    public DataNotAvailableException(String detailMessage) {
        super(detailMessage);
    }

    public DataNotAvailableException(Throwable throwable) {
        super(throwable);
    }
}

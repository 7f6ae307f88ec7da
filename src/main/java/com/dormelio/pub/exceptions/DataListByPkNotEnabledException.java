package com.dormelio.pub.exceptions;

/**
 * Checked exception, so callers must catch or declare it. The constructors taking a cause keep the
 * underlying failure in the stack trace.
 */
public class DataListByPkNotEnabledException extends Exception {

    /**
     * Creates a new instance of <code>DataListByPkNotEnabledException</code> without detail message.
     */
    public DataListByPkNotEnabledException() {
    }

    /**
     * Constructs an instance of <code>DataListByPkNotEnabledException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public DataListByPkNotEnabledException(String msg) {
        super(msg);
    }

    public DataListByPkNotEnabledException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DataListByPkNotEnabledException(Throwable cause) {
        super(cause);
    }
}

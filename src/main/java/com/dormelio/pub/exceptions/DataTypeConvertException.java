package com.dormelio.pub.exceptions;

/**
 * Checked exception: callers must catch or declare it. The constructors taking a cause keep the
 * original failure for the stack trace.
 */
public class DataTypeConvertException extends Exception {

    /**
     * Creates a new instance of <code>DataTypeConvertException</code> without detail message.
     */
    public DataTypeConvertException() {
    }

    /**
     * Constructs an instance of <code>DataTypeConvertException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public DataTypeConvertException(String msg) {
        super(msg);
    }

    public DataTypeConvertException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataTypeConvertException(Throwable cause) {
        super(cause);
    }
}

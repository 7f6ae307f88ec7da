package com.dormelio.bwe.act;

/**
 * Checked exception thrown by RuntimeNodeStatus.setState when asked to leave Dead.
 */
public class StateRefusedException extends Exception {

    /**
     * Instantiates a new State refused exception.
     */
    public StateRefusedException() {
    }

    /**
     * Instantiates a new State refused exception.
     *
     * @param msg the msg
     */
    public StateRefusedException(String msg) {
        super(msg);
    }

}

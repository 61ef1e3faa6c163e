/*
 * Stand-in for the Alibaba security guard SDK (no registry serves it): see SecurityGuardManager.
 */
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    private final int errorCode;

    public JAQException(int errorCode) {
        super("JAQ error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

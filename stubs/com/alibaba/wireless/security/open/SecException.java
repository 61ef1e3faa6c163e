/*
 * Stand-in for the Alibaba security guard SDK (no registry serves it): see SecurityGuardManager.
 */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    private final int errorCode;

    public SecException(int errorCode) {
        super("security guard error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

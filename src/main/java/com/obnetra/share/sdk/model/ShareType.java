package com.obnetra.share.sdk.model;

/**
 * What is shared; its code goes to the share app as "st".
 */
public enum ShareType {
    WEB(1),
    IMAGE(2);

    private final int type;

    ShareType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

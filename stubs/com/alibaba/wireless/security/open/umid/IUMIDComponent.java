/*
 * Stand-in for the Alibaba security guard SDK's device id component (no registry serves it):
 * initUMIDSync readies a device id of its own, once.
 */
package com.alibaba.wireless.security.open.umid;

import com.alibaba.wireless.security.open.SecException;

import java.util.UUID;

public class IUMIDComponent {
    private String umid = null;

    public boolean initUMIDSync(int env) throws SecException {
        if (umid == null) {
            umid = UUID.randomUUID().toString();
        }
        return true;
    }
}

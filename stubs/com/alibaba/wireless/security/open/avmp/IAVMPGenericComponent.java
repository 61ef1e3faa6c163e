/*
 * Stand-in for the Alibaba security guard SDK (no registry serves it): see SecurityGuardManager.
 */
package com.alibaba.wireless.security.open.avmp;

public interface IAVMPGenericComponent {
    interface IAVMPGenericInstance {
    }
}

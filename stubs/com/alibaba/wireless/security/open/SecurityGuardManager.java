/*
 * Stand-in for the Alibaba security guard SDK (no registry serves it): one manager a process,
 * holding the signing component and the device id component that AVMPHelper uses.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager sInstance = null;
    private final IJAQAVMPSignComponent signComponent = new IJAQAVMPSignComponent();
    private final IUMIDComponent umidComponent = new IUMIDComponent();

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecurityGuardManager();
        }
        return sInstance;
    }

    public <T> T getInterface(Class<T> cls) {
        return cls.cast(signComponent);
    }

    public IUMIDComponent getUMIDComp() {
        return umidComponent;
    }
}

/*
 * Signs messages with the security-guard library and starts its device-ID component. avmpSign
 * first calls initAVMP, which builds the shared sign component on the first success and reuses it
 * afterwards. It then signs the UTF-8 bytes of the message and decodes the result as UTF-8,
 * returning null on any failure. Both paths get SecurityGuardManager from the Cocos2dx activity's
 * application context, so that activity must exist before either is called.
 */
package com.pridarel.api;

import android.util.Log;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.avmp.IAVMPGenericComponent;

import java.io.UnsupportedEncodingException;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AVMPHelper
{
    private static String TAG = "JAQ";

    private static IAVMPGenericComponent.IAVMPGenericInstance instance = null;
    private static IJAQAVMPSignComponent jaqVMPComp = null;

    /**
     * Passed as the mode argument of every avmpSign call.
     */
    private static int VMP_SIGN_WITH_EXTERNAL_WUA= 3;

    /**
     * Synchronized so the component is set up only once across threads; any exception during
     * setup is logged and yields false.
     */
    private synchronized static boolean initAVMP() { 
        // Stays false if getInterface or initialize throws, so both catch blocks report failure.
        boolean result = false;
        try {
            if(jaqVMPComp != null ) {
                Log.d(TAG, "AVMP instance has been initialized");
                return true;
            } else {
                // Kept only once it has initialized, so a failed start is tried again next time.
                IJAQAVMPSignComponent comp = SecurityGuardManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext())
                    .getInterface(IJAQAVMPSignComponent.class);

                result = comp.initialize();
                if (result) {
                    jaqVMPComp = comp;
                }
                return result;
            }
        } catch (JAQException e) {
            Log.d(TAG, "init failed with errorCode " + e.getErrorCode());
            return result;
        } catch (Exception e) {
            Log.d(TAG, "unkown exception has occured");
            e.printStackTrace();
            return result;
        }
    }
 
    /**
     * Static synchronized methods share the class lock, and it is reentrant, so the nested
     * initAVMP call runs under the same lock. Returns null if setup fails, if signing throws
     * JAQException, or if UTF-8 is reported unsupported.
     */
    public synchronized static String avmpSign(String message) {
        try {
            if(!initAVMP()) {
                return null;
            }
            
            byte[] sign = jaqVMPComp.avmpSign(VMP_SIGN_WITH_EXTERNAL_WUA , message.getBytes("UTF-8"));
            return new String(sign, "UTF-8");
        } catch(JAQException e ) {
            Log.d(TAG, "avmp sign failed with errorCode=" + e.getErrorCode());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException exception error !!!");
        }
        return null;
    }
    
 
    //umid初始化
    public static void initSecurityGuard()
    {
        try{
            // Blocks until the device-ID component finishes starting. A SecException is logged and
            // swallowed, so the caller's onCreate carries on.
            SecurityGuardManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).getUMIDComp()
                    .initUMIDSync(0);
        }catch(SecException e){
            Log.e(TAG, "Should not throw Excetion: " + e.getErrorCode());
        }
    }
}

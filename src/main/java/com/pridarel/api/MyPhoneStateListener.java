package com.pridarel.api;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Hands each call-state change to the game activity; off-hook counts as the phone in use.
 */
public class MyPhoneStateListener extends PhoneStateListener {
    private final GameBaseActivity mActivity;

    public MyPhoneStateListener(GameBaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        mActivity.phoneStateChanged(state == TelephonyManager.CALL_STATE_OFFHOOK);
    }
}

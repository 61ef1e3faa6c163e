package com.obnetra.share.sdk.utils;

public class TextUtils {

    public static boolean ckIsEmpty(String str) {
        return str == null || str.isEmpty();
    }
}

package com.obnetra.share.sdk.model;

/**
 * The share app's answer: its result code and extra text.
 */
public class BeanMResp {

    public int resCode;

    public String resExtra;
}

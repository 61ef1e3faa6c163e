package com.obnetra.share.sdk;

/**
 * Gives the one share API, so that the share app's answer reaches the listener that share kept.
 */
public class MApiFactory {

    private static final MApiFactory sInstance = new MApiFactory();
    private final IMShareApi mShareApi = new MShareApiImpl();

    /**
     * Set once a share has opened the share app, cleared when its answer or its failure comes.
     */
    public boolean isStartShare = false;

    public static MApiFactory getInstance() {
        return sInstance;
    }

    public IMShareApi createMShareApi() {
        return mShareApi;
    }
}

package com.getui;

import com.igexin.sdk.PushService;

/**
 * The push client's own service, named to PushManager.initialize.
 */
public class CustomPushService extends PushService {
}

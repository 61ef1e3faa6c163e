/*
 * Stand-in for the Getui push SDK's client (no registry serves that SDK; no push server is
 * rebuilt): it keeps the client's state on the device (initialised, on or off, client id, alias,
 * tags) and answers setTag with the SDK's result codes.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String VERSION = "stand-in-1.0";
    private static final int MAX_TAGS = 200;
    private static final long MIN_TAG_INTERVAL_MS = 1000;
    private static PushManager sInstance = null;

    private boolean initialized = false;
    private boolean turnedOn = false;
    private String clientId = null;
    private String alias = null;
    private Set<String> tags = new HashSet<String>();
    private long lastSetTagTime = 0;
    private int silentBeginHour = 0;
    private int silentDuration = 0;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context, Class userServiceClass) {
        if (clientId == null) {
            // In this stub the client id is a random dashless UUID made on the device and kept for
            // the process, while the Getui SDK gets its client id from its server.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        initialized = true;
        turnedOn = true;
        Log.i(TAG, "initialize " + userServiceClass.getName() + " cid=" + clientId);
    }

    /**
     * This stub only logs the class; the Getui SDK registers it as the service that receives
     * pushed messages, whereas here a message reaches a GTIntentService only through a start
     * intent.
     */
    public void registerPushIntentService(Context context, Class intentServiceClass) {
        Log.i(TAG, "registerPushIntentService " + intentServiceClass.getName());
    }

    public boolean bindAlias(Context context, String alias) {
        if (!initialized) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (!initialized || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    public int setTag(Context context, Tag[] tagList, String sn) {
        if (!initialized) {
            return 20004;
        }
        if (tagList.length > MAX_TAGS) {
            return 20001;
        }
        Set<String> newTags = new HashSet<String>();
        for (Tag tag : tagList) {
            if (tag.getName() == null || tag.getName().isEmpty()) {
                return 20006;
            }
            if (!newTags.add(tag.getName())) {
                return 20003;
            }
        }
        long now = System.currentTimeMillis();
        if (now - lastSetTagTime < MIN_TAG_INTERVAL_MS) {
            return 20002;
        }
        lastSetTagTime = now;
        tags = newTags;
        return 0;
    }

    public void turnOffPush(Context context) {
        turnedOn = false;
    }

    public void turnOnPush(Context context) {
        turnedOn = initialized;
    }

    public boolean isPushTurnedOn(Context context) {
        return turnedOn;
    }

    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        silentBeginHour = beginHour;
        silentDuration = duration;
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        Log.i(TAG, "feedback task=" + taskid + " message=" + messageid + " action=" + actionid);
        return initialized;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public String getVersion(Context context) {
        return VERSION;
    }
}

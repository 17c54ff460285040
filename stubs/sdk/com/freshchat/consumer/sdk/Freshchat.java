/*
 * Stand-in for the Freshchat in-app chat SDK (not served here; the chat service is not rebuilt):
 * keeps the configuration, the chat user, the push token and the chat pushes handed to it;
 * "show conversations" opens the app's own Contact Us screen.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Freshchat {

    private static final String CONTACT_SCREEN = "com.elvirel.Activity.Help.ContactUsActivity";
    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatNotificationConfig notificationConfig;
    private FreshchatUser user = new FreshchatUser();
    private String pushToken;
    private final List<Map<String, String>> messages = new ArrayList<>();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized void setUser(FreshchatUser user) {
        this.user = user;
    }

    public static void resetUser(Context context) {
        getInstance(context).setUser(new FreshchatUser());
    }

    public synchronized void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    public static void showConversations(Context context) {
        Intent intent = new Intent().setClassName(context, CONTACT_SCREEN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A chat push is one whose data says it comes from Freshchat ("source" = "freshchat"). */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public synchronized void handleFcmMessage(RemoteMessage message) {
        messages.add(message.getData());
    }
}

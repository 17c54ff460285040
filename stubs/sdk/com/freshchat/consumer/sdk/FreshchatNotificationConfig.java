/*
 * Stand-in for the Freshchat SDK's notification settings (not served here): the icon, the screen
 * opened when a chat closes and the priority of chat notifications.
 */
package com.freshchat.consumer.sdk;

public class FreshchatNotificationConfig {

    private int smallIcon;
    private String activityOnFinish;
    private int priority;

    public FreshchatNotificationConfig setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public FreshchatNotificationConfig launchActivityOnFinish(String activityClassName) {
        activityOnFinish = activityClassName;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}

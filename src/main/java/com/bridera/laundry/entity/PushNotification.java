/*
 * Fields of a push message: the contentdata and click_action keys map to camel-case names, and the
 * rest use their own names.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

public class PushNotification {

    public String badge;
    public String sound;
    @SerializedName("contentdata")
    public String contentData;
    public String category;
    public String body;
    @SerializedName("click_action")
    public String clickAction;
    public String title;
    public String data;
}

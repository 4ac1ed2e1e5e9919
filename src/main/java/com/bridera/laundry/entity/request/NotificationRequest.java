/*
 * Two flags choosing whether push and SMS notifications are sent; both default to false.
 */
package com.bridera.laundry.entity.request;

public class NotificationRequest {

    public boolean SendPushNotification;
    public boolean SendSMSNotification;
}

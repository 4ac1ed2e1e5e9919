package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.Endpoint;
import com.amazonaws.services.sns.model.ListEndpointsByPlatformApplicationRequest;
import com.amazonaws.services.sns.model.Subscription;
import com.bridera.laundry.helper.StorageHelper;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The login screen registers the device for push messages with SNS (its stand-in) when Play services are present. */
@Config(shadows = PushRegistrationTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class PushRegistrationTest extends LaundryTestCase {

    /** The platform application LoginActivity registers with. */
    private static final String APP_ARN = "arn:aws:sns:us-west-2:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION";
    /**
     * Set as ANDROID_ID before each test and expected back as the endpoint's CustomUserData.
     */
    private static final String DEVICE_ID = "9774d56d682e549c";

    /** Reports Play services present, as on a device that has them. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Robolectric gives the device no ANDROID_ID; a device has one, and the job tells its endpoints apart by it. */
    @Before
    public void giveDeviceAnId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    @Test
    public void openingLoginRegistersDeviceForPush() {
        // The returned value is the subscription ARN, read from the pref_key_result_endpoint_arn
        // preference.
        String subscription = register();
        String topic = pref(R.string.pref_key_result_topic_arn);
        assertTrue(topic, topic.endsWith(":LaundryBoss_LaundryBoss"));
        List<Endpoint> endpoints = endpoints();
        assertEquals(1, endpoints.size());
        // The endpoint carries the token the app stored under gcm_pref_token.
        assertEquals(pref(R.string.gcm_pref_token), endpoints.get(0).getAttributes().get("Token"));
        assertEquals(DEVICE_ID, endpoints.get(0).getAttributes().get("CustomUserData"));
        List<Subscription> subscriptions = sns().listSubscriptionsByTopic(topic).getSubscriptions();
        assertEquals(1, subscriptions.size());
        assertEquals(subscription, subscriptions.get(0).getSubscriptionArn());
        // The subscription must point at that same endpoint.
        assertEquals(endpoints.get(0).getEndpointArn(), subscriptions.get(0).getEndpoint());
    }

    @Test
    public void registeringWithNewTokenReplacesOlderEndpoint() {
        String first = register();
        String firstEndpoint = endpoints().get(0).getEndpointArn();
        // The stored token is cleared before the second open; the rest of this test expects a new
        // endpoint and subscription to replace the old ones.
        StorageHelper.getInstance(app).writeStringPreferences(app, app.getString(R.string.gcm_pref_token), null);
        String second = register();
        assertNotEquals(first, second);
        List<Endpoint> endpoints = endpoints();
        // Still one endpoint, not two: the older one is gone.
        assertEquals(1, endpoints.size());
        assertNotEquals(firstEndpoint, endpoints.get(0).getEndpointArn());
        assertEquals(pref(R.string.gcm_pref_token), endpoints.get(0).getAttributes().get("Token"));
        List<Subscription> subscriptions = sns().listSubscriptionsByTopic(pref(R.string.pref_key_result_topic_arn)).getSubscriptions();
        assertEquals(1, subscriptions.size());
        assertEquals(second, subscriptions.get(0).getSubscriptionArn());
        assertEquals(endpoints.get(0).getEndpointArn(), subscriptions.get(0).getEndpoint());
    }

    /** Opens the login screen and waits until the job stores a new subscription ARN and the topic ARN; returns the subscription's. */
    private String register() {
        // Remembering the old value makes the wait below require a change, so a second call is not
        // satisfied by the first registration's ARN.
        String before = pref(R.string.pref_key_result_endpoint_arn);
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> !TextUtils.isEmpty(pref(R.string.pref_key_result_endpoint_arn))
                && !pref(R.string.pref_key_result_endpoint_arn).equals(before) && !TextUtils.isEmpty(pref(R.string.pref_key_result_topic_arn)));
        String subscription = pref(R.string.pref_key_result_endpoint_arn);
        assertNotEquals("no subscription stored", before, subscription);
        return subscription;
    }

    private String pref(int key) {
        return StorageHelper.getInstance(app).getStringPreferences(app, app.getString(key));
    }

    /** The stand-in's endpoints, read through its own ListEndpointsByPlatformApplication. */
    private List<Endpoint> endpoints() {
        // Only endpoints under APP_ARN are listed.
        return sns().listEndpointsByPlatformApplication(new ListEndpointsByPlatformApplicationRequest().withPlatformApplicationArn(APP_ARN)).getEndpoints();
    }

    private AmazonSNSClient sns() {
        // Requests go to server.snsUrl(), the address LaundryTestCase also gives the app through
        // Configurations.SNS_ENDPOINT.
        AmazonSNSClient client = new AmazonSNSClient(new BasicAWSCredentials("", ""));
        client.setEndpoint(server.snsUrl());
        return client;
    }
}

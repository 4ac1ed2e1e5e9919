package com.bridera.laundry.utilities;

public class Configurations {

    /**
     * Not final, so any class can overwrite this value at runtime, and every later reader sees the
     * change.
     */
    public static String APP_VERSION = "1.9";

    /**
     * The card tokenizer; NewCardActivity posts the card number to it. Not final, like APP_VERSION.
     */
    public static String CARD_TOKENIZER_URL = "https://payments.example/cardsecure/cs";

    /**
     * The SNS endpoint LoginActivity registers the device with, that of the region it sets
     * (us-west-2). Not final, like APP_VERSION.
     */
    public static String SNS_ENDPOINT = "https://sns.us-west-2.amazonaws.com";

    /**
     * Only this host uses plain HTTP; the test and production hosts below use HTTPS.
     */
    public static final String API_HOST_URL_QA = "http://203.0.113.10/laundrybossAPI/";
    public static final String API_HOST_URL_TEST = "https://www.api-host.example/LaundryBossAPITest/";
    public static final String API_HOST_URL_PRO = "https://www.api-host.example/LaundryBossAPI/";

    /**
     * Same path as the production host, served from a different subdomain.
     */
    public static final String SECONDARY_URL = "https://ww1.api-host.example/LaundryBossAPI/";

    /**
     * The following fields up to SNS_LAUNDRYBOSS_ARN are for sending push notifications
     */
    public static final String SNS_ACCESS_KEY = "";
    public static final String SNS_SECRET_KEY = "";
    public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
    public static final String TOPIC_NAME = "LaundryBoss_LaundryBoss";
    public static final String SNS_LAUNDRYBOSS_ARN = "YOUR_SNS_PLATFORM_APPLICATION_ARN";
    public static final String SharedPreferenceName = "LaundryBoss_BDN_LaundryBoss";
    public static final String ACCOUNT_CODE = "LaundryBoss";
    public static final String BUNDLE_DISPLAY_NAME = "LaundryBoss_BDN";
}

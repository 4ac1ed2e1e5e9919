/*
 * Carries one payment card between app and server, and the same object serves as the body for
 * adding or deleting a card. Gson maps the annotated fields to the server's JSON keys. Each
 * instance also builds its own table from card type to logo drawable, which
 * getCreditCardImageForType searches to choose an image. The string constants at the end are key
 * names, not card data.
 */
package com.bridera.laundry.entity;

import com.bridera.laundry.R;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class CreditCard {
    @SerializedName("cc_id")
    public String ccId;
    @SerializedName("CVV")
    public String cvv;
    @SerializedName("Card_Holder_Name")
    public String holderName;
    @SerializedName("Card_Type")
    public String cardType;
    @SerializedName("IsForAuthenticationOnly")
    public Boolean isForAuthenticationOnly;
    @SerializedName("IsVerified")
    public Boolean isVerified;
    @SerializedName("Last_4digits")
    public String lastFourDigits;
    @SerializedName("ExpireDate")
    public String expireDate;
    @SerializedName("Expire_Date_Month")
    public String expirationDate;
    @SerializedName("Zip")
    public String zip;
    /**
     * Without an annotation, Gson uses card_number itself as the JSON key.
     */
    public String card_number;

    /**
     * Not transient, so Gson writes this flag into the card's JSON as well.
     */
    public boolean isCardSeleted;

    /**
     * Built afresh for each card. It is read only by getCreditCardImageForType. Transient, so Gson
     * leaves it out of a card's JSON.
     */
    private final transient Map<String, Integer> TYPE_TO_IMAGE_ID = new HashMap();


    /**
     * Gson calls this no-arg constructor when it builds cards from JSON, so parsed cards get the
     * logo table too.
     */
    public CreditCard() {

        TYPE_TO_IMAGE_ID.put("Amex", R.drawable.amex);
        TYPE_TO_IMAGE_ID.put("Diners", R.drawable.diners);
        TYPE_TO_IMAGE_ID.put("Discover", R.drawable.discover);
        // Matching ignores case, so several spellings of one brand map to the same logo: "disc"
        // and "Discover" here, and "Mastercard", "MASTER" and "mc" below.
        TYPE_TO_IMAGE_ID.put("disc", R.drawable.discover);
        TYPE_TO_IMAGE_ID.put("Jcb", R.drawable.jcb);
        TYPE_TO_IMAGE_ID.put("Mastercard", R.drawable.mastercard);
        TYPE_TO_IMAGE_ID.put("MASTER", R.drawable.mastercard);
        TYPE_TO_IMAGE_ID.put("mc", R.drawable.mastercard);
        TYPE_TO_IMAGE_ID.put("Visa", R.drawable.visa);
    }

    public String getCardType() {
        return cardType;
    }

    public String getCcId() {
        return ccId;
    }

    public void setCcId(String ccId) {
        this.ccId = ccId;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }


    /**
     * Scans the table with equalsIgnoreCase, so "VISA" matches "Visa" and returns the visa
     * drawable. An unknown type such as "Maestro" or a null argument matches nothing and keeps the
     * placeholder.
     */
    public int getCreditCardImageForType(String typeString) {
        int imageResId = R.drawable.placeholder;

        for (String type : TYPE_TO_IMAGE_ID.keySet()) {
            if (type.equalsIgnoreCase(typeString)) {
                imageResId = TYPE_TO_IMAGE_ID.get(type);
                break;
            }
        }
        return imageResId;
    }
    /**
     * Fixed key strings kept with the card; they differ from the JSON names in the annotations
     * above.
     */
    public static final String TYPE_KEY = "CardTypeKey";
    public static final String ZIP_CODE = "CardZipCode";
    public static final String LAST_4_DIGITS = "Last4Digits";
    public static final String NAME_ON_CARD = "NameOnCard";
    public static final String EXPIRATION_DATE = "ExpirationDate";
    public static final String TOKEN = "Token";
    public static final String Card_Number="CardNumber";
    public static final String CVV="Cvv";
}

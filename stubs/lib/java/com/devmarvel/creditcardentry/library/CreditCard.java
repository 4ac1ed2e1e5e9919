package com.devmarvel.creditcardentry.library;

/**
 * Stand-in for the credit-card entry library (not served here): what the form holds. The expiry is
 * "MM/YY"; month and year are null until both are entered.
 */
public class CreditCard {

    private final String cardNumber;
    private final String expDate;
    private final String securityCode;
    private final String zipCode;

    public CreditCard(String cardNumber, String expDate, String securityCode, String zipCode) {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.securityCode = securityCode;
        this.zipCode = zipCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpDate() {
        return expDate;
    }

    public Integer getExpMonth() {
        return expDate.matches("\\d\\d/\\d\\d") ? Integer.valueOf(expDate.substring(0, 2)) : null;
    }

    public Integer getExpYear() {
        return expDate.matches("\\d\\d/\\d\\d") ? Integer.valueOf(expDate.substring(3)) : null;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getZipCode() {
        return zipCode;
    }
}

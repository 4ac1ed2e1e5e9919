package com.devmarvel.creditcardentry.library;

/**
 * Stand-in for the credit-card entry library (not served here): the card brands it tells apart.
 */
public enum CardType {
    VISA, MASTERCARD, AMEX, DISCOVER, INVALID
}

package com.devmarvel.creditcardentry.internal;

import com.devmarvel.creditcardentry.library.CardType;

/**
 * Stand-in for the credit-card entry library (not served here): the brand from the number's
 * prefix, and the Luhn check.
 */
public class CreditCardUtil {

    public static CardType findCardType(String number) {
        String digits = number.replace(" ", "");
        if (!digits.matches("\\d{4,}")) {
            return CardType.INVALID;
        }
        int two = Integer.parseInt(digits.substring(0, 2));
        int four = Integer.parseInt(digits.substring(0, 4));
        if (two / 10 == 4) {
            return CardType.VISA;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CardType.MASTERCARD;
        } else if (two == 34 || two == 37) {
            return CardType.AMEX;
        } else if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499)) {
            return CardType.DISCOVER;
        }
        return CardType.INVALID;
    }

    public static boolean passesLuhn(String number) {
        String digits = number.replace(" ", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}

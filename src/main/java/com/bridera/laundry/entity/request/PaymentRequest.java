/*
 * Wraps a Cart, including its payment details, under the JSON key cart.
 */
package com.bridera.laundry.entity.request;

public class PaymentRequest {
    public Cart cart;
}

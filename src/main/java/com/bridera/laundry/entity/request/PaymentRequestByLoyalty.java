/*
 * Wraps a CartPayByLoyalty under the key cart, so no card payment object is sent.
 */
package com.bridera.laundry.entity.request;

public class PaymentRequestByLoyalty {
    public CartPayByLoyalty cart;
}

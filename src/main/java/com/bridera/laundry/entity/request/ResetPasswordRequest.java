/*
 * Password reset request body holding only the account phone number.
 */
package com.bridera.laundry.entity.request;

public class ResetPasswordRequest {
    public String phone;
}

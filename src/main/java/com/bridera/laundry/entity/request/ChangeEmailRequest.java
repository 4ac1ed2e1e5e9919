/*
 * Request body carrying the current email and the new_email to change to.
 */
package com.bridera.laundry.entity.request;

public class ChangeEmailRequest {

    public String email;
    public String new_email;
}

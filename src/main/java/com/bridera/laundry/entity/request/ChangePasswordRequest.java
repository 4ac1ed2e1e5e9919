/*
 * Request body with the old and new password, sent under the snake_case keys old_password and
 * new_password.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {
    
    @SerializedName("old_password")
    public String oldPassword;
    @SerializedName("new_password")
    public String newPassword;
    
}

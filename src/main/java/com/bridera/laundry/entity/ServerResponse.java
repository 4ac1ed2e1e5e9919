/*
 * Common reply envelope holding status, message, an error list with its flag, a single error
 * string, a code and the minimum app versions. getError picks one text to show, preferring the
 * joined list, then message, then error.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerResponse {

    @SerializedName("Status")
    public boolean status;
    @SerializedName("Message")
    public String message;
    @SerializedName("HasErrors")
    public boolean hasErrors;
    @SerializedName("Errors")
    public List<String> errors;
    public String error;
    public String code = "";
    @SerializedName("MinimumSupportedAppVersions")
    public String minimumSupportedAppVersions = "";

    /**
     * Joins the list with commas, so ["a","b"] becomes "a,b".
     */
    private String getErrors() {

        StringBuilder string = null;
        for (String strError : errors) {
            if (string == null) {
                string = new StringBuilder(strError);
            } else {
                string.append(",").append(strError);
            }
        }

        return string.toString();
    }

    /**
     * When hasErrors is true the list wins even if message is set. An empty message is skipped,
     * but an empty error string is still returned.
     */
    public String getError() {

        if (hasErrors) {
            return getErrors();
        } else if (message != null && !message.isEmpty()) {
            return message;
        } else if (error != null) {
            return error;
        } else {
            return null;
        }
    }
}

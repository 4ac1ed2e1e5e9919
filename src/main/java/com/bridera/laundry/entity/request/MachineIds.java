/*
 * One cart line item. It sends the machine id under mid, the vend options under vend as any object
 * Gson can write, and modifiers under mod, a list the constructor starts empty.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MachineIds {
    @SerializedName("mid")
    public String mId;
    @SerializedName("vend")
    public Object vendOptions;
    @SerializedName("mod")
    public ArrayList<MachinePriceId> modifiers;


    public MachineIds() {
        modifiers = new ArrayList<>();
    }
}

/*
 * Holds a dryer run time as whole minutes, set through the constructor.
 */
package com.bridera.laundry.entity.request;

public class MachineDryer {
    public int minutes;

    public MachineDryer(int minutes) {
        this.minutes = minutes;
    }
}

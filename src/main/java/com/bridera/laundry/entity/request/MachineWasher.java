/*
 * Holds a washer's integer id, set only through the constructor.
 */
package com.bridera.laundry.entity.request;

public class MachineWasher {
    public int id;

    public MachineWasher(int id) {
        this.id = id;
    }
}

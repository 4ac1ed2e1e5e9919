/*
 * A machine's type, model and status, with the number boxed so it can be null.
 */
package com.bridera.laundry.entity;

public class Machine {

    public String MachineType;
    public Integer MachineNumber;
    public String Model;
    public String Status;
}

/*
 * Machine status reply whose getAvailableMachines picks out selectable machines. A machine is kept
 * only when its Status is set, its type is Washer, Dryer or Vending, and its status is Available
 * or Ready, all compared ignoring case. The result is a new list and Machines is left unchanged.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.Machine;
import com.bridera.laundry.entity.ServerResponse;

import java.util.ArrayList;

public class MachinesStatusList extends ServerResponse {
    public ArrayList<Machine> Machines = new ArrayList<>();

    public ArrayList<Machine> getAvailableMachines() {
        ArrayList<Machine> list = new ArrayList<>();

        for (int i = 0; i < Machines.size(); i++) {
            // Null status is skipped first because the later checks call equalsIgnoreCase on
            // Status.
            if (Machines.get(i).Status == null) {
                continue;
            }
            // For example, a machine of type "DRYER" with status "ready" passes both checks and is
            // added.
            if (!(Machines.get(i).MachineType.equalsIgnoreCase("Washer") ||
                    Machines.get(i).MachineType.equalsIgnoreCase("Dryer") ||
                    Machines.get(i).MachineType.equalsIgnoreCase("Vending"))) {
                continue;
            }

            if (Machines.get(i).Status.equalsIgnoreCase("Available")) {
                list.add(Machines.get(i));
            } else if (Machines.get(i).Status.equalsIgnoreCase("Ready")) {
                list.add(Machines.get(i));
            }
        }

        return list;
    }
}

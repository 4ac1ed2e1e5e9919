package com.bridera.laundry.bus;

import com.squareup.otto.Bus;

/**
 * The application-wide Otto bus. Every screen and UserManager share the one instance.
 */
public class ApplicationBus extends Bus {

    private static final ApplicationBus INSTANCE = new ApplicationBus();

    public static ApplicationBus getInstance() {
        return INSTANCE;
    }
}

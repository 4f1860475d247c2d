package com.belsato.hapseemate.ui.other.fragmentation.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus. Callers pass the screen or context they post from; every caller shares the
 * one default bus, so the argument does not pick a bus.
 */
public class EventBusBox {
    public static EventBus getDefault(Object context) {
        return EventBus.getDefault();
    }
}

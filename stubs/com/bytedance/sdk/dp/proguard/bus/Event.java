package com.bytedance.sdk.dp.proguard.bus;

/**
 * Stand-in for the content SDK's bus event: the base of every event; {@link #send()} posts it.
 */
public class Event {

    public void send() {
        EventBus.getInstance().post(this);
    }
}

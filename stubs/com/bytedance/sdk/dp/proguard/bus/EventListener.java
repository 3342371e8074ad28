package com.bytedance.sdk.dp.proguard.bus;

/**
 * Stand-in for the content SDK's bus listener.
 */
public interface EventListener {

    void onEvent(Event event);
}

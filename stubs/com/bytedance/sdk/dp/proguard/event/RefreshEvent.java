package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Stand-in for the content SDK's refresh event: the profile lists changed and should reload.
 */
public class RefreshEvent extends Event {
}

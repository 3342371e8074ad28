package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Stand-in for the content SDK's event that the personal recommendation switch (NewsConfig) changed.
 */
public class PersonalRecChangedEvent extends Event {
}

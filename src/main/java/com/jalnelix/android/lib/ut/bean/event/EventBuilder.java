package com.jalnelix.android.lib.ut.bean.event;

import com.jalnelix.android.lib.ut.bean.UTEvent;

/**
 * The event builder under the name some pages use; see {@link UTEvent.Builder}.
 */
public class EventBuilder extends UTEvent.Builder {
}

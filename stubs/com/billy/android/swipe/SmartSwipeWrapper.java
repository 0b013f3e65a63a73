// Stand-in for the SmartSwipe library (com.billy.android.swipe): the content a swipe consumer lays its drawer view over.
package com.billy.android.swipe;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper {

    private final ViewGroup content;
    private final List<SwipeConsumer> consumers = new ArrayList<>();

    SmartSwipeWrapper(View content) {
        this.content = content instanceof ViewGroup ? (ViewGroup) content : null;
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
            consumer.attach(this);
        }
        return consumer;
    }

    public SmartSwipeWrapper removeConsumer(SwipeConsumer consumer) {
        if (consumers.remove(consumer)) {
            consumer.detach();
        }
        return this;
    }

    ViewGroup getContent() {
        return content;
    }
}

/*
 * Pairs a model with one add, remove or update action, both fixed at construction.
 */
package com.jalnelix.android.lib.media.ugckit;

import com.jalnelix.android.lib.media.base.BaseModel;

class StoryTask {
    enum Action {add, remove, update}

    private BaseModel model = null;
    private Action action = null;

    public StoryTask(BaseModel model,Action action) {
        this.model = model;
        this.action = action;
    }
}

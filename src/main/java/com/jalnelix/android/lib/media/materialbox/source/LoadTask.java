package com.jalnelix.android.lib.media.materialbox.source;

import com.jalnelix.android.lib.media.materialbox.model.Material;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * One query of a MaterialStore: the load runs once, and get() hands over the materials it found.
 */
public class LoadTask extends FutureTask<LinkedList<Material>> {

    public LoadTask(Callable<LinkedList<Material>> load) {
        super(load);
    }
}

/*
 * Base for queues of pending requests: addRequest appends, and updateRequests sends each queued
 * request through doUpdateRequest, which each subclass implements to parse and submit it.
 */
package com.fenvolin.qualator.buyer.network.blockrequest;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.blockrequest.BlockRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BlockRequestControl implements Serializable {
    /**
     * Null until the first addRequest, so readers must check for null.
     */
    protected List<BlockRequest> blockRequestList;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Does nothing on a null or empty list; sent requests are not removed from the list.
     */
    public void updateRequests() {
        if (blockRequestList != null && blockRequestList.size() > 0) {
            for (BlockRequest request : blockRequestList) {
                doUpdateRequest(request);
            }
        }
    }

    public void addRequest(BlockRequest request) {
        if (blockRequestList == null) {
            blockRequestList = new ArrayList<>();
        }
        blockRequestList.add(request);
    }

    protected abstract void doUpdateRequest(BlockRequest request);

    /**
     * Returns the live list, or null if nothing was added; subclass merge methods remove entries
     * through it.
     */
    public List<BlockRequest> getRequests() {
        return blockRequestList;
    }


}

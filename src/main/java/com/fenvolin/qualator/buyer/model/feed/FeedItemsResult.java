/*
 * Request result holding a list of FeedBaseItem and an OffsetDetail; it extends BaseRequest and is
 * serializable, and its getters and setters just read and write the two public fields.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.List;

public class FeedItemsResult extends BaseRequest implements Serializable {
    public List<FeedBaseItem> items;

    public OffsetDetail offset;

    public List<FeedBaseItem> getItems() {
        return items;
    }

    public void setItems(List<FeedBaseItem> items) {
        this.items = items;
    }

    public OffsetDetail getOffset() {
        return offset;
    }

    public void setOffset(OffsetDetail offset) {
        this.offset = offset;
    }
}

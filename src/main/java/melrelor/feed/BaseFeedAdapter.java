/*
 * Base for diff-driven feed adapters. The constructor asks the subclass for its DiffUtil callback.
 * listUpdateCallback turns the data-relative positions that DiffUtil reports into adapter
 * notifications shifted past any header rows. Each update is logged only when the debug flag is
 * on.
 */
package melrelor.feed;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

public abstract class BaseFeedAdapter<T, C extends DiffUtil.Callback> extends BaseQuickAdapter<T> {
    private static final String TAG = "BaseFeedAdapter";
    protected C diffCallback;
    /**
     * Every position is offset by getHeaderLayoutCount() because DiffUtil counts from the first
     * data item; with one header, a data insert at 0 is notified at adapter position 1.
     */
    protected ListUpdateCallback listUpdateCallback = new ListUpdateCallback() {

        @Override
        public void onInserted(int position, int count) {
            logUpdate("onInserted: position" + position);
            notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
        }

        @Override
        public void onRemoved(int position, int count) {
            logUpdate("onRemoved: position" + position);
            notifyItemRangeRemoved(position  + getHeaderLayoutCount(), count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            logUpdate("onMoved: fromPosition" + fromPosition + "__toPosition:" + toPosition);
            notifyItemMoved(fromPosition + getHeaderLayoutCount(), toPosition + getHeaderLayoutCount());
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            logUpdate("onChanged: position" + position);
            notifyItemRangeChanged(position + getHeaderLayoutCount(), count, payload);
        }
    };

    public BaseFeedAdapter() {
        // createDiffCallback runs during superclass construction, before subclass fields are
        // initialized, so implementations must not rely on them.
        diffCallback = createDiffCallback();
    }

    public abstract C createDiffCallback();

    public void logUpdate(String message) {
        if (!BPluginDebugUtil.isDebug()) {
            return;
        }
        Log.i(TAG, message);
    }
}

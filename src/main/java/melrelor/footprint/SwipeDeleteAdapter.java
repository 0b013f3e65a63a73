/*
 * Base for list adapters whose rows are deleted singly or in batch through a remote call. It holds
 * a listener and a list of per-row checked flags, and subclasses supply refreshData. Its inner
 * callback turns the call's outcome into a toast. Once the checked list is empty, the callback
 * also tells the listener that deleting has finished.
 */
package melrelor.footprint;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeDeleteAdapter extends BaseSwipeAdapter {

    protected DeleteListener listener;

    /**
     * One flag per row marking it for batch deletion. DeleteCallback reads only whether this list
     * is empty to decide if the delete run is over.
     */
    protected List<Boolean> checkedStates = new ArrayList<>();

    public int selectedPosition = -1;

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    /** setListener under the name the pages call it by. */
    public void setDeleteListener(DeleteListener listener) {
        setListener(listener);
    }

    public interface DeleteListener {
        void onItemDeleted(int position);
        void onDeleteFinished(boolean batchDelete);

        /** The adapters' other names for onItemDeleted, which reports the selected count. */
        default void updateSelectedCount(int count) {
            onItemDeleted(count);
        }

        default void onSelectedCountChanged(int count) {
            onItemDeleted(count);
        }
    }

    /**
     * Deletion result handler that remembers whether it belongs to a batch delete, so the listener
     * can tell the two finish cases apart.
     */
    protected class DeleteCallback extends ThorCallback {
        boolean batchDelete = false;

        public DeleteCallback(boolean batchDelete) {
            this.batchDelete = batchDelete;
        }

        @Override
        public void onSuccess(ThorStatus thorStatus, Object o) {
            // The payload is cast to Boolean, so the call must report a Boolean or null.
            onDeleteResult(thorStatus, (Boolean)o);
        }

        public void onDeleteResult(ThorStatus thorStatus, Boolean result) {
            // A null or FALSE result shows the failure toast; any other result shows the success
            // toast.
            if (result != null && result != Boolean.FALSE) {
                ToastManager.appDefaultToast(mContext, "删除成功～");
            } else {
                ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");
            }

            // The finish event fires only when no checked flags remain. A callback that completes
            // while flags are still present shows its toast but does not notify the listener.
            if (checkedStates.isEmpty()) {
                listener.onDeleteFinished(batchDelete);
            }
        }

        @Override
        public void onFailure(ThorException e) {
            ToastManager.appDefaultToast(mContext, "删除失败，请稍后再试");

            if (checkedStates.isEmpty()) {
                listener.onDeleteFinished(batchDelete);
            }
        }
    }

    public abstract void refreshData();

    /**
     * Footprint rows are deleted from the edit mode, not swiped open, so they hold no SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }
}

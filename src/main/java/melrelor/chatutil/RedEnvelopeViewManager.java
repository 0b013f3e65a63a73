/*
 * Puts a red envelope view into a list row's container and reports a claim through one static
 * listener. A single NewRedEnvelopeViewHolder is kept across calls: when setUseCachedHolder(true)
 * is set and a holder exists, its view is moved into the new container, otherwise a new holder is
 * built and replaces the cache. reset drops both the listener and the cached holder.
 */
package melrelor.chatutil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.im.util.others.ToastUtil2;
import com.jalnelix.android.wdb.business.common.recommend.envelope.NewRedEnvelopeViewHolder;

public class RedEnvelopeViewManager {

    private static OnClaimListener listener;
    private static NewRedEnvelopeViewHolder cachedHolder;
    private static boolean useCachedHolder = false;

    public interface OnClaimListener {
        void onClaimed(int redEnvelopeActId, int height);
    }

    /**
     * 设置是否使用缓存 ViewHolder
     * 
     * @param useCache true 复用已缓存的 ViewHolder，false 每次新建
     */
    public static void setUseCachedHolder(boolean useCache) {
        useCachedHolder = useCache;
    }

    public static void bindRedEnvelope(View itemView, ViewGroup layout, int actId) {
        // Clearing the target first means a cached view already inside this layout has no parent
        // when it is added again.
        layout.removeAllViews();

        // 复用缓存的 ViewHolder
        if (useCachedHolder && cachedHolder != null) {
            // A View can have only one parent and addView throws if it still has one, so the
            // cached view is detached from its previous container first.
            ViewGroup parent = (ViewGroup) cachedHolder.itemView.getParent();
            if (parent != null) {
                parent.removeView(cachedHolder.itemView);
            }
            cachedHolder.load("im", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row height is read when clicked, not when bound; setClaimListener must
                    // have been called before any click, since the listener is called without a
                    // null check.
                    int height = itemView.getHeight();
                    listener.onClaimed(actId, height);
                    ToastUtil2.showToast(v.getContext(), "领取成功");
                }
            });
            layout.addView(cachedHolder.itemView);
            return;
        }

        // 新建 ViewHolder 并缓存
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        cachedHolder = new NewRedEnvelopeViewHolder(layout, inflater);
        cachedHolder.load("im", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int height = itemView.getHeight();
                listener.onClaimed(actId, height);
                ToastUtil2.showToast(v.getContext(), "领取成功");
            }
        });

        layout.addView(cachedHolder.itemView);
    }

    public static void setClaimListener(OnClaimListener l) {
        listener = l;
    }

    public static void reset() {
        listener = null;
        cachedHolder = null;
    }
}

package melrelor.extra;

import android.content.Context;

import com.fenvolin.lib.design.adapter.recycler.holders.AbsViewHolder;

import java.util.ArrayList;

/**
 * Header and footer holders of AbsAdapter: maps their adapter positions to view types and view
 * types back to the holders. A holder keeps its view type once registered.
 */
public class ExtraViewHelper {
    public static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    /**
     * Header types run from TYPE_HEADER_BASE up to below this value; footer types start here.
     */
    public static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 100 * 1000 * 1000;

    private final Context context;
    private final ArrayList<AbsViewHolder> headers = new ArrayList<>();
    private final ArrayList<AbsViewHolder> footers = new ArrayList<>();
    protected final ArrayList<AbsViewHolder> headerTypes = new ArrayList<>();
    protected final ArrayList<AbsViewHolder> footerTypes = new ArrayList<>();

    public ExtraViewHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addHeader(AbsViewHolder holder) {
        if (holder != null) {
            headers.add(holder);
        }
    }

    public void addFooter(AbsViewHolder holder) {
        if (holder != null) {
            footers.add(holder);
        }
    }

    public void removeHeader(AbsViewHolder holder) {
        headers.remove(holder);
    }

    public void removeFooter(AbsViewHolder holder) {
        footers.remove(holder);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public int getExtraCount() {
        return getHeaderCount() + getFooterCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position, int dataCount) {
        return getHeaderCount() + dataCount == 0 || position > getHeaderCount() + dataCount - 1;
    }

    public boolean isExtraPosition(int position, int dataCount) {
        return isHeaderPosition(position) || isFooterPosition(position, dataCount);
    }

    /**
     * View type of a header or footer position; callers check isExtraPosition first.
     */
    public int getExtraViewType(int position, int dataCount) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER_BASE + register(headerTypes, headers.get(position));
        }
        return TYPE_FOOTER_BASE + register(footerTypes, footers.get(position - getHeaderCount() - dataCount));
    }

    private static int register(ArrayList<AbsViewHolder> types, AbsViewHolder holder) {
        int index = types.indexOf(holder);
        if (index < 0) {
            types.add(holder);
            return types.size() - 1;
        }
        return index;
    }

    public boolean isExtraViewType(int viewType) {
        return viewType < TYPE_HEADER_BASE + headerTypes.size()
                || (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerTypes.size());
    }

    public AbsViewHolder createExtraHolder(int viewType) {
        return viewType < TYPE_FOOTER_BASE
                ? headerTypes.get(viewType - TYPE_HEADER_BASE)
                : footerTypes.get(viewType - TYPE_FOOTER_BASE);
    }
}

package melrelor.headerfooter;

import android.content.Context;

import java.util.ArrayList;

import melrelor.holder.BaseViewHolder2;

/**
 * Header and footer holders of ItemAdapter: maps their adapter positions to view types and view
 * types back to the holders. A holder keeps its view type once registered, so inserting or
 * removing others does not change it.
 */
public class HeaderFooterManager {
    public static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    /**
     * Header types run from TYPE_HEADER_BASE up to below this value; footer types start here.
     */
    public static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 100 * 1000 * 1000;

    private final Context context;
    private final ArrayList<BaseViewHolder2> headers = new ArrayList<>();
    private final ArrayList<BaseViewHolder2> footers = new ArrayList<>();
    protected final ArrayList<BaseViewHolder2> headerTypes = new ArrayList<>();
    protected final ArrayList<BaseViewHolder2> footerTypes = new ArrayList<>();

    public HeaderFooterManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addHeader(BaseViewHolder2 holder) {
        if (holder != null) {
            headers.add(holder);
        }
    }

    public void addHeader(int index, BaseViewHolder2 holder) {
        if (holder != null) {
            headers.add(index, holder);
        }
    }

    public void addFooter(BaseViewHolder2 holder) {
        if (holder != null) {
            footers.add(holder);
        }
    }

    public void addFooter(int index, BaseViewHolder2 holder) {
        if (holder != null) {
            footers.add(index, holder);
        }
    }

    public void removeHeader(BaseViewHolder2 holder) {
        headers.remove(holder);
    }

    public void removeFooter(BaseViewHolder2 holder) {
        footers.remove(holder);
    }

    public BaseViewHolder2 getHeader(int index) {
        return index >= 0 && index < headers.size() ? headers.get(index) : null;
    }

    public BaseViewHolder2 getFooter(int index) {
        return index >= 0 && index < footers.size() ? footers.get(index) : null;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    /**
     * Rows taken by headers and footers.
     */
    public int getCount() {
        return getHeaderCount() + getFooterCount();
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooter(int position, int dataCount) {
        return getHeaderCount() + dataCount == 0 || position > getHeaderCount() + dataCount - 1;
    }

    public boolean isHeaderFooter(int position, int dataCount) {
        return isHeader(position) || isFooter(position, dataCount);
    }

    /**
     * View type of a header or footer position; callers check isHeaderFooter first.
     */
    public int getType(int position, int dataCount) {
        if (isHeader(position)) {
            return TYPE_HEADER_BASE + register(headerTypes, getHeader(position));
        }
        return TYPE_FOOTER_BASE + register(footerTypes, getFooter(position - getHeaderCount() - dataCount));
    }

    private static int register(ArrayList<BaseViewHolder2> types, BaseViewHolder2 holder) {
        int index = types.indexOf(holder);
        if (index < 0) {
            types.add(holder);
            return types.size() - 1;
        }
        return index;
    }

    public boolean isCustomViewType(int viewType) {
        return viewType < TYPE_HEADER_BASE + headerTypes.size()
                || (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerTypes.size());
    }

    public BaseViewHolder2 getCustomViewHolder(int viewType) {
        return viewType < TYPE_FOOTER_BASE
                ? headerTypes.get(viewType - TYPE_HEADER_BASE)
                : footerTypes.get(viewType - TYPE_FOOTER_BASE);
    }
}

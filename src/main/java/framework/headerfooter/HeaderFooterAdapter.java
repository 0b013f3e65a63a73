/*
 * Holds ordered header and footer holders for a list laid out as headers, then dataSize data rows,
 * then footers, and turns header and footer positions into view type ids and back. getItemViewType
 * registers the holder at a position in the inner ViewRegistry and adds its registry index to
 * TYPE_HEADER_BASE or TYPE_FOOTER_BASE; getViewByType subtracts the base to find the holder again.
 * The registry only ever adds entries, so a removed holder keeps its type id.
 */
package framework.headerfooter;

import android.content.Context;

import java.util.ArrayList;

import framework.holder.DefaultHolder;

/**
 * Keeps header and footer holders and maps their positions to view types and back.
 */
public class HeaderFooterAdapter {
    private final Context context;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
    }

    public Context getContext(){
        return context;
    }

    public void addHeader(DefaultHolder holder) {
        if (holder == null) {
            return;
        }
        headers.add(holder);
    }

    public void insertHeader(DefaultHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // ArrayList.add(int, E) throws IndexOutOfBoundsException unless position lies between 0
        // and the current number of headers.
        headers.add(position, holder);
    }

    public void addFooter(DefaultHolder holder) {
        if (holder == null) {
            return;
        }
        footers.add(holder);
    }

    public void insertFooter(DefaultHolder holder, int position) {
        if (holder == null) {
            return;
        }
        footers.add(position, holder);
    }

    public void removeHeader(DefaultHolder holder) {
        if (holder == null) {
            return;
        }
        // Removal matches with equals; the registry keeps its entry for the holder.
        headers.remove(holder);
    }

    public void removeFooter(DefaultHolder holder) {
        if (holder == null) {
            return;
        }
        footers.remove(holder);
    }

    public DefaultHolder getHeader(final int location) {
        if(location>= getHeaderCount()) {
            return null;
        }else{
            return headers.get(location);
        }
    }

    public DefaultHolder getFooter(final int location) {
        if (location >= getFooterCount()) {
            return null;
        } else {
            return footers.get(location);
        }
    }

    public int getItemViewType(int location,int dataSize) {
        // Any position that is not a header is handled as a footer, so this is meant for header
        // and footer positions only.
        if (isHeaderPosition(location)) {
            return TYPE_HEADER_BASE + views.registerHeader(getHeader(location));
        } else{
            // Footers are counted after headers and data; e.g. 2 headers and 5 data rows put
            // location 8 at footer 1.
            int footerPosition = location-getHeaderCount()-dataSize;
            return TYPE_FOOTER_BASE + views.registerFooter(getFooter(footerPosition));
        }
    }

    /**
     * @param viewType , you can get type by {@link #getItemViewType(int,int)}
     * @return the holder registered for the type
     */
    public DefaultHolder getViewByType(int viewType) {
        // Footer ids begin 100,000,000 above the header base, so any type below that is looked up
        // as a header.
        return viewType < TYPE_FOOTER_BASE
                ? views.getHeaderView(viewType - TYPE_HEADER_BASE)
                : views.getFooterView(viewType - TYPE_FOOTER_BASE);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }
    
    /**
     * @return the count of header and footer views.
     */
    public int getTotalCount() {
        return getHeaderCount() + getFooterCount();
    }

    public boolean isHeaderOrFooterPosition(int position,int dataSize) {
        return isHeaderPosition(position) || isFooterPosition(position,dataSize);
    }

    public boolean isHeaderOrFooterType(int viewType) {
        return isHeaderType(viewType) || isFooterType(viewType);
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isHeaderType(int viewType) {
        // Only the upper bound is tested, since no int lies below TYPE_HEADER_BASE, which is
        // Integer.MIN_VALUE.
        return viewType < TYPE_HEADER_BASE + views.getHeaderViewCount();
    }

    public boolean isFooterPosition(int position,int dataSize) {
        // With no headers and no data every position counts as a footer; otherwise footers start
        // at headerCount + dataSize, e.g. position 7 for 2 headers and 5 data rows.
        return getHeaderCount()+dataSize == 0 || position > getHeaderCount()+dataSize - 1;
    }

    public boolean isFooterType(int viewType) {
        return viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + views.getFooterViewCount();
    }

    private ArrayList<DefaultHolder> headers = new ArrayList<DefaultHolder>();

    private ArrayList<DefaultHolder> footers = new ArrayList<DefaultHolder>();

    /**
     * Protected so the subclass can read the registered type counts.
     */
    protected ViewRegistry views = new ViewRegistry();

    /**
     * Header ids start at the lowest int and footer ids 100,000,000 higher, so both ranges lie far
     * below zero.
     */
    public   static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    public   static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 100 * 1000 * 1000;


    /**
     * Gives each distinct holder an index in order of first registration; a holder already
     * present, by equals, keeps its earlier index.
     */
    class ViewRegistry {

        ViewRegistry() {
        }

        int registerHeader(DefaultHolder view) {
            int position = headerViews.indexOf(view);
            if (position < 0) {
                headerViews.add(view);
                return headerViews.size() - 1;
            } else {
                return position;
            }
        }

        DefaultHolder getHeaderView(int location) {
            return headerViews.get(location);
        }

        int getHeaderViewCount() {
            return headerViews.size();
        }

        int registerFooter(DefaultHolder view) {
            int position = footerViews.indexOf(view);
            if (position < 0) {
                footerViews.add(view);
                return footerViews.size() - 1;
            } else {
                return position;
            }
        }

        DefaultHolder getFooterView(int location) {
            return footerViews.get(location);
        }

        int getFooterViewCount() {
            return footerViews.size();
        }

        ArrayList<DefaultHolder> headerViews = new ArrayList<DefaultHolder>();
        ArrayList<DefaultHolder> footerViews = new ArrayList<DefaultHolder>();
    }

}

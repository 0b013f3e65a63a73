/*
 * Reserves a slot row before the headers and another before the footers: the counts grow by one,
 * the slot rows get the fixed types TYPE_HEADER_BASE and TYPE_FOOTER_BASE, and any other header or
 * footer position is shifted down one for the base lookup while its type is shifted up one.
 * getViewByType reverses this, giving the empty header or footer holder for the two fixed types
 * and otherwise undoing the shift. When no empty holder has been set, an EmptyHolder is created on
 * first request and kept.
 */
package framework.headerfooter;

import android.content.Context;
import android.view.View;

import framework.holder.DefaultHolder;

/**
 * Puts an extra empty holder in front of the headers and in front of the footers once any are present.
 */
public class SlotHeaderFooterAdapter extends HeaderFooterAdapter {

    public SlotHeaderFooterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int location, int dataSize) {
        int hasHeader = 1;
        if(isHeaderPosition(location)){
            if(location == 0){
                return Integer.MIN_VALUE;
            }
        }else if(isFooterPosition(location, dataSize)){
            if(dataSize + getHeaderCount() == location){
                return TYPE_FOOTER_BASE;
            }
        }
        // Example with 2 headers and 5 data rows: rows 0 and 8 are slots, header row 2 calls the
        // base with 1 and gets TYPE_HEADER_BASE + 1 + 1, and footer row 9 calls it with 8, which
        // the base maps to footer 0 because getHeaderCount already reports 3.
        return super.getItemViewType(location - hasHeader, dataSize) + hasHeader;
    }

    /**
     * Set the view holder shown in the empty header slot.
     * @param holder
     */
    public void setEmptyHeader(DefaultHolder holder){
        emptyHeader = holder;
    }

    /**
     * Set the view holder shown in the empty footer slot.
     * @param holder
     */
    public void setEmptyFooter(DefaultHolder holder){
        emptyFooter = holder;
    }

    public DefaultHolder getEmptyHeader() {
        if(emptyHeader==null){
            // Created on first request and then reused for later calls.
            emptyHeader = new EmptyHolder(getContext());
        }
        return emptyHeader;
    }

    public DefaultHolder getEmptyFooter() {
        if(emptyFooter==null){
            emptyFooter = new EmptyHolder(getContext());
        }
        return emptyFooter;
    }

    @Override
    public DefaultHolder getViewByType(int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            return getEmptyHeader();
        } else if (viewType == TYPE_FOOTER_BASE) {
            return getEmptyFooter();
        }else{
            // Removes the +1 added by getItemViewType so the base finds the registry index.
            return super.getViewByType(viewType - 1);
        }
    }

    @Override
    public int getHeaderCount() {
        int count = super.getHeaderCount();
        // The extra one is the slot row; with no headers there is no slot.
        return count != 0 ? count + 1 : count;
    }

    @Override
    public int getFooterCount() {
        int count = super.getFooterCount();
        return count != 0 ? count + 1 : count;
    }

    @Override
    public boolean isHeaderType(int viewType) {
        // Counts the slot type along with the registered header types.
        return viewType < TYPE_HEADER_BASE + views.getHeaderViewCount() + (getHeaderCount() > 0 ? 1 : 0);
    }

    @Override
    public boolean isFooterType(int viewType) {
        return viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + views.getFooterViewCount() + (getFooterCount() > 0 ? 1 : 0);
    }

    private DefaultHolder emptyHeader = null;
    private DefaultHolder emptyFooter = null;

    /**
     * Slot holder built around a bare View whose init and bind methods do nothing.
     */
    private class EmptyHolder extends DefaultHolder {

        public EmptyHolder(Context context) {
            super(context,new View(context));
        }

        @Override
        protected void initView(View itemView) {

        }

        @Override
        public void bindData(int location) {

        }

        @Override
        public void refreshData(int location) {

        }
    }
}

package melrelor.headerfooter;

import android.content.Context;
import android.view.View;

import melrelor.dd.LoadMoreTrigger;
import melrelor.holder.BaseViewHolder2;

/**
 * Header and footer holders of GridSectionAdapter. The sectioned layout needs every section to
 * start with a header row, so once headers (or footers) exist an empty slot row is put in front of
 * them and heads their section.
 */
public class GroupHeaderFooterManager extends HeaderFooterManager {

    private BaseViewHolder2 emptyHeader;
    private BaseViewHolder2 emptyFooter;

    public GroupHeaderFooterManager(Context context) {
        super(context);
    }

    @Override
    public int getType(int position, int dataCount) {
        if (isHeader(position)) {
            if (position == 0) {
                return TYPE_HEADER_BASE;
            }
        } else if (isFooter(position, dataCount) && dataCount + getHeaderCount() == position) {
            return TYPE_FOOTER_BASE;
        }
        // The slot takes type base + 0, so the real holders are shifted by one position and type.
        return super.getType(position - 1, dataCount) + 1;
    }

    @Override
    public int getHeaderCount() {
        int count = super.getHeaderCount();
        return count != 0 ? count + 1 : 0;
    }

    @Override
    public int getFooterCount() {
        int count = super.getFooterCount();
        return count != 0 ? count + 1 : 0;
    }

    public boolean isHeaderFooterHolder(int viewType) {
        boolean header = viewType < TYPE_HEADER_BASE + headerTypes.size() + (getHeaderCount() > 0 ? 1 : 0);
        boolean footer = viewType >= TYPE_FOOTER_BASE
                && viewType < TYPE_FOOTER_BASE + footerTypes.size() + (getFooterCount() > 0 ? 1 : 0);
        return header || footer;
    }

    public BaseViewHolder2 getHeaderFooterHolder(int viewType) {
        if (viewType == TYPE_HEADER_BASE) {
            if (emptyHeader == null) {
                emptyHeader = new LoadMoreTrigger(getContext(), new View(getContext()));
            }
            return emptyHeader;
        }
        if (viewType == TYPE_FOOTER_BASE) {
            if (emptyFooter == null) {
                emptyFooter = new LoadMoreTrigger(getContext(), new View(getContext()));
            }
            return emptyFooter;
        }
        return getCustomViewHolder(viewType - 1);
    }
}

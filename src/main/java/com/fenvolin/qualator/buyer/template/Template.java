package com.fenvolin.qualator.buyer.template;

import android.view.View;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public interface Template {
    boolean begin$ = begin$();

    static boolean begin$() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        return true;
    }

    class Position implements Serializable {
        private static final long serialVersionUID = -5283135464163934093L;
        public int firstVisiblePosition;
        public int firstVisibleTop;
        public int scrollValue;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }


    /**
     * Get the template wrapped view, for {@link TemplateFragment}
     * to use of.
     */
    View getView();

    /**
     * 设定页码。
     */
    void setPageIndex(int pageIndex);

    /**
     * Set view binder for the view.
     */
    void setViewBinder(ViewBinder viewBinder);

    void setViewFilter(ViewFilter viewFilter);

    /**
     * Set Template life cycle listener if you want.
     */
    void setLifecycleListener(LifecycleListener listener);

    void setAdapter(TemplateAdapter<? extends TemplateItem> adapter);


    void setPullToRefresh(boolean pulltoRefresh);

    void setLoadMoreEnabled(boolean enableLoadMore);


    Position getPosition();

    boolean isRefreshing();

    void resetLoadState();

    void appendLoadState();


    interface ViewFilter {
        boolean begin$ = begin$();

        static boolean begin$() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            return true;
        }

        boolean accept(Template template, View view, int position);
    }

    interface ViewBinder {
        boolean begin$ = begin$();

        static boolean begin$() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            return true;
        }

        void bindView(final Template template, final View view, final int position);
    }

    interface LifecycleListener {
        boolean begin$ = begin$();

        static boolean begin$() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            return true;
        }

        /**
         * Will be called when Template is attached to {@link TemplateFragment}.
         * @param template    The instance who is attached.
         */
        void onAttached(Template template);

        /**
         * Will be called when Template is detached from {@link TemplateFragment}
         * @param template    The instance who is detached.
         */
        default void onDetached(Template template) {
        }

        /**
         * Will be called when the user pulls the template down to refresh it.
         */
        default void onRefresh(Template template) {
        }
    }
}

/*
 * Common base for the city-page section views: a vertical LinearLayout that receives a Panel
 * through setPanel. Construction runs initView for the white background and side padding, then the
 * subclass's setupViews. setPanel collapses the view to 1 px for a null or empty panel; otherwise
 * it restores the saved height and calls bindPanel only when the panel differs from the last bound
 * one.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.citypage.Panel;

public abstract class FindBaseView extends LinearLayout {
    /**
     * Set from wdb_dp04 in initView before setupViews runs, so subclasses can use it there when
     * computing widths.
     */
    protected int padding;

    private Panel panel;

    /**
     * Height to restore after hide; WRAP_CONTENT until hide records the real value.
     */
    private int shownHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindBaseView(Context context) {
        super(context);
        initView();
        // setupViews runs inside the superclass constructor, before subclass field initializers,
        // so subclass fields it assigns must not have initializers of their own.
        setupViews();
    }

    public FindBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setupViews();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.wdb_white));
        padding = getResources().getDimensionPixelSize(R.dimen.wdb_dp04);
        setPadding(padding, 0, padding, 0);
    }

    public final void setPanel(Panel panel) {
        if (null == panel || null == panel.getList() || panel.getList().size() == 0) {
            hide();
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            // A height of exactly 1 marks a view collapsed by hide.
            if (null != params && params.height == 1) {
                params.height = shownHeight;
                setLayoutParams(params);
            }
            // hide does not clear the stored panel, so hiding and then passing an equal panel
            // restores the height without rebinding.
            if (!panel.equals(this.panel)) {
                this.panel = panel;
                bindPanel(panel);
            }
        }
    }

    /**
     * Collapses to 1 px height rather than GONE. It does nothing while the view has no layout
     * params, and setPanel restores the height when it is given a panel with data.
     */
    protected void hide() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (null != params) {
            // Only a real height is saved, so hiding twice does not record 1 as the height to
            // restore.
            if (params.height != 1) {
                shownHeight = params.height;
            }
            params.height = 1;
            setLayoutParams(params);
        }
    }

    /**
     * 设置视图
     */
    protected abstract void setupViews();

    /**
     * 绑定数据
     */
    protected abstract void bindPanel(Panel panel);


    public static interface BeginGate {
        public static final boolean initialized = initialize();

        public static boolean initialize() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            return true;
        }
    }

}

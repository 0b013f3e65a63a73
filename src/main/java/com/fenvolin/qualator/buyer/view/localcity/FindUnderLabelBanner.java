/*
 * Single banner cell with an image, a name and a description, inflated from a layout into this
 * RelativeLayout. The constructors inflate the layout and cache the child views; bind fills them
 * from an Atom and can be called again to rebind the same cell.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.citypage.Atom;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FindUnderLabelBanner extends RelativeLayout {
    private WdImageView image;
    private TextView nameView;
    private TextView descView;
    private View divider;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindUnderLabelBanner(Context context) {
        super(context);
        initView(context);

    }

    public FindUnderLabelBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * Runs from both constructors, so image, nameView, descView and divider are set before bind
     * can be called.
     */
    private void initView(Context context) {
        inflate(context, R.layout.wdb_find_under_line_banner, this);

        image = findViewById(R.id.wdb_find_banner_under_label_pic);
        nameView = findViewById(R.id.wdb_find_banner_under_label_name);
        descView = findViewById(R.id.wdb_find_banner_under_label_des);
        divider = findViewById(R.id.wdb_divider);
    }

    /**
     * The click listener is replaced on each bind and gets the slot position passed by the caller.
     */
    public void bind(Atom atom, int position) {

        ImageFetcher.load(image, atom.getBackgroundPic(), 0.5f);
        setOnClickListener(new BannerClickListener(this, atom, position));
        nameView.setText(atom.getName());
        descView.setText(atom.getDescription());
        // INVISIBLE rather than GONE keeps the divider's space, so cells with and without a
        // description keep the same layout.
        if (TextUtils.isEmpty(atom.getDescription())) {
            this.divider.setVisibility(View.INVISIBLE);
        } else {
            this.divider.setVisibility(View.VISIBLE);
        }

    }
}

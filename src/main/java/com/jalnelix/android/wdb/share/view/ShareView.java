/*
 * A vertical, horizontally centred share-target item that inflates either a configured layout or
 * the bundled default, then keeps its icon, name and optional icon-text views. The three-argument
 * constructor finds these views and applies the optional XML icon and name attributes, and callers
 * fill in the item later through one of the setShareInfo overloads.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShareView extends LinearLayout {
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mIconTextView;

    public ShareView(Context context) {
        this(context, -1);
    }

    public ShareView(final Context context, int defStyle) {
        this(context, null, defStyle);
    }

    public ShareView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Uses the layout id at index 1 of ShareUtil2.shareDialogNewResources when it is positive,
        // and the default item layout otherwise. Whichever layout is chosen must contain the icon
        // and name ids looked up below.
        LayoutInflater.from(context).inflate(ShareUtil2.shareDialogNewResources[1]>0?ShareUtil2.shareDialogNewResources[1]:R.layout.wdb_share_new_item, this);
        mIconView = findViewById(R.id.icon);
        mNameView = findViewById(R.id.name);
        mIconTextView = findViewById(R.id.icon_text);
        // Attributes are read only when inflated from XML, because the code-only constructors pass
        // null attrs.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.wdb_share_ShareView);
            if (array.hasValue(R.styleable.wdb_share_ShareView_wdb_share_shareview_icon)) {
                mIconView.setImageDrawable(array.getDrawable(R.styleable.wdb_share_ShareView_wdb_share_shareview_icon));
            }
            if (array.hasValue(R.styleable.wdb_share_ShareView_wdb_share_shareview_name)) {
                mNameView.setText(array.getString(R.styleable.wdb_share_ShareView_wdb_share_shareview_name));
            }
            array.recycle();
        }
    }


    public void setShareInfo(int resId, String name) {
        // A WdImageView icon goes through its own load path, and any other ImageView gets the
        // resource directly.
        if (mIconView instanceof WdImageView) {
            ((WdImageView)mIconView).load(resId);
        } else {
            mIconView.setImageResource(resId);
        }
        mNameView.setText(name);
    }

    public void setIconTextVisible(int visible){
        // The icon-text view may be absent from a custom layout, which turns this into a no-op.
        if(mIconTextView!=null){
            mIconTextView.setVisibility(visible);
        }
    }

    public void setShareInfo(String url,String name){
        ((WdImageView)mIconView).load(url);
        mNameView.setText(name);
    }
}

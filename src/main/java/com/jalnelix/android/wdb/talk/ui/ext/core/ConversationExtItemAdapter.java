/*
 * Shows conversation extension entries as icon-and-title cells and reports taps to a listener.
 * Each item must be a ConversationExt. Binding tags both the row and the icon view with that item,
 * sets the icon from a resource id or else from an icon URL, and installs a click handler. An icon
 * URL triggers two callback fetches, one for the normal icon and one for the pressed icon, whose
 * results meet in shared holders and are combined into a StateListDrawable. Each result is applied
 * only while the icon view's tag still points to the same ext.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.utils.SystemUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ConversationExtItemAdapter extends BaseQuickAdapter {

    /**
     * The listener is read at click time, so one set after binding still receives taps; while it
     * is null, taps do nothing.
     */
    ConversationExtPageView.OnExtClickListener clickListener;

    @Override
    protected void convert(BaseViewHolder holder, Object o, int i) {
        // Items are cast without a check, so anything other than a ConversationExt throws
        // ClassCastException here.
        ConversationExt ext = (ConversationExt) o;
        bindExt(holder, ext, i);
    }

    protected void bindExt(BaseViewHolder holder, ConversationExt ext, int position) {
        if (holder instanceof Holder) {
            Holder holderItem = (Holder) holder;
            holderItem.bind(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), ext);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new Holder(getItemView(R.layout.wdb_talk_conversion_ext_item, parent));
    }

    public void setClickListener(ConversationExtPageView.OnExtClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class Holder extends BaseViewHolder {

        WdImageView iconView;
        TextView titleView;

        public Holder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ext_icon);
            titleView = itemView.findViewById(R.id.ext_title);
        }

        public void bind(final int position, final View view, ViewGroup parent, final ConversationExt ext) {
            view.setTag(ext);
            // The tag keyed by R.id.ext_icon lets the async icon callbacks detect that this view
            // has since been rebound to another ext.
            iconView.setTag(R.id.ext_icon, ext);
            // A positive resource id takes precedence over iconUrl; with neither set, the
            // background is not touched.
            if(ext.iconResId > 0){
                iconView.setBackgroundResource(ext.iconResId);
            } else if(!TextUtils.isEmpty(ext.iconUrl)){
                loadIcon(ext, iconView, view.getContext());
            }
            titleView.setText(ext.title);
            // A new handler is created on each bind and captures this binding's position and ext.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(position, ext, view);
                    }
                }
            });
        }


    }

    private void loadIcon(final ConversationExt ext, final View view, final Context context) {
        if (TextUtils.isEmpty(ext.iconUrl)) {
            return;
        }
        // One-element arrays let the two anonymous callbacks fill in and read each other's result,
        // whichever fetch finishes first.
        final Drawable[] normalDrawable = {null};
        final Drawable[] pressedDrawable = {null};
        fetchImage(ext.iconUrl, new WdImageFetchListener() {
            @Override
            public void onFetchSuccess(String url, Bitmap bitmap) {
                // Bitmap.copy makes a new mutable ARGB_8888 bitmap, so the drawable does not wrap
                // the bitmap handed to the callback.
                Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                final Drawable drawable = TalkUtils.bitmapToDrawable(context.getResources(), newBitmap);
                if (drawable == null) {
                    return;
                }
                normalDrawable[0] = drawable;
                final StateListDrawable stateListDrawable = new StateListDrawable();
                // A negative state id matches when that state is off, so this entry shows the
                // normal icon whenever the view is not pressed.
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                // If the pressed icon arrived first it is added now; otherwise this sets a
                // normal-only background, and the pressed callback rebuilds it later.
                if (pressedDrawable[0] != null) {
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable[0]);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable[0]);
                }
                // The fetch callback may run off the main thread; the background is set on the UI
                // thread, and only while the view is still bound to this ext.
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag(R.id.ext_icon) != ext) {
                            return;
                        }
                        view.setBackground(stateListDrawable);
                    }
                });
            }

            // A cancelled or failed fetch leaves the current background as it is.
            @Override
            public void onCanceled(String url) {

            }

            @Override
            public void onFetchFailed(String url) {

            }
        });

        fetchImage(ext.pressedIconUrl, new WdImageFetchListener() {
            @Override
            public void onFetchSuccess(String url, Bitmap bitmap) {
                Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                final Drawable drawable = TalkUtils.bitmapToDrawable(context.getResources(), newBitmap);
                if (drawable == null) {
                    return;
                }
                pressedDrawable[0] = drawable;
                // Until the normal icon exists nothing is set here; the normal callback picks up
                // this drawable when it arrives.
                if (normalDrawable[0] == null) {
                    return;
                }
                final StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable[0]);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag(R.id.ext_icon) != ext) {
                            return;
                        }
                        view.setBackground(stateListDrawable);
                    }
                });
            }

            @Override
            public void onCanceled(String url) {

            }

            @Override
            public void onFetchFailed(String url) {

            }
        });
    }

    /**
     * An empty URL never starts a fetch and never calls the listener. An exception while building
     * or starting the fetch is printed and swallowed, so the listener is not told either.
     */
    public void fetchImage(String imgUrl, WdImageFetchListener listener) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        try {
            WdFetcherBuilder
                    .newBuilderWithString(imgUrl)
                    .setCallBack(listener)
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

/*
 * Shows the extension entries of one panel page as a grid of icon-plus-title cells and sends taps
 * to a listener. Each cell is built by ConversationExtViewHolder, which takes a local resource
 * icon when there is one and otherwise loads the normal and pressed icon URLs. The two downloads
 * run on their own, share a two-slot drawable array, and each one sets a StateListDrawable
 * background on the UI thread once it has what it needs. Taps go to the OnExtClickListener set
 * through setClickListener.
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

public class ConversationExtAdapter extends BaseQuickAdapter {

    /**
     * Read when a cell is clicked, not when it is bound, so a listener set after binding still
     * gets the clicks; null means taps are ignored.
     */
    ConversationExtPageView.OnExtClickListener clickListener;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // Every item must be a ConversationExt, or this cast throws.
        bindItem(helper, (ConversationExt) item, position);
    }

    protected void bindItem(BaseViewHolder helper, ConversationExt data, int position) {
        // Only holders of this type are bound; onCreateDefViewHolder creates this type for every
        // default cell.
        if (helper instanceof ConversationExtViewHolder) {
            ((ConversationExtViewHolder) helper).bindExt(position, helper.itemView,
                    (ViewGroup) helper.itemView.getParent(), data);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Each cell is inflated from wdb_talk_conversion_ext_item, which must hold the ext_icon
        // and ext_title views.
        return new ConversationExtViewHolder(getItemView(R.layout.wdb_talk_conversion_ext_item, parent));
    }


    public class ConversationExtViewHolder extends BaseViewHolder {

        WdImageView iconView;

        TextView titleView;

        public ConversationExtViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.ext_icon);
            titleView = view.findViewById(R.id.ext_title);
        }

        public void bindExt(final int position, final View itemView, ViewGroup parent, final ConversationExt ext) {

            // The ext is stored as the cell's tag, so code that has only the view can find the
            // entry.
            itemView.setTag(ext);

            // A positive resource id wins over the URLs; with neither a resource nor a URL the
            // icon view is left as it was.
            if (ext.iconResId > 0) {
                this.iconView.setBackgroundResource(ext.iconResId);
            } else {
                if (!TextUtils.isEmpty(ext.iconUrl)) {
                    applyIconBackground(ext, iconView, itemView.getContext());
                }
            }

            this.titleView.setText(ext.title);

            // position and ext are captured at bind time and passed to the listener together with
            // the cell view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(position, ext, itemView);
                    }
                }
            });
        }

    }

    public void setClickListener(ConversationExtPageView.OnExtClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Builds a pressed/selected state background from the normal and pressed icon URLs
    private void applyIconBackground(final ConversationExt ext, final View view, final Context context) {

        if (!TextUtils.isEmpty(ext.iconUrl)) {

            // Slot 0 holds the normal icon and slot 1 the pressed one; both async callbacks read
            // and write this array.
            final Drawable[] drawables = new Drawable[2];
            drawables[0] = null;
            drawables[1] = null;

            fetchImage(ext.iconUrl, new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String s, Bitmap bitmap) {
                    // A mutable ARGB_8888 copy of the fetched bitmap is wrapped, not the bitmap
                    // passed in; a null drawable ends the callback.
                    final Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Drawable drawableDef = TalkUtils.bitmapToDrawable(context.getResources(), newBitmap);
                    if (drawableDef == null) return;
                    drawables[0] = drawableDef;
                    StateListDrawable stateListDrawable1;
                    stateListDrawable1 = new StateListDrawable();
                    // The not-pressed entry is added first, and a StateListDrawable uses the first
                    // matching entry, so it covers every state that is not pressed.
                    stateListDrawable1.addState(new int[]{-android.R.attr.state_pressed}, drawableDef);
                    // Pressed and selected states are added only if the pressed icon has already
                    // arrived; otherwise the pressed callback builds the full drawable later.
                    if (drawables[1] != null) {
                        stateListDrawable1.addState(new int[]{android.R.attr.state_selected}, drawables[1]);
                        stateListDrawable1.addState(new int[]{android.R.attr.state_pressed}, drawables[1]);
                    }
                    final Drawable finalDrawable = stateListDrawable1;
                    // The background is set on the UI thread.
                    SystemUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackground(finalDrawable);
                        }
                    });
                }

                @Override
                public void onFetchFailed(String s) {

                }

                @Override
                public void onCanceled(String s) {

                }
            });

            // If pressedIconUrl is empty, fetchImage returns at once and the cell keeps the
            // normal-only background.
            fetchImage(ext.pressedIconUrl, new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(final String s, Bitmap bitmap) {
                    final Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Drawable drawableSel = TalkUtils.bitmapToDrawable(context.getResources(), newBitmap);
                    if (drawableSel == null) return;
                    drawables[1] = drawableSel;
                    // When the pressed icon arrives before the normal one, it is only stored; the
                    // normal callback then builds the full drawable with it.
                    if (drawables[0] == null) return;
                    StateListDrawable stateListDrawable1 = new StateListDrawable();
                    stateListDrawable1.addState(new int[]{-android.R.attr.state_pressed}, drawables[0]);
                    stateListDrawable1.addState(new int[]{android.R.attr.state_selected}, drawableSel);
                    stateListDrawable1.addState(new int[]{android.R.attr.state_pressed}, drawableSel);
                    final Drawable finalDrawable = stateListDrawable1;
                    SystemUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackground(finalDrawable);
                        }
                    });
                }

                @Override
                public void onFetchFailed(String s) {

                }

                @Override
                public void onCanceled(String s) {

                }
            });

        }
    }


    /**
     * An empty URL returns without calling the listener, and any exception while building or
     * running the fetch is printed and swallowed, so the listener is not called then either.
     */
    public void fetchImage(String url, WdImageFetchListener listener) {
        if (TextUtils.isEmpty(url)) return;
        try {
            WdFetcherBuilder.newBuilderWithString(url)
                  .setCallBack(listener)
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

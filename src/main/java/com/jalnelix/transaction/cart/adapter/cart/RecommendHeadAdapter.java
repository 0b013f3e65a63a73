/*
 * Supplies one header row, above the cart recommendations, that hosts a TransformerADView for the
 * "vcart_cybertron_space" code name. All setup happens when the holder is constructed, so binding
 * does nothing. The RemoveListener given to the constructor is handed on to the ad view.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper;
import com.jalnelix.android.wdb.business.common.transformers.listener.RemoveListener;
import com.jalnelix.android.wdb.business.common.transformers.view.TransformerADView;
import com.jalnelix.transaction.R;

public class RecommendHeadAdapter extends DelegateAdapter.Adapter {

    private RemoveListener removeListener;

    public RecommendHeadAdapter(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }


    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Lays out exactly one item, matching getItemCount.
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHeadHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder rvHolder, final int position) {
        final RecommendHeadViewHolder holder = (RecommendHeadViewHolder) rvHolder;
        bindHeadHolder(holder, position);
    }

    public RecommendHeadViewHolder createHeadHolder(ViewGroup parent, int viewType) {
        return new RecommendHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_head_recommend, parent, false),removeListener);
    }

    /**
     * Empty because the holder configures its ad view once, in its constructor.
     */
    public void bindHeadHolder(RecommendHeadViewHolder holder, final int position) {

    }


    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // One fixed view type for the single header row.
        return 101;
    }

    public static class RecommendHeadViewHolder extends RecyclerView.ViewHolder {

        private TransformerADView adView;

        public RecommendHeadViewHolder(View view, RemoveListener removeListener) {
            super(view);
            adView = view.findViewById(R.id.weex_view);
            adView.setSupportAnimation(true);
            adView.setCodeName("vcart_cybertron_space");
            adView.setRemoveListener(removeListener);
            // Registration with TransformerADHelper needs an Activity, so the view is not
            // registered when the holder's context is anything else.
            if (itemView.getContext() instanceof Activity) {
                TransformerADHelper.getInstance().registerADView((Activity) itemView.getContext(), adView);
            }
        }
    }
}

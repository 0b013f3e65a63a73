/*
 * Bottom sheet that lists custom info entries as "name：value" lines. The constructor inflates the
 * layout, sets the peek height to 80% of the screen height, hooks the close view to dismiss, and
 * builds an inline adapter over the dialog's own customInfos list. setCustomInfos copies a
 * caller's list into that list and refreshes it, and setDialogTitle fills the title view. Views
 * missing from the layout are skipped, and without the RecyclerView the adapter stays null, so
 * setCustomInfos does nothing.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.detail.CustomInfos;

import java.util.ArrayList;
import java.util.List;

public class FirstCustomInfoDialog extends BottomSheetDialog {

    /**
     * Owned by the dialog and refilled in place, so the adapter created in the constructor keeps
     * pointing at the same list.
     */
    private List<CustomInfos> customInfos = new ArrayList<>();
    private RecyclerView.Adapter<CustomInfoViewHolder> adapter;

    public FirstCustomInfoDialog(@NonNull Context context) {
        this(context, R.style.wdb_order_bottom_sheet_dialog);
    }

    public FirstCustomInfoDialog(@NonNull Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.wdb_order_detail_first_custim_info);
        BottomSheetBehavior<?> behavior = getBehavior();
        // On a 2000-pixel-tall screen the sheet first opens 1600 pixels high; the cast drops any
        // fraction.
        behavior.setPeekHeight((int) (AppUtil.getScreenHeight(getContext()) * 0.8));

        View closeView = findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        RecyclerView recyclerView = findViewById(R.id.rv);
        if (recyclerView != null) {

            adapter = new RecyclerView.Adapter<CustomInfoViewHolder>() {
                @Override
                public void onBindViewHolder(@NonNull CustomInfoViewHolder holder, int position) {
                    bindItemViewHolder(holder, position);
                }

                @NonNull
                @Override
                public CustomInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return createItemViewHolder(parent, viewType);
                }

                public CustomInfoViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View page = View.inflate(getContext(), R.layout.wdb_order_detail_first_custim_info_item, null);
                    return new CustomInfoViewHolder(page);
                }

                public void bindItemViewHolder(@NonNull CustomInfoViewHolder holder, int position) {
                    CustomInfos info = customInfos.get(position);
                    if (info != null) {
                        // A null entry is skipped, leaving the row's existing text in place.
                        holder.textView.setText(String.format("%s：%s", info.name, info.value));
                    }
                }

                @Override
                public int getItemCount() {
                    return customInfos.size();
                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        // Back presses and touches outside the sheet both dismiss it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDialogTitle(String title) {
        // Works at any time after construction, because setContentView already ran in the
        // constructor.
        TextView view = findViewById(R.id.title);
        if (view != null) {
            view.setText(title);
        }
    }

    public void setCustomInfos(List<CustomInfos> customInfos) {
        // A null or empty list, or a layout without the RecyclerView, leaves the shown entries
        // unchanged rather than clearing them.
        if (customInfos == null || customInfos.isEmpty() || adapter == null) {
            return;
        }
        // Entries are copied into the dialog's own list, so later changes to the caller's list do
        // not reach the adapter.
        this.customInfos.clear();
        this.customInfos.addAll(customInfos);
        adapter.notifyDataSetChanged();
    }

    private static class CustomInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public CustomInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.simple_text);
        }
    }
}

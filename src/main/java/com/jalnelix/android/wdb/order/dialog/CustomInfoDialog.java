/*
 * Shows a list of name and value pairs in a bottom sheet that opens to most of the screen height.
 * The constructor inflates the layout, wires the close view and builds an anonymous RecyclerView
 * adapter that reads straight from the infos list. setInfos later replaces that list's contents
 * and notifies the adapter, and setTitleText fills the title view. Because the adapter and list
 * are built in the constructor, both setters can be called any time after construction, before or
 * after show.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.detail.CustomInfos;

import java.util.ArrayList;
import java.util.List;

public class CustomInfoDialog extends BottomSheetDialog {

    /**
     * Owned by the dialog and changed in place by setInfos; the adapter holds no list of its own,
     * so this list alone decides row count and binding.
     */
    private List<CustomInfos> infos = new ArrayList<>();
    private RecyclerView.Adapter<CustomInfoViewHolder> adapter;

    public CustomInfoDialog(Context context) {
        this(context, R.style.wdb_order_bottom_sheet_dialog);
    }

    public CustomInfoDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.wdb_order_detail_first_custim_info);
        // 设置高度为 0.8, 接近全屏。
        getBehavior().setPeekHeight((int) (AppUtil.getScreenHeight(getContext()) * 0.8));
        View close = findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        RecyclerView rv = findViewById(R.id.rv);
        if (rv != null) {
            // Stays null when the layout has no rv view, which turns setInfos into a no-op.
            adapter = new RecyclerView.Adapter<CustomInfoViewHolder>() {

                @Override
                public void onBindViewHolder(CustomInfoViewHolder holder, int position) {
                    bindHolder(holder, position);
                }

                @Override
                public CustomInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createHolder(parent, viewType);
                }

                public CustomInfoViewHolder createHolder(ViewGroup parent, int viewType) {
                    View view = View.inflate(getContext(), R.layout.wdb_order_detail_first_custim_info_item, null);
                    return new CustomInfoViewHolder(view);
                }

                public void bindHolder(CustomInfoViewHolder holder, int position) {
                    // A null entry leaves the holder's current text unchanged, so a recycled row
                    // keeps what it showed before.
                    CustomInfos custimInfo = infos.get(position);
                    if (custimInfo != null) {
                        // Renders as name, full-width colon, value; name "Size" with value "L"
                        // shows "Size：L".
                        holder.textView.setText(String.format("%s：%s", custimInfo.name, custimInfo.value));
                    }
                }

                @Override
                public int getItemCount() {
                    return infos.size();
                }
            };
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            rv.setAdapter(adapter);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitleText(String title) {
        // The title view is looked up on each call, so this works only once the content view from
        // the constructor is in place.
        TextView textView = findViewById(R.id.title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    public void setInfos(List<CustomInfos> custimInfos) {
        // A null or empty list returns before clearing, so rows already shown stay rather than
        // being emptied.
        if (null == custimInfos || custimInfos.isEmpty() || null == adapter) {
            return;
        }
        infos.clear();
        infos.addAll(custimInfos);
        adapter.notifyDataSetChanged();
    }

    private static class CustomInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public CustomInfoViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.simple_text);
        }
    }
}

package com.jalnelix.transaction.order.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.List;

/**
 * A shop's "must buy" area: its rules, one line each. Tapping a rule picks it (or, when it is the
 * picked one, removes it); the last line adds the area's items.
 */
public class ViewHolderMustBuyView extends RecyclerView.ViewHolder {

    public interface MustBuyClickListener {
        void onAddClick();
    }

    public interface MustBuySelectListener {
        void onRemove();

        void onSelected(String shopId, String ruleId);
    }

    private final LinearLayout container;
    private MustBuyClickListener clickListener;
    private MustBuySelectListener selectListener;

    public ViewHolderMustBuyView(View itemView) {
        super(itemView);
        container = new LinearLayout(itemView.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        if (itemView instanceof LinearLayout) {
            ((LinearLayout) itemView).addView(container);
        }
    }

    public void setClickListener(MustBuyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectListener(MustBuySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void bind(List<ShopInfo.Rule> rules, final String shopId) {
        container.removeAllViews();
        if (rules != null) {
            for (final ShopInfo.Rule rule : rules) {
                TextView line = new TextView(itemView.getContext());
                line.setText(rule.tips == null ? "" : rule.tips);
                line.setTextColor(rule.localFocused ? Color.parseColor("#E4393C") : Color.parseColor("#333333"));
                line.setPadding(24, 12, 24, 12);
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectListener == null) {
                            return;
                        }
                        if (rule.localFocused) {
                            selectListener.onRemove();
                        } else {
                            selectListener.onSelected(shopId, rule.activityId);
                        }
                    }
                });
                container.addView(line);
            }
        }
        TextView add = new TextView(itemView.getContext());
        add.setText("去添加");
        add.setPadding(24, 12, 24, 12);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAddClick();
                }
            }
        });
        container.addView(add);
    }
}

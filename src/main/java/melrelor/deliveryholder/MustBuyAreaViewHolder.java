package melrelor.deliveryholder;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.List;

/**
 * A shop's "must buy" area of the confirm-order list: its rules, one line each (a tap reports the
 * rule), a line for the rules' detail, and a last line that adds the area's items. The row also
 * serves as the divider line, where nothing is bound.
 */
public class MustBuyAreaViewHolder extends RecyclerView.ViewHolder {

    public interface MustBuyRuleClickListener {
        void onDetailClick();
    }

    public interface MustBuyRuleCallback {
        void onAddClick();

        void onRuleClick(String type, String shopId);
    }

    private final LinearLayout container;
    private MustBuyRuleClickListener ruleClickListener;
    private MustBuyRuleCallback ruleCallback;

    public MustBuyAreaViewHolder(View itemView) {
        super(itemView);
        container = new LinearLayout(itemView.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        if (itemView instanceof LinearLayout) {
            ((LinearLayout) itemView).addView(container);
        }
    }

    public void setRuleClickListener(MustBuyRuleClickListener listener) {
        this.ruleClickListener = listener;
    }

    public void setRuleCallback(MustBuyRuleCallback callback) {
        this.ruleCallback = callback;
    }

    /**
     * A rule reports its activity id as its type.
     */
    public void bind(List<ShopInfo.Rule> rules, final String shopId) {
        container.removeAllViews();
        if (rules != null) {
            for (final ShopInfo.Rule rule : rules) {
                TextView line = createLine(rule.tips == null ? "" : rule.tips,
                        rule.localFocused ? Color.parseColor("#E4393C") : Color.parseColor("#333333"));
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ruleCallback != null) {
                            ruleCallback.onRuleClick(rule.activityId, shopId);
                        }
                    }
                });
                container.addView(line);
            }
        }
        TextView detail = createLine("规则说明", Color.parseColor("#777777"));
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ruleClickListener != null) {
                    ruleClickListener.onDetailClick();
                }
            }
        });
        container.addView(detail);
        TextView add = createLine("去添加", Color.parseColor("#E4393C"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ruleCallback != null) {
                    ruleCallback.onAddClick();
                }
            }
        });
        container.addView(add);
    }

    private TextView createLine(String text, int color) {
        TextView line = new TextView(itemView.getContext());
        line.setText(text);
        line.setTextColor(color);
        line.setPadding(24, 12, 24, 12);
        return line;
    }
}

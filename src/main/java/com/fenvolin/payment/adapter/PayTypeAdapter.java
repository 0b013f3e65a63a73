package com.fenvolin.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.model.PayTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's pay types: the first showNum of them while folded, then a row (view type 1) that
 * unfolds the rest; the selected type is checked, and a type that can't be used is disabled.
 */
public class PayTypeAdapter extends BaseAdapter {

    private static final int TYPE_PAY = 0;
    private static final int TYPE_MORE = 1;

    private final Context context;
    private final List<PayTypeInfo> payTypes = new ArrayList<>();
    private PayTypeInfo selected;
    private int showNum = Integer.MAX_VALUE;
    private boolean folded = true;

    public PayTypeAdapter(Context context) {
        this.context = context;
    }

    public void setPayTypes(List<PayTypeInfo> types) {
        payTypes.clear();
        if (types != null) {
            payTypes.addAll(types);
        }
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public void toggleFolded() {
        folded = !folded;
    }

    private boolean hasMoreRow() {
        return folded && payTypes.size() > showNum;
    }

    public void setSelectedPayType(PayTypeInfo info) {
        selected = info;
    }

    public PayTypeInfo getSelectedPayType() {
        return selected;
    }

    public PayTypeInfo getPayType(int position) {
        return payTypes.get(position);
    }

    @Override
    public int getCount() {
        return hasMoreRow() ? showNum + 1 : payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemViewType(position) == TYPE_MORE ? null : payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return hasMoreRow() && position == showNum ? TYPE_MORE : TYPE_PAY;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_MORE || payTypes.get(position).isValid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (getItemViewType(position) == TYPE_MORE) {
            View view = convertView != null ? convertView
                    : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) view).setText(R.string.pay_more_pay_types);
            return view;
        }
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        PayTypeInfo info = payTypes.get(position);
        String desc = info.payDesc;
        view.setText(desc == null || desc.length() == 0 ? info.getLongTitle() : info.getLongTitle() + "  " + desc);
        view.setChecked(info.equals(selected));
        view.setEnabled(info.isValid());
        return view;
    }
}

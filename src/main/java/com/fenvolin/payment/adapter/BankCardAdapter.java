package com.fenvolin.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.payment.model.BankCardTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The buyer's bound cards in a list: bank and card kind above, the card's last digits below, and
 * an expired card marked as such.
 */
public class BankCardAdapter extends BaseAdapter {

    private final Context context;
    private final List<BankCardTypeInfo> cards = new ArrayList<>();

    public BankCardAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BankCardTypeInfo> data) {
        cards.clear();
        if (data != null) {
            cards.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public BankCardTypeInfo getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        BankCardTypeInfo card = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(card.bankName + " " + card.dbcrDesc);
        String number = "**** " + card.bankNo;
        ((TextView) view.findViewById(android.R.id.text2)).setText(card.outdate ? number + " (" + card.payDesc + ")" : number);
        return view;
    }
}

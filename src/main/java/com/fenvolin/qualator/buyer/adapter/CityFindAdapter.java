package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvolin.qualator.buyer.model.citypage.DiscoveryChannel;
import com.fenvolin.qualator.buyer.model.citypage.Panel;
import com.fenvolin.qualator.buyer.view.localcity.FindBaseView;
import com.fenvolin.qualator.buyer.view.localcity.FindDefaultView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the find page: one find view for each panel of the city answer, top to bottom. A
 * panel carries no kind, so each one is shown in the fallback find view.
 */
public class CityFindAdapter extends BaseAdapter {
    private final Context context;
    private final FindBaseView.BeginGate gate;
    private final List<Panel> panels = new ArrayList<>();

    public CityFindAdapter(Context context, FindBaseView.BeginGate gate) {
        this.context = context;
        this.gate = gate;
    }

    public void setData(DiscoveryChannel channel) {
        panels.clear();
        if (channel != null && channel.getPanels() != null) {
            panels.addAll(channel.getPanels());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return panels.size();
    }

    @Override
    public Panel getItem(int position) {
        return panels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FindBaseView view = convertView instanceof FindBaseView ? (FindBaseView) convertView : new FindDefaultView(context);
        view.setPanel(getItem(position));
        return view;
    }
}

package melrelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvolin.payment.model.BankInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The banks that take card payment: one group a card kind, its banks under it.
 */
public class SupportBankAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> groups = new ArrayList<>();
    private final List<List<BankInfo>> children = new ArrayList<>();

    public SupportBankAdapter(Context context) {
        this.context = context;
    }

    public void setData(Map<String, List<BankInfo>> data) {
        groups.clear();
        children.clear();
        if (data != null) {
            for (Map.Entry<String, List<BankInfo>> entry : data.entrySet()) {
                groups.add(entry.getKey());
                children.add(entry.getValue() != null ? entry.getValue() : new ArrayList<BankInfo>());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public BankInfo getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        BankInfo bank = getChild(groupPosition, childPosition);
        view.setText(bank.payDesc == null || bank.payDesc.length() == 0 ? bank.name : bank.name + "  " + bank.payDesc);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

package melrelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The password-free amounts the buyer may pick from, in a grid; the picked one is checked.
 */
public class PwdFreeAmountAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> amounts = new ArrayList<>();
    private int selectedIndex = -1;

    public PwdFreeAmountAdapter(Context context) {
        this.context = context;
    }

    public void setAmounts(List<Integer> data) {
        amounts.clear();
        if (data != null) {
            amounts.addAll(data);
        }
    }

    /** -1 picks none. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** The picked amount, or -1 when none is picked. */
    public int getSelectedAmount() {
        return selectedIndex >= 0 && selectedIndex < amounts.size() ? amounts.get(selectedIndex) : -1;
    }

    @Override
    public int getCount() {
        return amounts.size();
    }

    @Override
    public Integer getItem(int position) {
        return amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(String.valueOf(amounts.get(position)));
        view.setChecked(position == selectedIndex);
        return view;
    }
}

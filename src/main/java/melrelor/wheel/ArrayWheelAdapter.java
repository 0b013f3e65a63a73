package melrelor.wheel;

import android.content.Context;

/**
 * A wheel over the given items, each shown as its text.
 */
public class ArrayWheelAdapter<T> extends TextWheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}

package melrelor.wheel;

import android.content.Context;

/**
 * A wheel over the whole numbers from min to max, both included, each shown with the format.
 */
public class NumberWheelAdapter extends TextWheelAdapter {

    private final int min;
    private final int max;
    private final String format;

    public NumberWheelAdapter(Context context, int min, int max, String format) {
        super(context);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    CharSequence getItemText(int index) {
        return String.format(format, min + index);
    }
}

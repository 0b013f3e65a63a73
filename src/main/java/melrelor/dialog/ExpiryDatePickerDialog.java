/*
 * Month-and-year picker for a card expiry date: the first wheel lists months 1 to 12, and the
 * second lists the current year through ten years ahead. A selection from setSelected, if set
 * before initLayout runs, positions the wheels; otherwise they start at the current month and
 * year. Confirming dismisses the dialog and reports the month and year under the wheels to the
 * ExpiryDateListener.
 */
package melrelor.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.payment.R;
import com.fenvolin.payment.util.ThemeUtils;
import melrelor.wheel.NumberWheelAdapter;

import java.util.Calendar;

public class ExpiryDatePickerDialog extends WheelPickerDialog {

    private int currentMonth, currentYear;
    private int selectedYear, selectedMonth;

    private ExpiryDateListener listener;
    public void setListener(ExpiryDateListener listener) {
        this.listener = listener;
    }

    public static ExpiryDatePickerDialog create(Context context) {
        int theme = ThemeUtils.getPickDialogStyle(context.getTheme());
        return new ExpiryDatePickerDialog(context, theme);
    }

    public ExpiryDatePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    int wheel0Current = firstWheel.getCurrentItem();
                    int wheel1Current = secondWheel.getCurrentItem();

                    // Wheel positions are zero-based: month is the position plus 1, and year is
                    // currentYear plus the position. For example, positions 2 and 3 give month 3
                    // and year currentYear + 3.
                    int wheel0Field = wheel0Current + 1;
                    int wheel1Field = currentYear + wheel1Current;

                    listener.onPicked(wheel0Field, wheel1Field);
                }
            }
        });

    }

    public void setSelected(int selectedYear, int selectedMonth) {
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
    }

    @Override
    protected void initLayout() {
        Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);

        // A 0 in either part counts as no selection, so both parts fall back to the current month
        // and year.
        if (selectedYear == 0 || selectedMonth == 0) {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
        }

        // Month labels run from 1 to 12, so a month's wheel position is the month minus one.
        NumberWheelAdapter wheel0Adapter = new NumberWheelAdapter(getContext(), 1, 12, "%d月");
        wheel0Adapter.setItemResource(R.layout.pay_item_wheel_text);
        wheel0Adapter.setItemTextResource(R.id.text);

        NumberWheelAdapter wheel1Adapter = new NumberWheelAdapter(getContext(), currentYear, currentYear + 10, "%d年");
        wheel1Adapter.setItemResource(R.layout.pay_item_wheel_text);
        wheel1Adapter.setItemTextResource(R.id.text);

        firstWheel.setViewAdapter(wheel0Adapter);
        secondWheel.setViewAdapter(wheel1Adapter);

        // wheel1 to select year.
        for (int year = 0; year <= 10; year++) {
            if (selectedYear == currentYear + year) {
                secondWheel.setCurrentItem(year);
            }
        }

        // wheel0 to select month.
        firstWheel.setCurrentItem(selectedMonth - 1);
    }

    public interface ExpiryDateListener {

        public void onPicked(int month, int year);

    }

}

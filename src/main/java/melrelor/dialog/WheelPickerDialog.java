package melrelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolin.payment.R;
import com.fenvolin.payment.widget.wheel.WheelView;

/**
 * A dialog at the bottom of the screen with two wheels side by side and a confirm button; the
 * subclass fills the wheels in initLayout and reads them on confirm.
 */
public abstract class WheelPickerDialog extends Dialog {

    protected WheelView firstWheel;
    protected WheelView secondWheel;
    protected View confirmButton;

    public WheelPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_wheel_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        firstWheel = findViewById(R.id.pay_wheel_first);
        secondWheel = findViewById(R.id.pay_wheel_second);
        confirmButton = findViewById(R.id.pay_wheel_confirm);
        initLayout();
    }

    protected abstract void initLayout();
}

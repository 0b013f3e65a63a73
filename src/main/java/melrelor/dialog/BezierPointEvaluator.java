package melrelor.dialog;

import android.content.Context;
import android.view.View;

import com.fenvolin.payment.R;

/**
 * The payment pages' plain loading dialog: a spinner and nothing else.
 */
public class BezierPointEvaluator extends BaseDialog {

    public static BezierPointEvaluator create(Context context) {
        return new BezierPointEvaluator(context, R.style.PayLoadingDialogStyle);
    }

    public BezierPointEvaluator(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.pay_popup_window_loading_layout);
        findViewById(R.id.title_text).setVisibility(View.GONE);
        findViewById(R.id.text_desc).setVisibility(View.GONE);
        findViewById(R.id.text_bank_card).setVisibility(View.GONE);
        findViewById(R.id.text_insurance).setVisibility(View.GONE);
        findViewById(R.id.img_insurance_pic).setVisibility(View.GONE);
    }

    @Override
    protected void onBackKey() {
        // back cancels through the dialog itself when it is cancelable
    }
}

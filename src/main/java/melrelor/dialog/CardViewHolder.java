package melrelor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.payment.R;

/**
 * The payment pages' loading dialog with a title and a warning line under the spinner; it can't
 * be cancelled.
 */
public class CardViewHolder extends BaseDialog {

    public static CardViewHolder create(Context context, String title, String warning) {
        CardViewHolder dialog = new CardViewHolder(context, R.style.PayLoadingDialogStyle);
        dialog.setTexts(title, warning);
        return dialog;
    }

    public CardViewHolder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initLayout() {
        setCancelable(false);
        setContentView(R.layout.pay_popup_window_loading_layout);
        findViewById(R.id.text_bank_card).setVisibility(View.GONE);
        findViewById(R.id.text_insurance).setVisibility(View.GONE);
        findViewById(R.id.img_insurance_pic).setVisibility(View.GONE);
    }

    private void setTexts(String title, String warning) {
        TextView titleText = findViewById(R.id.title_text);
        TextView descText = findViewById(R.id.text_desc);
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        descText.setText(warning);
        descText.setVisibility(TextUtils.isEmpty(warning) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onBackKey() {
        // not cancellable while the payment is being confirmed
    }
}

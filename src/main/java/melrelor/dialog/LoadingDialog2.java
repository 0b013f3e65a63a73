/*
 * Full-screen loading popup, filled from a PopupInfo. It shows a spinner, a title, a description,
 * an optional bank card line, and an optional insurance note with an icon. create stores the
 * PopupInfo after construction; onCreate then binds the views and fills them from it. updatePopup
 * swaps in new data and refreshes in place. When the PopupInfo carries an icon, the loaded image
 * takes the spinner's place.
 */
package melrelor.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.model.PopupInfo;
import com.fenvolin.payment.util.ImageHunterInitializer;
import com.qualator.lib.imagehunter.ImageHunter;

public class LoadingDialog2 extends BaseDialog {

    /**
     * popupInfo must be non-null before the dialog is shown, because refreshContent in onCreate
     * dereferences it.
     */
    public static LoadingDialog2 create(Context context, PopupInfo popupInfo) {
        int theme = R.style.PayLoadingDialogStyle;
        LoadingDialog2 dialog = new LoadingDialog2(context, theme);
        dialog.popupInfo = popupInfo;
        return dialog;
    }

    private PopupInfo popupInfo;
    private TextView titleText, descText, bankCardText;
    private ImageView iconView, insuranceImage;
    private ProgressBar loadingBar;
    private TextView insuranceText;

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.pay_popup_window_loading_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = ((TextView) findViewById(R.id.title_text));
        descText = (TextView) findViewById(R.id.text_desc);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        bankCardText = (TextView) findViewById(R.id.text_bank_card);

        loadingBar = findViewById(R.id.loading);
        // The dialog starts in the loading state: the spinner is visible and the icon stays hidden
        // until refreshContent finds an icon.
        loadingBar.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.INVISIBLE);
        insuranceText = findViewById(R.id.text_insurance);
        insuranceImage = (ImageView) findViewById(R.id.img_insurance_pic);

        refreshContent();
    }

    /**
     * Fields are written only when present. An empty icon leaves the spinner or image state as it
     * is, and an empty title keeps the previous text, but showText is always written. The bank and
     * insurance views switch to INVISIBLE rather than GONE, so the layout keeps their space.
     */
    private void refreshContent() {
        if (!TextUtils.isEmpty(popupInfo.icon)) {
            // The image loader is initialised before every ImageHunter load in this method.
            ImageHunterInitializer.initImageHunter();
            ImageHunter.with(context).load(popupInfo.icon).into(iconView);
            loadingBar.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(popupInfo.title)) {
            titleText.setText(popupInfo.title);
        }
        descText.setText(popupInfo.showText);
        if (!TextUtils.isEmpty(popupInfo.showBankName)) {
            bankCardText.setText(popupInfo.showBankName);
            bankCardText.setVisibility(View.VISIBLE);
        } else {
            bankCardText.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(popupInfo.insuraanceDesc)) {
            insuranceText.setVisibility(View.VISIBLE);
            insuranceText.setText(popupInfo.insuraanceDesc);
            // With a description but no icon, the image keeps whatever visibility it already had;
            // without a description, both insurance views are hidden.
            if (!TextUtils.isEmpty(popupInfo.insuraanceIcon)) {
                ImageHunterInitializer.initImageHunter();
                ImageHunter.with(getContext()).load(popupInfo.insuraanceIcon).into(insuranceImage);
                insuranceImage.setVisibility(View.VISIBLE);
            }
        } else {
            insuranceText.setVisibility(View.INVISIBLE);
            insuranceImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void applyWindowLayout() {
        Window dialogWindow = getWindow();

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int baseWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        lp.width = baseWidth;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
    }

    /**
     * The views are bound in onCreate, so this must only be called after the dialog has been
     * shown.
     */
    public void updatePopup(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
        refreshContent();
    }

    @Override
    protected void onBackKey() {

    }
}

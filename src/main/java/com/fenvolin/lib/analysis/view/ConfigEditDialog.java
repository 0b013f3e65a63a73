/*
 * Shows a modal dialog where the user sees an SPM label and an account id, types a piece of
 * configuration text, then confirms or cancels. The constructor builds the whole view tree in code
 * and then wires the two buttons. Each button handler reports through a callback that is set later
 * with setButtonClickCallback, and dismisses the dialog whether or not a callback is set. Touching
 * outside does not close it. resetDialogWindowSize can size the window to three quarters of the
 * display width.
 */
package com.fenvolin.lib.analysis.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.analysis.util.CommonUtil;

public class ConfigEditDialog extends Dialog {
    /**
     * Read by createTextView and getWindowWidth, and assigned before the view tree is built.
     */
    private Context mContext;
    private TextView mPositiveButton;
    private TextView mCancelButton;
    /**
     * Optional; while it is null, both buttons only dismiss the dialog.
     */
    private ConfigDialogCallBack mConfigDialogCallback;
    private EditText mConfigMsgEditText;
    private static final int CONTAINER_MARGIN = 16;

    /**
     * Receives the outcome: submit with the trimmed text, or cancel with nothing.
     */
    public interface ConfigDialogCallBack{
        void submit(String configMsg);
        void cancel();
    }

    public ConfigEditDialog(Context context, String spm, String accountId, String hint) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        mContext = context;
        this.setCanceledOnTouchOutside(false);
        // Order matters: the view must be built first, because the two listener setters
        // dereference the button fields that constructDialogView fills.
        constructDialogView(context, spm, accountId, hint);
        setPositiveClickListener();
        setCancelClickListener();
    }

    public void setButtonClickCallback(ConfigDialogCallBack callback){
        mConfigDialogCallback = callback;
    }

    private void constructDialogView(Context context, String spm, String accountId, String hint){
        // Values are dp converted to pixels: padding_10 is 5dp, padding_20 is 10dp and padding_30
        // is 16dp.
        int padding_10 = CommonUtil.dip2px(context, 5);
        int padding_20 = CommonUtil.dip2px(context, 10);
        int padding_30 = CommonUtil.dip2px(context, 16);

        ViewGroup.LayoutParams linearLayoutTwoWithWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(Color.WHITE);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(linearLayoutTwoWithWrap);

        TextView tv1 = createTextView(linearLayoutTwoWithWrap, 18, Color.parseColor("#404040"), "配置信息");
        tv1.setGravity(Gravity.CENTER);
        tv1.setPadding(0, padding_30, 0, padding_20);
        ll.addView(tv1);

        // One LayoutParams object is shared by the SPM row and the account row, so both get 16dp
        // side margins and a 10dp bottom gap.
        ViewGroup.LayoutParams linearLayoutWrapWithWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams)linearLayoutWrapWithWrap).setMargins(padding_30, 0, padding_30, padding_20);

        TextView textViewShowSpm = createTextView(linearLayoutWrapWithWrap, 16, Color.parseColor("#404040"), "SPM: " + spm);
        ll.addView(textViewShowSpm);
        TextView textViewShowAccount = createTextView(linearLayoutWrapWithWrap, 16, Color.parseColor("#404040"), "账号: " + accountId);
        ll.addView(textViewShowAccount);

        // The same params object is reused below for the button row, giving that row the same 16dp
        // side margins.
        ViewGroup.LayoutParams linearLayoutEditWithWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams)linearLayoutEditWithWrap).setMargins(padding_30, 0, padding_30, 0);
        mConfigMsgEditText = new EditText(context);
        mConfigMsgEditText.setLayoutParams(linearLayoutEditWithWrap);
        mConfigMsgEditText.setPadding(padding_20, padding_10, 0, padding_10);
        mConfigMsgEditText.setTextSize(16);
        mConfigMsgEditText.setTextColor(Color.GRAY);
        // A null or empty hint falls back to the default prompt text.
        if(TextUtils.isEmpty(hint)){
            mConfigMsgEditText.setHint("输入配置信息");
        }else{
            mConfigMsgEditText.setHint(hint);
        }
        ll.addView(mConfigMsgEditText);

        // This is a full-width divider 1 pixel tall, with a 10dp gap above it, separating the
        // input from the buttons.
        ViewGroup.LayoutParams linearLayoutSplitLineWithOne = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        ((LinearLayout.LayoutParams)linearLayoutSplitLineWithOne).setMargins(0, padding_20, 0, 0);
        View splitLine = new View(context);
        splitLine.setLayoutParams(linearLayoutSplitLineWithOne);
        splitLine.setBackgroundColor(Color.parseColor("#40000000"));
        ll.addView(splitLine);

        LinearLayout leftLl = new LinearLayout(context);
        leftLl.setLayoutParams(linearLayoutEditWithWrap);
        leftLl.setOrientation(LinearLayout.HORIZONTAL);
        leftLl.setMinimumHeight(CommonUtil.dip2px(context, 45));
        leftLl.setPadding(padding_20, padding_20, padding_20, padding_20);
        ll.addView(leftLl);

        // Both buttons use wrap width with weight 1, so the row's spare width is split evenly
        // between them. The confirm button is added first, so it sits on the left.
        ViewGroup.LayoutParams linearLayoutRightPart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams)linearLayoutRightPart).setMargins(padding_20, 0, padding_10, 0);
        ((LinearLayout.LayoutParams)linearLayoutRightPart).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams)linearLayoutRightPart).weight = 1;
        mPositiveButton = createTextView(linearLayoutRightPart, 16, Color.parseColor("#037AFF"), "确定");
        mPositiveButton.setGravity(Gravity.CENTER);
        leftLl.addView(mPositiveButton);

        ViewGroup.LayoutParams linearLayoutLeftPart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams)linearLayoutLeftPart).setMargins(padding_10, 0, padding_20, 0);
        ((LinearLayout.LayoutParams)linearLayoutLeftPart).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams)linearLayoutLeftPart).weight = 1;
        mCancelButton = createTextView(linearLayoutLeftPart, 16, Color.parseColor("#037AFF"), "取消");
        mCancelButton.setGravity(Gravity.CENTER);
        leftLl.addView(mCancelButton);

        // The finished tree becomes the dialog content, and the window can still be resized
        // afterwards.
        setContentView(ll);
    }

    /**
     * Uses the mContext field rather than a parameter, so it only works after the constructor has
     * set that field.
     */
    private TextView createTextView(ViewGroup.LayoutParams params, int fontSize, int color, String content){
        TextView textView = new TextView(mContext);
        textView.setText(content);
        textView.setTextColor(color);
        textView.setTextSize(fontSize);
        textView.setLayoutParams(params);
        return textView;
    }

    public void setPositiveClickListener(){
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(mConfigDialogCallback != null){
                    // Whitespace is trimmed before reporting, so blank input arrives as an empty
                    // string.
                    String content = mConfigMsgEditText.getText().toString().trim();
                    mConfigDialogCallback.submit(content);
                }
                dismiss();
            }
        });
    }

    public void setCancelClickListener(){
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(mConfigDialogCallback != null){
                    mConfigDialogCallback.cancel();
                }
                dismiss();
            }
        });
    }


    protected void resetDialogWindowSize(){
        Window window = getWindow();
        // Clearing the decor padding lets the white content fill the computed width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        int windowWidth = getWindowWidth();
        // For example, a display 1080 pixels wide gives a dialog 810 pixels wide, and its height
        // follows the content.
        lp.width = (int) (windowWidth * 0.75);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    protected int getWindowWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void setTitle(int resId){
    }

    public void setTitle(String info){
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title){
        super.setTitle(title);
    }
}

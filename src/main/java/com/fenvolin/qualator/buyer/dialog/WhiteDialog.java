/*
 * Builds a white-background dialog from one of two inflated layouts, with a title, a message, up
 * to two text buttons, an optional divider and an optional close button. The constructors choose
 * the layout style, and initViews looks up the views and wires every button to dismiss the dialog.
 * Callers then fill in the dialog through setTitle, setMessage, setLeftButton and setRightButton
 * before calling show. Each button setter makes the button row visible and re-evaluates the
 * divider from the other button's current visibility, so the divider state depends on the order in
 * which the buttons are set.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppLogs;

/**
 * 对话框，白色背景
 *
 */

public class WhiteDialog extends Dialog {

    /**
     * Selects which layout initViews inflates: OLD uses wdb_white_dialog and NEW uses
     * wdb_white_dialog_style_new. OLD is kept when the one-argument constructor is used.
     */
    public static enum STYLE {
        OLD,
        NEW;
    }

    private STYLE style = STYLE.OLD;

    private final static Logger LOG = AppLogs.getLogger();
    private TextView titleText;
    private TextView messageText;
    private TextView leftButton;
    private ImageView lineView;
    private TextView rightButton;
    private ImageButton closeButton;
    private View titleView;
    private View buttonView;
    private View contentView;

    public WhiteDialog(Context context) {
        super(context, R.style.wdb_white_dialog);
        initViews(context);
    }

    /**
     * The style is assigned before initViews runs because initViews reads it to pick the layout;
     * assigning it afterwards would have no effect on the views already inflated.
     */
    public WhiteDialog(Context context,STYLE style) {
        super(context, R.style.wdb_white_dialog);
        this.style = style;
        initViews(context);
    }

    private void initViews(Context context){
        if(style==STYLE.OLD){
            contentView = LayoutInflater.from(context).inflate(R.layout.wdb_white_dialog, null);
        }else{
            contentView = LayoutInflater.from(context).inflate(R.layout.wdb_white_dialog_style_new, null);
        }
        titleView = contentView.findViewById(R.id.dlg_title_view);
        buttonView = contentView.findViewById(R.id.dlg_btn_view);
        titleText = contentView.findViewById(R.id.dlg_title);
        messageText = contentView.findViewById(R.id.dlg_msg);
        lineView = contentView.findViewById(R.id.line_v);
        leftButton = contentView.findViewById(R.id.dlg_left_btn);
        rightButton = contentView.findViewById(R.id.dlg_right_btn);
        // The dialog is dismissed before the stored listener runs, so passing a null listener
        // leaves a button that only closes the dialog. The listener is read at click time, so a
        // later setLeftButton call replaces it.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(null != leftListener){
                    leftListener.onClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(null != rightListener){
                    rightListener.onClick(v);
                }
            }
        });

        //关闭
        closeButton = contentView.findViewById(R.id.dlg_close);
        // findViewById returns null when the inflated layout has no view with this id, and in that
        // case no close handler is attached.
        if(closeButton!=null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        setContentView(contentView);
    }

    /**
     * Sends a string resource to the custom title view instead of the platform title, and
     * showTitle also makes the title area visible.
     */
    @Override
    public void setTitle(final int title) {
        showTitle(getContext().getString(title));
    }

    public void showTitle(String text) {
        titleText.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置对话框内容
     */
    public void setMessage(int msgId) {
        setMessage(getContext().getString(msgId));
    }

    /**
     * 设置对话框内容
     */
    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    /**
     * The argument is a dimension resource id, not a size: it is converted to whole pixels and
     * applied in px units, so the text keeps the resource's scaled value.
     */
    public void setMessageTextSize(int size) {
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(size));
    }


    View.OnClickListener leftListener;
    View.OnClickListener rightListener;

    /**
     * 设置左按钮
     *
     * @param btnTextID 按钮名称
     * @param listener  监听器
     *                  <p>
     *                  不传或为null会仅关闭对话框
     */
    public void setLeftButton(int btnTextID, View.OnClickListener listener) {
        setLeftButton(getContext().getString(btnTextID), listener);
    }

    /**
     * 设置左按钮
     *
     * @param btnTextID 按钮名称
     * @param listener  监听器
     *                  <p>
     *                  不传或为null会仅关闭对话框
     */
    public void setLeftButton(String btnTextID, View.OnClickListener listener) {
        // 显示按钮区域
        buttonView.setVisibility(View.VISIBLE);
        // The divider is shown only when the right button is already visible. For example, setting
        // left and then right shows the divider on the second call, because by then the left
        // button is visible.
        if(rightButton.getVisibility()==View.VISIBLE){
            lineView.setVisibility(View.VISIBLE);
        }else{
            lineView.setVisibility(View.GONE);
        }
        leftButton.setText(btnTextID);
        leftButton.setVisibility(View.VISIBLE);
        leftListener = listener;
    }

    /**
     * 设置右按钮
     *
     * @param btnTextID 按钮名称
     * @param listener  监听器
     *                  <p>
     *                  不传或为null会仅关闭对话框
     */
    public void setRightButton(int btnTextID, View.OnClickListener listener) {
        setRightButton(getContext().getString(btnTextID), listener);
    }

    /**
     * 设置右按钮
     *
     * @param btnTextID 按钮名称
     * @param listener  监听器
     *                  <p>
     *                  不传或为null会仅关闭对话框
     */
    public void setRightButton(String btnTextID, View.OnClickListener listener) {
        // 显示按钮区域
        buttonView.setVisibility(View.VISIBLE);
        if(leftButton.getVisibility()==View.VISIBLE){
            lineView.setVisibility(View.VISIBLE);
        }else{
            lineView.setVisibility(View.GONE);
        }
        rightButton.setText(btnTextID);
        rightButton.setVisibility(View.VISIBLE);
        rightListener = listener;
    }

    /**
     * Any exception thrown by Dialog.show, such as one raised when the host window can no longer
     * take a dialog, is logged instead of propagated, so callers get no signal that the dialog did
     * not appear.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            LOG.e("show dialog exception", e);
        }
    }

}

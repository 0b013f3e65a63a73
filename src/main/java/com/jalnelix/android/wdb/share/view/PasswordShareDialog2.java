/*
 * Shows a dialog fragment holding password-share text above a row of share items parsed from a
 * ShareTextPanelBean. newInstance builds the items and returns null when the parser yields none.
 * setContentStr must be called before the view is created for the text to appear. onCreateView
 * fills the row, onActivityCreated sizes the window, and a tap on an item reports its share type
 * and dismisses. Every dismissal also finishes the host activity, after notifying the panel switch
 * listener if one is set.
 */
package com.jalnelix.android.wdb.share.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.panel.ShareTextPanelBean;
import com.jalnelix.android.wdb.share.panel.PasswordPanel;
import com.jalnelix.android.wdb.share.util.SharePanelParser;

import java.util.ArrayList;
import java.util.List;

public class PasswordShareDialog2 extends DialogFragment implements View.OnClickListener {
    private ShareItemScrollView thirdLine;
    private ShareDialog.ShareItem[] itemsArray;

    private WDBShareManager.PanelSwitchListener mSwitchListener;
    protected PasswordPanel.PasswordShareListener mListener;
    private TextView contentTv;
    private String contentStr;
    private View rootView;

    public static PasswordShareDialog2 newInstance(ShareTextPanelBean dataBean){
        PasswordShareDialog2 dialog2 = new PasswordShareDialog2();
        // A null result makes newInstance return null, so callers must check it before showing.
        ShareDialog.ShareItem[] itemsArray = SharePanelParser.getTextShareItems(dataBean,true);
        if(itemsArray == null){
            return null;
        }else {
            dialog2.itemsArray = itemsArray;
        }
        return dialog2;
    }

    public void setListener(PasswordPanel.PasswordShareListener listener) {
        this.mListener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain Dialog with the bottom sheet style; the content comes from onCreateView.
        return new Dialog(getActivity(),R.style.wdb_share_dialog_bottom2top);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wdb_password_share_dialog,container,false);
        thirdLine = rootView.findViewById(R.id.third_app_line);
        contentTv = rootView.findViewById(R.id.content);
        // The text is trimmed, and a null or empty value leaves an empty view. contentStr is read
        // only here, so a later setContentStr does not update the view.
        if(!TextUtils.isEmpty(contentStr)){
            contentTv.setText(contentStr.trim());
        }else {
            contentTv.setText("");
        }
        // Null entries are skipped, and the row is hidden when none remain.
        if (itemsArray != null) {
            List<ShareDialog.ShareItem> firstDataLine = new ArrayList<ShareDialog.ShareItem>();
            for (ShareDialog.ShareItem item : itemsArray) {
                if (item != null) {
                    firstDataLine.add(item);
                }
            }
            if (!firstDataLine.isEmpty()) {
                thirdLine.setVisibility(View.VISIBLE);
                thirdLine.setShareItems(firstDataLine, this);
            } else {
                thirdLine.setVisibility(View.GONE);
            }
        }


        // The cancel views share onClick with the item buttons, which tells them apart by id.
        rootView.findViewById(R.id.cancel_view).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        return rootView;
    }

    //口令分享的携带文案
    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public void setSwitchListener(WDBShareManager.PanelSwitchListener switchListener) {
        this.mSwitchListener = switchListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        switchScreen();
    }

    private void switchScreen() {
        Window window = getDialog().getWindow();
        // Bottom gravity with the layout filling the screen in both directions.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal finishes the hosting activity, whether from cancel taps, the back key or a
        // share tap. A switch listener, when set, is notified first.
        if(mSwitchListener == null){
            finish();
        }else {
            mSwitchListener.onPanelDismiss();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is installed again on each resume. It consumes the back key and
        // dismisses, which runs onDismiss and finishes the activity.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    PasswordShareDialog2.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_view|| id == R.id.cancel_btn) {
            dismiss();
        } else {
            // Any other clicked view must carry an Integer share-type tag; the listener is
            // optional, and the dialog dismisses either way.
            final int shareType = (Integer) v.getTag();
            if (mListener != null) {
                mListener.onShare(shareType);
            }
            dismiss();
        }
    }

    private void finish(){
        // Skipped when the fragment is no longer attached to an activity.
        if(getActivity() != null){
            getActivity().finish();
        }
    }
}

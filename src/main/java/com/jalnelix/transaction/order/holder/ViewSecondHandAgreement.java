/*
 * Binds an agreement line made of a checkbox and text, where the trailing name is a tappable link.
 * The checked state lives in element 0 of the caller's int array: 1 means checked and any other
 * value means unchecked. Because the caller owns that array, the state survives rebinding. Taps on
 * the text or on the row flip both the box and that element, and the box itself is made
 * unclickable.
 */
package com.jalnelix.transaction.order.holder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.SecondRefundAgreementInfo;

@Deprecated
public class ViewSecondHandAgreement extends RecyclerView.ViewHolder {
    private AppCompatCheckBox checkBox;
    private TextView descView;

    public ViewSecondHandAgreement(@NonNull View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.checkbox);
        descView = itemView.findViewById(R.id.tv_desc);
    }

    public void bindAgreement(SecondRefundAgreementInfo agreement,int[] checkState){
        if(agreement == null) return;
        // The link span runs from the end of the tips text to the end of the string, so only the
        // name is clickable. For example, 10 characters of tips plus a 4-character name gives a
        // span from 10 to 14.
        String secondAgreement = agreement.secondHandTips+agreement.secondHandName;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(secondAgreement);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Only the link color is set and super is not called, so the span is drawn without
                // ClickableSpan's default underline.
                ds.setColor(Color.parseColor("#619EE2"));
            }
            @Override
            public void onClick(@NonNull View widget) {
                Nav.from(ViewSecondHandAgreement.this.itemView.getContext()).toUri(agreement.secondHandUrl);
            }
        }, agreement.secondHandTips.length(), secondAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChecked(checkState);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChecked(checkState);
            }
        });
        // Because the box cannot be clicked directly, its state changes only through
        // toggleChecked, which also updates checkState.
        checkBox.setClickable(false);
        // Each bind restores the box from checkState[0] rather than keeping a recycled holder's
        // last state.
        if(checkState[0] == 1){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
    }

    /**
     * Flips the box and mirrors the result into checkState[0], writing 1 for checked and 0 for
     * unchecked.
     */
    private void toggleChecked(int[] checkState) {
        if(checkBox.isChecked()){
            checkBox.setChecked(false);
            checkState[0] = 0;
        }else{
            checkBox.setChecked(true);
            checkState[0] = 1;
        }
    }

}

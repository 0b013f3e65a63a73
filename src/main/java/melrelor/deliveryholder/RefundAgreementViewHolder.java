/*
 * Shows a tick box row whose text ends in a tappable link, with the checked state kept in element
 * 0 of an int array owned by the caller. Tapping the text or the row flips both the box and that
 * array value, and tapping the link part opens the agreement URL through Nav.
 */
package melrelor.deliveryholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.SecondRefundAgreementInfo;

@Deprecated
public class RefundAgreementViewHolder extends RecyclerView.ViewHolder {

    private AppCompatCheckBox checkBox;
    private TextView descView;

    public RefundAgreementViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.checkbox);
        descView = itemView.findViewById(R.id.tv_desc);
    }

    public void bind(final SecondRefundAgreementInfo info, final int[] checkedState) {
        if (info == null) {
            return;
        }
        // The span runs from the end of the tips text to the end of the joined string, so only the
        // name part acts as the link.
        String temp = info.secondHandTips + info.secondHandName;
        SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#619EE2"));
            }

            @Override
            public void onClick(View widget) {
                Nav.from(itemView.getContext()).toUri(info.secondHandUrl);
            }
        }, info.secondHandTips.length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(ssb);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked(checkedState);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked(checkedState);
            }
        });

        // The box itself is not clickable, so every change goes through toggleChecked and the
        // array stays in step with what is shown; bind treats 1 as checked and any other value as
        // unchecked.
        checkBox.setClickable(false);
        if (checkedState[0] == 1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Flips according to the box's current state rather than the array, writing 1 for checked and
     * 0 for unchecked.
     */
    private void toggleChecked(int[] checkedState) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            checkedState[0] = 0;
        } else {
            checkBox.setChecked(true);
            checkedState[0] = 1;
        }
    }
}

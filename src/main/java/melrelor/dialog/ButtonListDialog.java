/*
 * Dialog that lists choice buttons, each with an optional memo line, plus a separate default
 * button and a close icon. create stores the title, content, buttons, default button and listener,
 * and onCreate later binds the views and routes each click to the listener. Every callback
 * receives this dialog, and none of the click handlers dismiss it themselves, so closing is left
 * to the listener.
 */
package melrelor.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.model.FastPayInfo;

import java.util.ArrayList;

public class ButtonListDialog extends BaseDialog {

    public String title;
    public String content;
    private ArrayList<FastPayInfo.ButtonInfo> buttons;
    private FastPayInfo.ButtonInfo defaultButtonInfo;
    private ButtonListListener listener;

    private TextView titleText;
    private TextView contentText;
    private ImageView closeButton;

    private ListView buttonList;
    private TextView defaultButton;


    public static class ButtonListPlaceholder {}


    public interface ButtonListListener {

        void onClose(ButtonListDialog dialog);

        void onDefaultButtonSelected(ButtonListDialog dialog, FastPayInfo.ButtonInfo defaultButtonInfo);

        void onButtonSelect(ButtonListDialog dialog, FastPayInfo.ButtonInfo buttonInfo);


    }

    /**
     * The fields are filled after construction. That works because they are read only in onCreate,
     * which runs when the dialog is first shown. defaultButtonInfo and content must be non-null,
     * since onCreate dereferences both.
     */
    public static ButtonListDialog create(Context context, String title, String content, ArrayList<FastPayInfo.ButtonInfo> buttons, final FastPayInfo.ButtonInfo defaultButtonInfo, final ButtonListListener listener) {
        int theme = R.style.PayBaseDialogTheme;
        ButtonListDialog buttonListDialog = new ButtonListDialog(context, theme);
        buttonListDialog.title = title;
        buttonListDialog.content = content;
        buttonListDialog.buttons = buttons;
        buttonListDialog.defaultButtonInfo = defaultButtonInfo;
        buttonListDialog.listener = listener;
        return buttonListDialog;
    }


    public ButtonListDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = ((TextView) findViewById(R.id.title_text));
        contentText = ((TextView) findViewById(R.id.content_text));
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose(ButtonListDialog.this);
                }
            }
        });

        buttonList = ((ListView) findViewById(R.id.list_button));
        // The divider height is given in pixels.
        buttonList.setDividerHeight(20);
        defaultButton = ((TextView) findViewById(R.id.btn_default));
        defaultButton.setText(defaultButtonInfo.buttonName);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDefaultButtonSelected(ButtonListDialog.this, defaultButtonInfo);
                }
            }
        });

        // Set button list.
        buttonList.setAdapter(new ArrayAdapter<FastPayInfo.ButtonInfo>(getContext(), R.layout.item_select_button, R.id.text_main, buttons) {

            // The ArrayAdapter inflates or reuses the row and sets text_main from toString; that
            // text is then overwritten with buttonName. text_sub is shown only when memo is
            // non-empty and is otherwise GONE, so rows without a memo collapse.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                FastPayInfo.ButtonInfo buttonInfo = getItem(position);
                TextView titleView = view.findViewById(R.id.text_main);
                TextView memoView = view.findViewById(R.id.text_sub);

                titleView.setText(buttonInfo.buttonName);
                if (!TextUtils.isEmpty(buttonInfo.memo)) {
                    memoView.setText(buttonInfo.memo);
                    memoView.setVisibility(View.VISIBLE);
                } else {
                    memoView.setVisibility(View.GONE);
                }

                return view;
            }

        });
        buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is read back from the list's adapter by its position.
                FastPayInfo.ButtonInfo item = (FastPayInfo.ButtonInfo) buttonList.getAdapter().getItem(position);
                if (listener != null) {
                    listener.onButtonSelect(ButtonListDialog.this, item);
                }
            }

        });

        titleText.setText(title);
        // Replaces each literal pair of characters backslash and n in the content with a real line
        // break, so text such as a, backslash, n, b shows as two lines.
        contentText.setText(content.replace("\\n", "\n"));
    }

    @Override
    protected void initLayout() {
        // BaseDialog calls this from its constructor, so the layout is in place before onCreate
        // looks up its views.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pay_popup_window_list_layout);
    }

    @Override
    protected void onBackKey() {

    }
}

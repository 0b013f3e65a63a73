package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Builds and runs the content of the library's alert dialogs: an optional icon and title, the
 * message (or a list of choices), the dialog's own views, and up to three buttons.
 */
public class AlertController {

    /** Told when a view given by layout id has been inflated into the dialog. */
    public interface ViewListener {
        void onViewCreated(View view);
    }

    private final Context context;
    private final DialogInterface dialogInterface;
    private final Window window;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CharSequence title;
    private View customTitleView;
    private CharSequence message;
    private int iconId;
    private Drawable icon;
    private View view;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;
    private boolean viewSpacingSpecified;
    private int buttonPanelLayoutHint;
    private ListView listView;
    private ListAdapter adapter;
    private int checkedItem = -1;

    private final ButtonSpec[] buttonSpecs = new ButtonSpec[3];
    private final Button[] buttons = new Button[3];
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private ScrollView scrollView;

    private static final class ButtonSpec {
        CharSequence text;
        DialogInterface.OnClickListener listener;
        Message message;
        boolean dismissOnClick;
    }

    public AlertController(Context context, DialogInterface dialogInterface, Window window) {
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /* ------------------------------ content ------------------------------ */

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setView(View view) {
        this.view = view;
        this.viewSpacingSpecified = false;
    }

    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
                        int viewSpacingBottom) {
        this.view = view;
        this.viewSpacingSpecified = true;
        this.viewSpacingLeft = viewSpacingLeft;
        this.viewSpacingTop = viewSpacingTop;
        this.viewSpacingRight = viewSpacingRight;
        this.viewSpacingBottom = viewSpacingBottom;
    }

    public void setIcon(int resId) {
        this.iconId = resId;
        this.icon = null;
        if (iconView != null) {
            if (resId != 0) {
                iconView.setImageResource(resId);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconId = 0;
        if (iconView != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setButtonPanelLayoutHint(int layoutHint) {
        this.buttonPanelLayoutHint = layoutHint;
    }

    /** One of the buttons; a listener, or else a message, is told of its click. */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
                          Message msg, boolean dismissOnClick) {
        int index = indexOf(whichButton);
        if (index < 0) {
            throw new IllegalArgumentException("Button does not exist");
        }
        ButtonSpec spec = new ButtonSpec();
        spec.text = text;
        spec.listener = listener;
        spec.message = msg;
        spec.dismissOnClick = dismissOnClick;
        buttonSpecs[index] = spec;
    }

    private static int indexOf(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return 0;
            case DialogInterface.BUTTON_NEGATIVE:
                return 1;
            case DialogInterface.BUTTON_NEUTRAL:
                return 2;
            default:
                return -1;
        }
    }

    public Button getButton(int whichButton) {
        int index = indexOf(whichButton);
        return index < 0 ? null : buttons[index];
    }

    public ListView getListView() {
        return listView;
    }

    void setListView(ListView listView, ListAdapter adapter, int checkedItem) {
        this.listView = listView;
        this.adapter = adapter;
        this.checkedItem = checkedItem;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /* ------------------------------ building ------------------------------ */

    /** Builds the dialog's content; called from the dialog's onCreate. */
    public void installContent() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = dp(16);

        if (customTitleView != null) {
            root.addView(customTitleView);
        } else {
            LinearLayout titlePanel = new LinearLayout(context);
            titlePanel.setOrientation(LinearLayout.HORIZONTAL);
            titlePanel.setGravity(Gravity.CENTER_VERTICAL);
            titlePanel.setPadding(padding, padding, padding, 0);
            iconView = new ImageView(context);
            titlePanel.addView(iconView, new LinearLayout.LayoutParams(dp(24), dp(24)));
            titleView = new TextView(context);
            titleView.setTextColor(0xFF222222);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setPadding(dp(8), 0, 0, 0);
            titlePanel.addView(titleView);
            root.addView(titlePanel);
            setTitle(title);
            if (icon != null) {
                setIcon(icon);
            } else {
                setIcon(iconId);
            }
        }

        View customContent = null;
        View expandContent = null;
        if (dialogInterface instanceof DesignAlertDialog) {
            customContent = ((DesignAlertDialog) dialogInterface).onCreateCustomContentView(inflater, root);
        } else if (dialogInterface instanceof AlertDialog) {
            customContent = ((AlertDialog) dialogInterface).onCreateCustomContentView(inflater, root);
        }

        if (customContent != null) {
            root.addView(customContent);
        } else if (listView != null) {
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (adapter != null && listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        } else {
            scrollView = new ScrollView(context);
            messageView = new TextView(context);
            messageView.setTextColor(0xFF555555);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setPadding(padding, padding, padding, padding);
            scrollView.addView(messageView);
            root.addView(scrollView);
            setMessage(message);
        }

        if (view != null) {
            FrameLayout holder = new FrameLayout(context);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            holder.addView(view);
            if (viewSpacingSpecified) {
                holder.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            }
            root.addView(holder);
        }

        if (dialogInterface instanceof DesignAlertDialog) {
            DesignAlertDialog dialog = (DesignAlertDialog) dialogInterface;
            if (customContent != null) {
                dialog.onCustomContentViewCreated(customContent);
            }
            expandContent = dialog.onCreateExpandContentView(inflater, root);
            if (expandContent != null) {
                root.addView(expandContent);
                dialog.onExpandContentViewCreated(expandContent);
            }
        } else if (dialogInterface instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) dialogInterface;
            if (customContent != null) {
                dialog.onCustomContentViewCreated(customContent);
            }
            expandContent = dialog.onCreateExpandContentView(inflater, root);
            if (expandContent != null) {
                root.addView(expandContent);
            }
        }

        LinearLayout buttonPanel = new LinearLayout(context);
        buttonPanel.setOrientation(buttonPanelLayoutHint == DesignAlertDialog.LAYOUT_HINT_SIDE
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        boolean anyButton = false;
        int[] order = {1, 2, 0};
        for (int index : order) {
            final ButtonSpec spec = buttonSpecs[index];
            if (spec == null || TextUtils.isEmpty(spec.text)) {
                continue;
            }
            anyButton = true;
            Button button = new Button(context);
            button.setText(spec.text);
            button.setTextColor(index == 0 ? 0xFFE02020 : 0xFF666666);
            button.setBackgroundColor(Color.TRANSPARENT);
            final int which = index == 0 ? DialogInterface.BUTTON_POSITIVE
                    : index == 1 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (spec.listener != null) {
                        spec.listener.onClick(dialogInterface, which);
                    } else if (spec.message != null) {
                        Message.obtain(spec.message).sendToTarget();
                    }
                    if (spec.dismissOnClick) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }
            });
            buttons[index] = button;
            buttonPanel.addView(button, buttonPanel.getOrientation() == LinearLayout.VERTICAL
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
                    : new LinearLayout.LayoutParams(0, dp(48), 1f));
        }
        if (anyButton) {
            root.addView(buttonPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        window.setContentView(root);
    }

    /* ------------------------------ parameters of a builder ------------------------------ */

    /** What a dialog builder collects, applied to the controller of the dialog it creates. */
    public static class AlertParams {
        public final Context context;
        public int iconId;
        public Drawable icon;
        public CharSequence title;
        public View customTitleView;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public boolean positiveButtonDismiss = true;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public boolean negativeButtonDismiss = true;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean neutralButtonDismiss = true;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        public View view;
        public int viewLayoutResId;
        public ViewListener viewListener;
        public boolean viewSpacingSpecified;
        public View customView;
        public int customLayoutResId;
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        public int checkedItem = -1;
        public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertController dialog) {
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else {
                if (title != null) {
                    dialog.setTitle(title);
                }
                if (icon != null) {
                    dialog.setIcon(icon);
                }
                if (iconId != 0) {
                    dialog.setIcon(iconId);
                }
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null,
                        positiveButtonDismiss);
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null,
                        negativeButtonDismiss);
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null,
                        neutralButtonDismiss);
            }
            if (items != null || cursor != null || adapter != null) {
                createListView(dialog);
            }
            View contentView = customView;
            if (contentView == null && customLayoutResId != 0) {
                contentView = LayoutInflater.from(context).inflate(customLayoutResId, null, false);
            }
            if (contentView == null) {
                contentView = view;
                if (contentView == null && viewLayoutResId != 0) {
                    contentView = LayoutInflater.from(context).inflate(viewLayoutResId, null, false);
                }
                if (contentView != null && viewListener != null) {
                    viewListener.onViewCreated(contentView);
                }
            }
            if (contentView != null) {
                dialog.setView(contentView);
            }
        }

        private void createListView(final AlertController dialog) {
            final ListView listView = new ListView(context);
            ListAdapter listAdapter = adapter;
            int choiceLayout = isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : isSingleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            if (listAdapter == null && cursor != null) {
                listAdapter = new SimpleCursorAdapter(context, choiceLayout, cursor, new String[]{labelColumn},
                        new int[]{android.R.id.text1}, 0);
            } else if (listAdapter == null) {
                listAdapter = new ArrayAdapter<>(context, choiceLayout, android.R.id.text1, items);
            }
            listView.setAdapter(listAdapter);
            if (isMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                if (checkedItems != null) {
                    for (int i = 0; i < checkedItems.length; i++) {
                        listView.setItemChecked(i, checkedItems[i]);
                    }
                }
                if (cursor != null && isCheckedColumn != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(isCheckedColumn);
                    int position = 0;
                    do {
                        listView.setItemChecked(position++, column >= 0 && cursor.getInt(column) == 1);
                    } while (cursor.moveToNext());
                }
            } else if (isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (isMultiChoice) {
                        if (checkedItems != null && position < checkedItems.length) {
                            checkedItems[position] = listView.isItemChecked(position);
                        }
                        if (onCheckboxClickListener != null) {
                            onCheckboxClickListener.onClick(dialog.dialogInterface, position,
                                    listView.isItemChecked(position));
                        }
                        return;
                    }
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog.dialogInterface, position);
                    }
                    if (!isSingleChoice) {
                        dialog.dialogInterface.dismiss();
                    }
                }
            });
            if (onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(onItemSelectedListener);
            }
            dialog.setListView(listView, listAdapter, isSingleChoice ? checkedItem : -1);
        }
    }
}

/*
 * Shows a frameless, dimmed dialog with an optional title and a vertical list of change-bind
 * options, and reports the tapped option to a caller-supplied listener before closing itself.
 * Callers configure it through the setters before it is shown: setTitleAndOptions supplies the
 * data read in onViewCreated, while the touch-outside flag and dismiss listener are applied in
 * onStart. onViewCreated copies the options into an OptionAdapter. A row click goes through
 * ItemClickListener back to the fragment, which looks up the option by position, notifies
 * OptionSelectListener and dismisses. OptionViewHolder shows an option whose type equals
 * KEY_CANCEL in a separate cancel text view.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.wdaccount.core.response.ChangeBindModel;
import com.jalnelix.android.lib.wdaccount.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 换绑选项选择弹窗
 *
 */
public class ChangeBindAlertDialog extends DialogFragment {

    public static final String KEY_CHANGE_BIND = "changeBind";
    public static final String KEY_DIRECT_LOGIN_PHONE = "directLoginPhone";
    /**
     * Option type strings; bindOption compares an option's type with KEY_CANCEL to choose which
     * text view shows it.
     */
    public static final String KEY_CANCEL = "cancel";

    private String title;

    private List<ChangeBindModel.OptionModel> options;

    /**
     * Read in onStart, so a change made after the dialog has started applies only at the next
     * onStart.
     */
    private boolean cancelOnTouchOutside = false;

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Package-private and may stay null; a row click then only dismisses the dialog.
     */
    OptionSelectListener optionSelectListener;

    public interface OptionSelectListener {

        void onOptionSelected(View optionView, int position, ChangeBindModel.OptionModel optionModel);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set in onCreate because the style has to be in place before the fragment builds its
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ac_community_dialog_style);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing is configured when the fragment has no dialog or the dialog has no window yet.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        // The window wraps its content with a 0.6 dim behind it, and taps outside cancel it only
        // when enabled.
        getDialog().getWindow().setDimAmount(0.6f);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Returning false consumes no key, so back and other keys keep the dialog's default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                return false;
            }
        });
        if (dismissListener != null) {
            // The dialog holds a single dismiss listener, so replacing it would bypass the
            // fragment's own dismiss handling; the wrapper calls the fragment's onDismiss first
            // and then the caller's listener.
            final DialogInterface.OnDismissListener listener = dismissListener;
            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    ChangeBindAlertDialog.this.onDismiss(dialog);
                    listener.onDismiss(dialog);
                }
            });
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ac_dialog_change_bind, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView txtTitle = view.findViewById(R.id.tv_alert_title);
        final RecyclerView listView = view.findViewById(R.id.listView);


        // A null or empty title leaves the title view with the visibility set in the layout.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }

        // The adapter copies the list, so later changes to the caller's list do not change the
        // rows shown.
        final OptionAdapter adapter = new OptionAdapter(options);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final View view, final int adapterPosition) {
                if (optionSelectListener != null) {
                    // The position is the holder's layout position, used directly as an index into
                    // the adapter's copy; dismiss runs after the listener whether or not a
                    // listener is set.
                    optionSelectListener.onOptionSelected(view, adapterPosition, adapter.options.get(adapterPosition));
                }
                dismiss();
            }
        });

    }

    /**
     * Must be called with a non-null list before the view is created: onViewCreated reads both
     * values once, and the adapter's addAll throws NullPointerException on a null list.
     */
    public void setTitleAndOptions(final String title, final List<ChangeBindModel.OptionModel> options) {
        this.title = title;
        this.options = options;
    }

    public void setCancelOnTouchOutside(final boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /**
     * Stored here and attached in onStart only when non-null.
     */
    public void setDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public void setOptionSelectListener(OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }


    public interface ItemClickListener {
        void onItemClick(View view, int adapterPosition);
    }


    /**
     * Raw RecyclerView.Adapter whose create and bind overrides delegate to typed helpers that
     * build and fill OptionViewHolder rows.
     */
    public static class OptionAdapter extends RecyclerView.Adapter {

        List<ChangeBindModel.OptionModel> options;
        ItemClickListener itemClickListener;

        public OptionAdapter(List<ChangeBindModel.OptionModel> options) {
            // A newly built adapter starts with a null field, so this creates a new list that then
            // receives every given option.
            if (this.options == null) {
                this.options = new ArrayList<>();
            } else {
                this.options.clear();
            }
            this.options.addAll(options);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOptionViewHolder(parent, viewType);
        }

        public OptionViewHolder createOptionViewHolder(final ViewGroup parent, final int viewType) {
            final OptionViewHolder holder = new OptionViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.ac_select_dialog_item, parent, false));
            // The listener is set once per holder and reads the holder's position at click time,
            // so a recycled row reports its current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOptionViewHolder((OptionViewHolder) holder, position);
        }

        public void bindOptionViewHolder(final OptionViewHolder holder, final int position) {
            holder.bindOption(options.get(position));
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        public void setItemClickListener(final ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }


    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        TextView itemText, cancelText;

        public OptionViewHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.tv_dialog_item);
            cancelText = itemView.findViewById(R.id.tv_dialog_cancel);
        }

        void bindOption(final ChangeBindModel.OptionModel option) {
            // A null entry returns early, leaving both text views as they were.
            if (option == null) {
                return;
            }

            // Exactly one of the two text views is made visible; for example, an option whose type
            // is "cancel" hides itemText and shows its desc in cancelText.
            if (ChangeBindAlertDialog.KEY_CANCEL.equals(option.type)) {
                itemText.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
                cancelText.setText(option.desc);
            } else {
                cancelText.setVisibility(View.GONE);
                itemText.setVisibility(View.VISIBLE);
                itemText.setText(option.desc);
            }
        }
    }
}

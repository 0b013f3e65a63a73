/*
 * Shows a bottom-anchored gift panel with an item list, a balance bar and a skin bar, all built
 * from a serializable panel state, and hands purchases to a caller-supplied listener. The state
 * arrives through fragment arguments and is restored from the saved-instance bundle on recreation.
 * Whenever the state changes, the item list and balance are redrawn if the views exist. One
 * GiftSkinSelector is shared with the panel layout: selecting a gift rebuilds the skin bar, a skin
 * click records the choice, and a gift click sends whatever item the selector resolves. A sending
 * flag blocks repeat sends until the caller clears it or the dialog is dismissed.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.purple.GiftSkinSelector;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftBalanceSpec;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.widget.PurpleVGiftBalanceBar;
import com.jalnelix.android.wdb.melrelor.widget.PurpleVGiftPanelLayout;
import com.jalnelix.android.wdb.melrelor.widget.PurpleVGiftSkinBar;

import melrelor.admin.WdzbLog;

public class PurpleVGiftPanelDialog extends BaseBottomDialog {
    public static final String TAG = "PurpleVGiftPanelDialog";
    /**
     * Bundle keys used for both the arguments and the saved-instance state, so onCreate reads both
     * sources with the same names.
     */
    private static final String KEY_PANEL_STATE = "purple_v_gift_panel_state";
    private static final String KEY_REFRESH_ON_RETURN = "purple_v_gift_refresh_on_return";

    private PurpleVGiftPanelLayout panelLayout;
    private PurpleVGiftBalanceBar balanceBar;
    private PurpleVGiftSkinBar skinBar;
    /**
     * Created with the dialog and handed to the panel layout in onCreateView, so remembered skin
     * choices are seen by both; it is cleared on dismiss.
     */
    private final GiftSkinSelector skinSelector = new GiftSkinSelector();
    private PurpleVGiftPanelState panelState;
    private OnGiftSendListener giftSendListener;
    private OnCapsuleClickListener capsuleClickListener;
    private DismissListener dismissListener;
    private ResumeRefreshListener refreshListener;
    /**
     * True while a purchase is in flight. Gift clicks are dropped and sending is disabled until
     * setSending(false), dismissal or recreation resets it.
     */
    private boolean sending;
    /**
     * Set by requestRefreshOnReturn and consumed by the next onResume that has a refresh listener;
     * it survives recreation through the saved bundle.
     */
    private boolean refreshOnReturn;

    public static PurpleVGiftPanelDialog newInstance(PurpleVGiftPanelState panelState) {
        PurpleVGiftPanelDialog dialog = new PurpleVGiftPanelDialog();
        Bundle bundle = new Bundle();
        // Storing the state in the arguments lets recreation restore it. The following
        // setPanelState call only assigns the field, because no views exist yet.
        bundle.putSerializable(KEY_PANEL_STATE, panelState);
        dialog.setArguments(bundle);
        dialog.setPanelState(panelState);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            panelState = (PurpleVGiftPanelState) bundle.getSerializable(KEY_PANEL_STATE);
        }
        // Saved state overrides the arguments because it holds the latest state, including any
        // update returned from a purchase.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PANEL_STATE)) {
            panelState = (PurpleVGiftPanelState) savedInstanceState.getSerializable(KEY_PANEL_STATE);
            refreshOnReturn = savedInstanceState.getBoolean(KEY_REFRESH_ON_RETURN);
        }
        // A recreated dialog always starts with sending allowed, since the in-flight flag is not
        // saved.
        sending = false;
    }

    public void setPanelState(PurpleVGiftPanelState panelState) {
        this.panelState = panelState;
        // Keeps the arguments in step with the field, so a recreation without saved state still
        // restores this state.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putSerializable(KEY_PANEL_STATE, panelState);
        }
        // Before onCreateView the views are null. onCreateView reads panelState itself, so the
        // update is not lost.
        if (panelLayout != null) {
            panelLayout.setItems(panelState == null ? null : panelState.getItems());
        }
        refreshBalance();
    }

    private void refreshBalance() {
        if (balanceBar == null) {
            return;
        }
        balanceBar.setBalance(panelState == null ? null : panelState.getBalance());
    }

    private void refreshSkinBar(PurpleVGiftPanelState.Item parent) {
        if (skinBar == null) {
            return;
        }
        // Rebuilds the skin row from the selector for the given parent gift, so the row reflects
        // any remembered choice.
        skinBar.setRow(skinSelector.buildSkins(parent));
    }

    public void setGiftSendListener(OnGiftSendListener giftSendListener) {
        this.giftSendListener = giftSendListener;
    }

    public void setCapsuleClickListener(OnCapsuleClickListener capsuleClickListener) {
        this.capsuleClickListener = capsuleClickListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setRefreshListener(ResumeRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void requestRefreshOnReturn() {
        refreshOnReturn = true;
    }

    /**
     * The gift click handler sets this to true, and nothing else here clears it while the dialog
     * is shown. Callers must pass false once a purchase finishes.
     */
    public void setSending(boolean sending) {
        this.sending = sending;
        if (panelLayout != null) {
            panelLayout.setSendEnabled(!sending);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Pins the window to the bottom at full width and wrapped height. ColorDrawable(0) is
        // fully transparent, so only the layout's own background shows.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared only when a listener exists, so a request made before
        // setRefreshListener waits for a later resume.
        if (refreshOnReturn && refreshListener != null) {
            refreshOnReturn = false;
            refreshListener.onDialogResumed(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.wdb_live_purple_gift_panel_dialog, container, false);

        panelLayout = view.findViewById(R.id.purple_gift_panel);
        balanceBar = view.findViewById(R.id.purple_gift_balance_bar);
        skinBar = view.findViewById(R.id.purple_gift_skin_bar);
        panelLayout.setSkinSelection(skinSelector);
        balanceBar.setOnCapsuleClickListener(new PurpleVGiftBalanceBar.CapsuleClickListener() {
            @Override
            public void onCapsuleClick(PurpleVGiftBalanceSpec.BalanceItem item) {
                if (capsuleClickListener != null) {
                    capsuleClickListener.onCapsuleClicked(item);
                }
            }
        });
        skinBar.setOnSkinClickListener(new PurpleVGiftSkinBar.OnSkinClickListener() {
            @Override
            public void onSkinClick(GiftSkinSelector.SkinOption item) {
                // Skins belong to the currently selected gift; with none selected, the click is
                // only logged.
                PurpleVGiftPanelState.Item parent = panelLayout.getSelectedItem();
                if (parent == null) {
                    WdzbLog.debug("[PurpleVGiftPanel] Skin click but no selected gift");
                    return;
                }
                WdzbLog.debug("[PurpleVGiftPanel] Skin click: parent=" + parent.getGift().getGiftId()
                        + ", skin=" + item.getItem().getGift().getGiftId()
                        + ", skinName=" + item.getItem().getGift().getGiftName());
                // Records the skin for this parent, then rebuilds the skin bar and redraws the
                // panel selection so both show the new choice.
                skinSelector.remember(parent, item.getItem());
                refreshSkinBar(parent);
                WdzbLog.debug("[PurpleVGiftPanel] Calling refreshSelectedItem to update panel");
                panelLayout.refreshSelection();
                WdzbLog.debug("[PurpleVGiftPanel] refreshSelectedItem called");
            }
        });
        panelLayout.setOnGiftSelectedListener(new PurpleVGiftPanelLayout.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(PurpleVGiftPanelState.Item item) {
                refreshSkinBar(item);
            }
        });
        refreshBalance();
        panelLayout.setItems(panelState == null ? null : panelState.getItems());
        panelLayout.setSendEnabled(!sending);
        panelLayout.setOnGiftClickListener(new PurpleVGiftPanelLayout.OnGiftClickListener() {
            @Override
            public void onGiftClick(PurpleVGiftPanelState.Item item) {
                // A missing item, a detached fragment with no context, or a send already in flight
                // each drop the click.
                if (item == null || getContext() == null || sending) {
                    return;
                }

                // Maps the clicked gift to its remembered skin, if any, so the skin is what gets
                // sent.
                PurpleVGiftPanelState.Item selectedItem = skinSelector.resolveSelected(item);
                if (selectedItem == null) {
                    return;
                }

                if (selectedItem.isDisabled()) {
                    ToastManager.appDefaultToast(getContext(), selectedItem.getDisabledReason());
                    return;
                }

                // Without a send listener nothing is purchased; a locked item only shows a fixed
                // toast.
                if (giftSendListener == null) {
                    if (selectedItem.isLocked()) {
                        ToastManager.appDefaultToast(getContext(), "开通紫V会员后可送");
                    }
                    return;
                }

                // Sending is blocked before the listener runs, so a second tap during the purchase
                // is ignored.
                setSending(true);
                PurpleVGiftPanelState updatedPanelState = giftSendListener.onItemPurchase(selectedItem);
                // A null result keeps the current state. A non-null result replaces it and redraws
                // the items and balance.
                if (updatedPanelState != null) {
                    panelState = updatedPanelState;
                    panelLayout.setItems(panelState.getItems());
                    refreshBalance();
                }
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting the flag and the remembered skins means a reopened panel starts with sending
        // allowed and no stored skin choices.
        sending = false;
        skinSelector.clear();
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreate, which takes them only when the state key is
        // present.
        outState.putBoolean(KEY_REFRESH_ON_RETURN, refreshOnReturn);
        outState.putSerializable(KEY_PANEL_STATE, panelState);
        super.onSaveInstanceState(outState);
    }

    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public interface OnCapsuleClickListener {
        void onCapsuleClicked(PurpleVGiftBalanceSpec.BalanceItem item);
    }

    public interface OnGiftSendListener {
        PurpleVGiftPanelState onItemPurchase(PurpleVGiftPanelState.Item item);
    }

    public interface ResumeRefreshListener {
        void onDialogResumed(PurpleVGiftPanelDialog dialogFragment);
    }

    public interface DismissListener {
        void onDialogDismissed(PurpleVGiftPanelDialog dialogFragment);
    }
}

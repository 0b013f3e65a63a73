package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;

/**
 * One entry of the chat's extension panel (image, camera, web page...): its icon (a resource, or
 * URLs for normal and pressed), its title and target, and what a tap does. While bound it knows
 * the chat page and its view model.
 */
public abstract class ConversationExt {

    public int iconResId;
    public String iconUrl;
    public String pressedIconUrl;
    public String title;
    public String reference;

    protected Fragment fragment;
    protected FragmentActivity activity;
    protected ConversationViewModel conversationViewModel;

    public ConversationExt(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public ConversationExt(String iconUrl, String pressedIconUrl, String title, String reference) {
        this.iconUrl = iconUrl;
        this.pressedIconUrl = pressedIconUrl;
        this.title = title;
        this.reference = reference;
    }

    void onBind(Fragment fragment, ConversationViewModel viewModel, ConversationExtDelegate delegate, int index) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.conversationViewModel = viewModel;
    }

    void unBind() {
        fragment = null;
        activity = null;
        conversationViewModel = null;
    }

    public abstract void onItemClick(Fragment fragment, View view);

    /**
     * A result of a page this entry started; entries that start none ignore it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

/*
 * Connects a conversation fragment to the extension panel pager and routes activity results back
 * to the ext that asked for them. bind loads the configured exts from ConversationExtManager,
 * fills the pager, and hands each ext its list index; unbind and handleActivityResult depend on
 * that list, so bind has to run first. startExtActivity packs an ext's own request code and its
 * index into one request code, and handleActivityResult unpacks it to find the ext.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.ui.view.ViewPagerFixed;

import java.util.List;

public class ConversationExtDelegate {

    protected Fragment fragment;

    protected FragmentActivity activity;

    protected ViewPagerFixed pager;

    private List<ConversationExt> exts;

    /**
     * Bit 15 marks a packed code; the largest packed value, 0x8000 | 255 << 7 plus 127, is 65535,
     * so it fits in 16 bits.
     */
    public static final int REQUEST_CODE_OFFSET = 0x8000;

    public ConversationExtDelegate(Fragment fragment, ViewPagerFixed pager) {
        this.fragment = fragment;
        // The activity is read once here, so the fragment must already be attached when the
        // delegate is created.
        this.activity = fragment.getActivity();
        this.pager = pager;
    }


    public void bind(ConversationViewModel viewModel) {
        // setupPager loads exts; the loop below uses that list.
        setupPager(pager);
        for (int i = 0; i < exts.size(); i++) {
            // The index i given to each ext is the extIndex that startExtActivity packs and
            // handleActivityResult looks up.
            exts.get(i).onBind(fragment, viewModel, this, i);
        }
    }

    public void unbind() {
        for (int i = 0; i < exts.size(); i++) {
            exts.get(i).unBind();
        }
    }

    private void setupPager(ViewPagerFixed pager) {
        exts = ConversationExtManager.getInstance().getExts(activity);
        if (exts.isEmpty()) return;
        // Keeps size / 8 + 1 pages around the current one; 10 exts give 2.
        pager.setOffscreenPageLimit(exts.size() / 8 + 1);
        pager.setAdapter(new ConversationExtPagerAdapter(this.exts, new ConversationExtPageView.OnExtClickListener() {
            @Override
            public void onClick(int adapterPosition, ConversationExt ext, View view) {
                dispatchClick(adapterPosition, ext, view);
            }
        }));
    }

    private void dispatchClick(int adapterPosition, ConversationExt ext, View view) {
        ext.onItemClick(fragment, view);
    }

    // The ext's own request code goes into bits 7..14, the ext index into the low 7 bits
    public void startExtActivity(Intent intent, int requestCode, int extIndex) {
        // Example: requestCode 3 and extIndex 2 give 3 << 7 = 384, OR 0x8000 = 33152, plus 2 =
        // 33154. extIndex must be under 128 and requestCode under 256 for the code to decode back.
        int packedRequestCode = ((requestCode << 7 | REQUEST_CODE_OFFSET) + extIndex);
        fragment.startActivityForResult(intent, packedRequestCode);
    }

    public void release() {

    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (exts == null || exts.isEmpty()) return false;

        // The low 7 bits are used directly as the list index, so only codes from startExtActivity
        // should be passed here; other values can exceed the list size.
        int index = requestCode & ((1 << 7) - 1);

        ConversationExt ext = exts.get(index);

        if (ext == null) return false;

        // Example: 33154 & 127 = 2 selects the ext, and (33154 >> 7) & 255 = 259 & 255 = 3 is the
        // code that ext passed in.
        int clientReqCode = (requestCode >> 7) & ((1 << 8) - 1);

        ext.onActivityResult(clientReqCode, resultCode, data);

        return true;
    }

}

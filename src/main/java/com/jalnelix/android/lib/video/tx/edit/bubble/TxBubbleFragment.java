package com.jalnelix.android.lib.video.tx.edit.bubble;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble.TCBubbleViewParams;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin.TCWordParamsInfo;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.TCBubbleInfo;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.edit.BaseEffectFragment;
import com.jalnelix.android.lib.video.tx.edit.TxVideoEffectActivity;
import com.jalnelix.android.lib.video.tx.edit.VideoEditManager;
import com.jalnelix.android.lib.video.tx.edit.bubble.ui.bubble.TCWordBubbleView;
import com.jalnelix.android.lib.video.tx.edit.common.widget.layer.TCLayerViewGroup;

/**
 * The subtitle panel of the effect page: the text typed here is the bubble's on the preview; a
 * bubble shows from where the preview was when it was added to the end of the cut.
 */
public class TxBubbleFragment extends BaseEffectFragment {

    private EditText textInput;
    private TCLayerViewGroup bubbleContainer;
    private TCWordBubbleView editingBubble;
    private long progress;

    @Override
    public String getEffectType() {
        return "editBubble";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tx_bubble, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textInput = view.findViewById(R.id.bubble_et_text);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editingBubble != null) {
                    editingBubble.getBubbleParams().text = s.toString();
                    refresh();
                }
            }
        });
        view.findViewById(R.id.bubble_tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        if (editingBubble == null) {
            initDefaultBubble();
        }
    }

    /** Adds an empty bubble in the default style to the preview and edits it. */
    public void initDefaultBubble() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        bubbleContainer = getActivity().findViewById(R.id.bubble_container);
        TCBubbleInfo info = new TCBubbleInfo();
        info.setTextSize(22);
        info.setTextColor(Color.WHITE);
        info.setUTName("default");
        TCWordParamsInfo wordParams = new TCWordParamsInfo();
        wordParams.setBubbleInfo(info);
        wordParams.setMaxWidth(bubbleContainer.getWidth() * 4 / 5);
        editingBubble = new TCWordBubbleView(getContext());
        editingBubble.setStartToEndTime(progress, VideoEditManager.getInstance().getVideoDuration());
        editingBubble.setBubbleParams(TCBubbleViewParams.createDefaultParams("", wordParams));
        bubbleContainer.addOperationView(editingBubble);
        SubtitleManager.getInstance().addSubtitleMaterial(info.getUtName(), info.getId());
        textInput.setText("");
    }

    /** The preview is at this time of the cut: only the bubbles of that time show. */
    public void updateProgress(long progress) {
        this.progress = progress;
        if (bubbleContainer == null) {
            return;
        }
        for (int i = 0; i < bubbleContainer.getOperationViewCount(); i++) {
            View bubble = bubbleContainer.getOperationView(i);
            boolean inRange = progress >= ((TCWordBubbleView) bubble).getStartTime() && progress <= ((TCWordBubbleView) bubble).getEndTime();
            bubble.setVisibility(inRange ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Draws the edited bubble again with its text. */
    public void refresh() {
        if (editingBubble != null) {
            editingBubble.setBubbleParams(editingBubble.getBubbleParams());
        }
    }

    /** Leaves the subtitle panel: the keyboard closes and the page goes back to its default mode. */
    public void handleBack() {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && textInput != null) {
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
        ((TxVideoEffectActivity) requireActivity()).exitEditMode();
    }
}

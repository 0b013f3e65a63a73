/*
 * Chat input bar for a group conversation: it inflates its layout and wires a text field, a send
 * button, an emoji panel and an extension panel, and hands the switching between those panels and
 * the soft keyboard to an InputAwareLayout. attach must run before any click or any other public
 * method, because it supplies the fragment, the InputAwareLayout and the ConversationViewModel
 * that sending, joining and panel switching all use; initExtensionHelper must come after attach.
 * setEnableSendMsg uses a GroupState to choose between the input row, a join tip and a banned
 * notice. A message set by showQuote is held until a send or hideQuote and goes out with the next
 * text message. Two optional listeners let the host block input and react to panel, quote and send
 * events.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.lib.im.emoji.FaceEmojiHelper;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.utils.FileUtils;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.GroupAtBean;
import com.jalnelix.android.wdb.talk.model.GroupState;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.ui.emoji.EmotionLayout;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExtDelegate;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.ui.view.animator.AnimationListener;
import com.jalnelix.android.wdb.talk.ui.view.animator.ViewAnimator;
import com.jalnelix.android.wdb.talk.ui.view.dialog.EnterGroupDialog;
import com.jalnelix.android.wdb.talk.util.MentionUtil;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melrelor.emoji.listener.EmotionActionListener;

/**
 * Registered in initView as the emotionLayout listener, so every emoji panel pick comes back
 * through onEmojiClicked or onEmojiSelected.
 */
public class ConversationInputPanel extends LinearLayout implements EmotionActionListener {

    private EditText inputEditText;
    private ImageView emotionButton, addButton;
    private Button sendButton;
    private InputAwareLayout inputAwareLayout;
    /**
     * Stays null until initExtensionHelper runs; resetInput and releaseExtension check for null
     * before using it.
     */
    public ConversationExtDelegate extensionHelper;
    private FragmentActivity activity;
    private Fragment fragment;
    private InputPanelListener inputPanelListener;

    ViewPagerFixed emojiPager;
    EmotionLayout emotionLayout;

    private LinearLayout refContainer;
    private ConversationTextView refText;

    private WdImageView refImage;
    private ImageButton clearRefButton;

    private View noJoinContainer;
    private View unJoinTipContainer;
    private View inputContainer;
    private KBHeightFrameLayout extLayout, emotionContainer;

    /**
     * Taken from the activity scope in attach, so this panel shares one instance with other users
     * of the same activity.
     */
    private ConversationViewModel viewModel;

    /**
     * Set by showQuote, passed to sendTextMessage with the next sent text, and cleared right away
     * by hideQuote even while the slide-out animation is still running.
     */
    Message quotedMessage;

    private View bannedContainer;
    private TextView bannedText;
    private ImageView bannedIcon;

    private StateChangeListener stateChangeListener;
    /**
     * Cap enforced in afterTextChanged on the Editable's char count, which includes mention and
     * emoji text.
     */
    int maxInputLength = 1000 ;

    public ConversationInputPanel(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_talk_view_conversation_input_panel, this, true);
        setBackgroundColor(Color.parseColor("#e6ffffff"));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Animates the container visibility changes made later, for example in setEnableSendMsg.
        setLayoutTransition(new LayoutTransition());
        noJoinContainer = findViewById(R.id.container_no_join);
        unJoinTipContainer = findViewById(R.id.container_un_join_tip);
        inputContainer = findViewById(R.id.container_input);

        refContainer = findViewById(R.id.refContainer);
        refText = findViewById(R.id.refText);
        refImage = findViewById(R.id.refImg);
        clearRefButton = findViewById(R.id.clearRefImageButton);

        emojiPager = findViewById(R.id.viewPagerFixed);
        emotionLayout = findViewById(R.id.emotionLayout);
        extLayout = (KBHeightFrameLayout) findViewById(R.id.extLayoutContainer);
        emotionContainer = (KBHeightFrameLayout) findViewById(R.id.emotionContainer);
        bannedContainer = findViewById(R.id.containerBanned);
        bannedText = findViewById(R.id.bannedText);
        bannedIcon = findViewById(R.id.bannedIcon);
        inputEditText = findViewById(R.id.talkChatMessageET);
        emotionButton = (ImageView) findViewById(R.id.talkChatEmotionIV);
        addButton = (ImageView) findViewById(R.id.talkChatAddIV);
        sendButton = findViewById(R.id.talkChatSendBtn);
        inputEditText.addTextChangedListener(new TextWatcher() {
            // Range of leftover mention text to remove after a deletion; -1/-1 means nothing is
            // pending, and only one range can be pending at a time.
            private volatile int pendingStart = -1;
            private volatile int pendingEnd = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Matches a single-character deletion with nothing inserted. The length returned
                // for position start+1 is taken as a mention ending where the deleted char ends.
                // Example: deleting index 9 with a returned length of 5 gives pendingStart 5 and
                // pendingEnd 9, so the remaining four characters are removed next.
                if (after == 0 && count == 1) {
                    int mentionLength = MentionUtil.getMentionLength(start + 1, s.toString());
                    if (mentionLength > 1 && pendingStart == -1 && pendingEnd == -1) {
                        pendingStart = start + 1 - mentionLength;
                        pendingEnd = start;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With nothing pending both values are -1, so they are equal and nothing is
                // deleted. The fields are reset before delete, because delete fires this watcher
                // again.
                if (pendingStart != pendingEnd) {
                    int start = pendingStart;
                    int end = pendingEnd;
                    pendingStart = -1;
                    pendingEnd = -1;
                    editable.delete(start, end);
                }
                // Uses trimmed text, so input made only of whitespace hides the send button and
                // disables the emoji panel's delete key.
                if(inputEditText.getText().toString().trim().length()>0 ){
                    sendButton.setVisibility(View.VISIBLE);
                    emotionLayout.setDeleteEnable(true);
                }
                else {
                    sendButton.setVisibility(View.GONE);
                    emotionLayout.setDeleteEnable(false);
                }
                int selectionEnd = inputEditText.getSelectionEnd();
                // Cuts anything past the cap and keeps the cursor inside the new length. Example:
                // 1010 chars with the cursor at 1005 become 1000 chars with the cursor at 1000.
                // setText runs this watcher again, but the length is now within the cap, so it
                // does not recurse further.
                if (editable.length() > maxInputLength) {
                    editable.delete(maxInputLength, editable.length());
                    inputEditText.setText(editable);
                    inputEditText.setSelection(Math.min(selectionEnd, maxInputLength));
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "最多输入" + maxInputLength + "字哦");
                }
            }
        });
        sendButton.setOnClickListener(this::onSendClick);
        emotionButton.setOnClickListener(this::onEmotionClick);
        addButton.setOnClickListener(this::onAddClick);

        bannedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inputPanelListener!=null && !inputPanelListener.isInputAllowed()){
                    return;
                }
            }
        });
        clearRefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideQuote();
            }
        });
        emotionLayout.setEmotionSelectedListener(this);

        // The tip is shown only to users who have not joined and may join (see setEnableSendMsg);
        // tapping it opens the join dialog.
        unJoinTipContainer.setOnClickListener(this::onGroupTipClick);
    }

    private void onSendClick(View view) {
        // The trimmed text is both the emptiness test and what gets sent, so leading and trailing
        // spaces are dropped.
        String content = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // In purple mode a text containing an http or https URL is refused with a toast, and the
        // typed text is left in place.
        if (Boolean.TRUE.equals(viewModel.getIsPurpleTalk().getValue())) {
            String patternContent = "https?://[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?";
            Pattern p = Pattern.compile(patternContent, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            if (m.find()) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "不支持发送网页链接哦～");
                return;
            }
        }
        // Clears the field before sending; the watcher then hides the send button. The quote is
        // passed along and then dismissed.
        inputEditText.setText("");
        if (viewModel != null) {
            viewModel.sendTextMessage(content, quotedMessage);
            hideQuote();
        }
        // The host is told after every send that gets this far, even when viewModel was null and
        // nothing was sent.
        if(inputPanelListener!=null){
            inputPanelListener.onMessageSent() ;
        }
    }

    private void onEmotionClick(View view) {
        // The click is tracked before the permission check, so it is recorded even when input is
        // blocked.
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("inputName", "表情");
        WDUT.trackClickEvent("input", params);
        if(inputPanelListener!=null && !inputPanelListener.isInputAllowed()){
            return;
        }
        // Acts as a toggle: when the emoji panel is already showing, a tap returns to the keyboard
        // and restores the emoji icon; otherwise it opens the emoji panel.
        if(inputAwareLayout.getCurrentInput() == emotionContainer){
            onStateHidePanel() ;
            inputAwareLayout.showSoftKeyboard(inputEditText);
        }else{
            showEmotionPanel();
        }
    }

    private void onAddClick(View view) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("inputName", "加号");
        WDUT.trackClickEvent("input", params);
        if(inputPanelListener!=null && !inputPanelListener.isInputAllowed()){
            return;
        }
        // Same toggle for the extension panel. Opening it resets the emoji icon, because the emoji
        // panel is no longer the active one.
        if(inputAwareLayout.getCurrentInput() == extLayout){
            hideExtensionPanel();
            inputAwareLayout.showSoftKeyboard(inputEditText);
        }else{
            emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
            showExtensionPanel();
        }
    }

    private void onGroupTipClick(View view) {
        HashMap<String, Object> params = new HashMap<>(1);
        // Reads viewModel, so attach must have run first.
        params.put("groupId", viewModel.groupId);
        WDUT.trackClickEvent("toGroup", params);
        showEnterGroupDialog();
    }

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConversationInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void attach(Fragment fragment, InputAwareLayout inputAwareLayout) {
        // Must run before initExtensionHelper and before any method that uses viewModel or
        // inputAwareLayout.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.inputAwareLayout = inputAwareLayout;
        this.viewModel = new ViewModelProvider(activity).get(ConversationViewModel.class);
    }

    public void initExtensionHelper() {
        // Needs the fragment and viewModel that attach set.
        extensionHelper = new ConversationExtDelegate(fragment, emojiPager);
        extensionHelper.bind(viewModel);
    }

    public void setInputText(String inputText) {
        // Empty or null text is ignored, so this method cannot clear the field; clearAll does
        // that.
        if (TextUtils.isEmpty(inputText)) {
            return;
        }
        inputEditText.setText(inputText);
        // Puts the cursor at the end, focuses the field and raises the keyboard.
        inputEditText.setSelection(inputText.length());
        inputEditText.requestFocus();
        inputAwareLayout.showSoftKeyboard(inputEditText);
    }

    public void setHintText(String hintText) {
        if (TextUtils.isEmpty(hintText)) {
            return;
        }
        inputEditText.setHint(hintText);
    }

    public void setEnableSendMsg(GroupState groupState) {
        // Exactly one of three areas ends up visible: the input row for members, a no-join notice
        // when joining is forbidden, or a tappable join tip otherwise.
        if (groupState.inGroup) {
            noJoinContainer.setVisibility(GONE);
            unJoinTipContainer.setVisibility(GONE);
            inputContainer.setVisibility(VISIBLE);
        } else {
            if (groupState.forbiddenJoin) {
                noJoinContainer.setVisibility(VISIBLE);
                unJoinTipContainer.setVisibility(GONE);
            } else {
                noJoinContainer.setVisibility(GONE);
                unJoinTipContainer.setVisibility(VISIBLE);
            }
            inputContainer.setVisibility(GONE);
        }
        // Permission code 2 decides independently whether the field can be typed in; when it
        // fails, the banned notice replaces the field.
        boolean isAvailable = groupState.checkPermission(2);
        inputEditText.setEnabled(isAvailable);
        if (isAvailable) {
            inputEditText.setVisibility(VISIBLE);
            bannedContainer.setVisibility(GONE);
            emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
            addButton.setImageResource(R.drawable.wdb_talk_ic_chat_add);
            // The purple hint replaces the current hint only for a normal user with a non-empty
            // hint text.
            if (groupState.purpleTalk && groupState.identify == UserIdentify.NORMAL.code() && !TextUtils.isEmpty(groupState.purpleHintText)) {
                inputEditText.setHint(groupState.purpleHintText);
            }

        } else {
            inputEditText.setVisibility(GONE);
            bannedContainer.setVisibility(VISIBLE);
            // The banned text comes from checkPermissionDes(2, 3); the icon is shown when either
            // the group or the user has a risk ban.
            String text = groupState.checkPermissionDes(2, 3);
            bannedText.setText(text);
            if (groupState.isGroupRiskBanned || groupState.isUserRiskBanned) {
                bannedIcon.setVisibility(VISIBLE);
            } else {
                bannedIcon.setVisibility(GONE);
            }
            // Closes any open panel and the keyboard so a banned user is not left with an active
            // input, then swaps in the greyed icons.
            resetInput();
            emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion_un);
            addButton.setImageResource(R.drawable.wdb_talk_ic_chat_add_un);
        }
        //紫色版
        if (groupState.purpleTalk && groupState.identify == UserIdentify.NORMAL.code()) {
            // For a normal user in purple mode the add button is hidden whether or not sending is
            // allowed.
            addButton.setVisibility(GONE);
        }else {
            addButton.setVisibility(VISIBLE);
        }
    }

    private void showEmotionPanel() {
        // The keyboard icon tells the user that the next tap on this button returns to the
        // keyboard (see onEmotionClick).
        emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_keyboard);
        inputAwareLayout.showPanel(inputEditText, emotionContainer);
        if(stateChangeListener!=null){
            stateChangeListener.onPanelShown();
        }
        // Uses the raw length, unlike the trimmed check in the watcher, so whitespace alone still
        // enables delete here.
        emotionLayout.setDeleteEnable(inputEditText.getText().length()>0);
    }
    private void onStateHidePanel() {
        // Only resets the icon and notifies the listener; showing the keyboard is left to the
        // caller.
        emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
        if(stateChangeListener!=null) {
            stateChangeListener.onPanelHidden();
        }
    }

    private void showExtensionPanel() {
        // Unlike showEmotionPanel, this leaves the emoji icon unchanged; onAddClick resets it
        // before calling here.
        inputAwareLayout.showPanel(inputEditText, extLayout);
        if(stateChangeListener!=null){
            stateChangeListener.onPanelShown();
        }
    }

    private void hideExtensionPanel() {
        if(stateChangeListener!=null) {
            stateChangeListener.onPanelHidden();
        }
    }

    public void resetInput() {
        // Needs inputAwareLayout, so it cannot run before attach; setEnableSendMsg calls it for
        // banned users.
        if (extensionHelper != null) {
            extensionHelper.release();
        }
        emotionButton.setImageResource(R.drawable.wdb_talk_ic_chat_emotion);
        inputAwareLayout.hideAttachedInput(true);
        inputAwareLayout.hideSoftKeyboard(inputEditText);
    }

    /**
     * Resets only the icon and the listener state; panels are not closed here.
     */
    public void onBackPressed() {
        onStateHidePanel() ;
    }


    public void insertMention(GroupAtBean bean) {
        if (bean != null) {
            String nickname = bean.name;
            String id = bean.id;
            if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(id)) {
                Editable editable = inputEditText.getText();
                int selectPosition = inputEditText.getSelectionStart();
                int len = editable.length();
                // If the character just before the cursor is the typed @ that started the mention,
                // it is removed so the wrapped mention does not follow a second @. Example: "hi @"
                // with the cursor at 4 becomes "hi " with the cursor at 3, and the mention is
                // inserted there.
                if (len > 0 && selectPosition > 0) {
                    char c = editable.charAt(selectPosition - 1);
                    if (c == '@') {// 光标的前一个字符是@
                        editable.delete(selectPosition - 1, selectPosition);
                        // The selection is read again because the Editable moved it when the @ was
                        // deleted.
                        selectPosition = inputEditText.getSelectionStart();
                    }
                }
                // Names or ids that are null or empty insert nothing.
                editable.insert(selectPosition, MentionUtil.wrapMention(nickname));
                inputEditText.requestFocus();
                inputAwareLayout.showSoftKeyboard(inputEditText);
            }
        }

    }

    public void showQuote(Message message) {
        quotedMessage = message;

        // Text is matched by comparing getValue, while image and big emoji are matched by enum
        // identity; any other type only stores the message and still slides in the container with
        // its earlier content.
        if (quotedMessage.getMessageType().getValue() == MessageType.TEXT.getValue()) {

            // Limits the quote text to the screen width minus 220dp.
            refText.setMaxWidth(AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 220.0F));
            StringBuffer sb = new StringBuffer();

            String senderName = "";

            if (quotedMessage.getSenderInfo() != null && !TextUtils.isEmpty(quotedMessage.getSenderInfo().getName())) {
                senderName = quotedMessage.getSenderInfo().getName();
            }

            // Sender names longer than 8 chars are cut to their first 8 followed by "...: ".
            // Example: a 10-char name shows its first 8 chars, then "...: ". A missing name gives
            // just ": ".
            if (senderName.length() > 8) {
                sb.append(senderName.substring(0, 8));
                sb.append("...: ");
            } else {
                sb.append(senderName);
                sb.append(": ");
            }

            sb.append(quotedMessage.getMessageData());
            refText.setText(sb.toString());
            refText.setVisibility(View.VISIBLE);

            refImage.setVisibility(View.GONE);

        } else if (quotedMessage.getMessageType() == MessageType.IMAGE) {
            // The image branch shows only the sender prefix as text; the picture supplies the
            // content.
            ImageMessageContent messageContent = (ImageMessageContent) quotedMessage.getMessageContent();

            refImage.setVisibility(View.VISIBLE);
            refText.setVisibility(View.VISIBLE);

            StringBuffer sb = new StringBuffer();

            String senderName = "";

            if (quotedMessage.getSenderInfo() != null && !TextUtils.isEmpty(quotedMessage.getSenderInfo().getName())) {
                senderName = quotedMessage.getSenderInfo().getName();
            }

            if (senderName.length() > 8) {
                sb.append(senderName.substring(0, 8));
                sb.append("...: ");
            } else {
                sb.append(senderName);
                sb.append(": ");
            }
            refText.setText(sb.toString());

            String oriImgUrl = messageContent.getImageUrl(); // 原图地址
            // The size and aspect ratio come from the URL, and the layout params are changed in
            // place before load.
            ImageSize imgSize = TalkUtils.getQuoteImageSize(oriImgUrl);

            float aspectRatio = imgSize.ratio;
            refImage.setAspectRatio(aspectRatio);
            ViewGroup.LayoutParams layoutParams = refImage.getLayoutParams();
            layoutParams.width = imgSize.width;
            layoutParams.height = imgSize.height;

            if (!oriImgUrl.startsWith("http")) {
                oriImgUrl = "file://" + oriImgUrl;
            }

            refImage.load(oriImgUrl);

        } else if (quotedMessage.getMessageType() == MessageType.BIG_EMOJI) {
            BigEmojiMessageContent mediaContent = (BigEmojiMessageContent) quotedMessage.getMessageContent();
            refImage.setVisibility(View.VISIBLE);
            refText.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();

            String senderName = "";

            if (quotedMessage.getSenderInfo() != null && !TextUtils.isEmpty(quotedMessage.getSenderInfo().getName())) {
                senderName = quotedMessage.getSenderInfo().getName();
            }

            if (senderName.length() > 8) {
                sb.append(senderName.substring(0, 8));
                sb.append("...: ");
            } else {
                sb.append(senderName);
                sb.append(": ");
            }
            refText.setText(sb.toString());

            String mediaImgUrl = mediaContent.getFaceItemUrl();
            String groupName = mediaContent.getFaceGroupName();
            String faceKey = mediaContent.getFaceKey();

            // A face file cached under the FaceManager cache directory at groupName/faceKey is
            // loaded instead of the remote URL when it exists.
            String filePath = FaceManager.getInstance().getCacheDirPath() + groupName + "/" + faceKey;

            String mUrl = mediaImgUrl;
            if (FileUtils.isFileExist(filePath)) {
                mUrl = "file://" + filePath;
            }
            refImage.load(mUrl);

        }


        inputEditText.requestFocus();
        // The keyboard request is posted to the view's message queue, so it runs after
        // requestFocus has been handled.
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                inputAwareLayout.showSoftKeyboard(inputEditText);
            }
        });
        // The container is made visible when the 300 ms slide-in starts, so it is not shown before
        // the animation begins.
        ViewAnimator
                .animate(new View[]{refContainer})
                .onStart(new AnimationListener.AnimationStartListener() {
                    @Override
                    public void onStart() {
                        refContainer.setVisibility(View.VISIBLE);
                    }
                })
                .slideBottomIn()
                .duration(300L)
                .start();

        if(inputPanelListener!=null){
            inputPanelListener.onQuoteShown();
        }
    }

    private void hideQuote() {

        // Animates only a visible container; its views are cleared and hidden when the slide-out
        // ends, not right away.
        if (refContainer.getVisibility() == View.VISIBLE) {
            ViewAnimator
                    .animate(new View[]{refContainer})
                    .onStop(new AnimationListener.AnimationEndListener() {
                        @Override
                        public void onStop() {
                            LogUtil.getLogger().d("slideBottomOut");
                            refText.setText("");
                            refImage.clear();
                            refText.setVisibility(View.GONE);
                            refImage.setVisibility(View.GONE);
                            refContainer.setVisibility(View.GONE);
                        }
                    })
                    .slideBottomOut()
                    .duration(300L)
                    .start();
        }
        quotedMessage = null;
    }

    public void clearAll() {
        hideQuote();
        inputEditText.setText("");
        // Reuses the onMessageSent callback, so the host reacts the same way as after a real send.
        if(inputPanelListener!=null){
            inputPanelListener.onMessageSent() ;
        }
    }

    public void releaseExtension() {
        if (extensionHelper != null) {
            extensionHelper.unbind();
        }
    }

    @Override
    public void onEmojiClicked(FaceItem item) {
        onEmojiSelected(item, null);
    }

    @Override
    public void onEmojiSelected(FaceItem item, String s) {
        // "/DEL" sends a delete key-down to the field, so the watcher's mention deletion applies
        // just as it does for a typed backspace.
        if("/DEL".equals(item.key)) {
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }else if(item.isEmoji){
            SpannableString emoji = FaceEmojiHelper.getInstance().addFace(getContext(), item);
            int index = inputEditText.getSelectionStart();
            Editable editable = inputEditText.getText();
            editable.insert(index, emoji);
        }else{
            if (viewModel != null) {
                viewModel.sendBigMessage(item, s);
            }
        }

    }

    @Override
    public void onCustomFaceChanged(String gid, String cid, String text) {

    }

    public void onStop() {
    }

    public void setOnInputPanelListener(InputPanelListener listener){
        inputPanelListener = listener ;
    }

    public void setOnConversationInputPanelStateChangeListener(StateChangeListener listener){
        stateChangeListener = listener ;
    }

    public void showEnterGroupDialog() {
        // Nothing happens when the dialog is closed; the two join callbacks only track the click,
        // and onJoinGroup also asks the viewModel to join.
        EnterGroupDialog dialog = new EnterGroupDialog();
        dialog.setOnJoinListener(new EnterGroupDialog.OnJoinListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onJoinClick() {
                HashMap<String, Object> params = new HashMap<>(1);
                params.put("joinType", "0");
                WDUT.trackClickEvent("joinGroup", params);
            }

            @Override
            public void onJoinGroup(boolean isQuickJoinGroup) {
                HashMap<String, Object> params = new HashMap<>(1);
                params.put("joinType", "1");
                WDUT.trackClickEvent("joinGroup", params);
                viewModel.joinGroup(isQuickJoinGroup);
            }
        });
        // The content is hidden for members of the master group or when discuss is not 1.
        if (viewModel.inMasterGroup || viewModel.conversation.getMGroupInfo().getDiscuss() != 1) {
            dialog.setShowContent(false);
        } else {
            dialog.setContent("加入本群，一起聊天吧");
        }

        dialog.setContent("加入本群，一起聊天吧");
        // Shows the dialog only when an activity is attached and the dialog is not already added,
        // visible or being removed.
        if(this.activity!=null&&!dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving()) {
            dialog.show(this.activity.getSupportFragmentManager(), "EnterGroupDialog");
        }
    }

    /**
     * Fired when the emoji or extension panel opens, and on the emoji button's hide path.
     */
    public interface StateChangeListener{
        void onPanelShown() ;
        void onPanelHidden() ;
    }

    /**
     * isInputAllowed blocks the emoji and add buttons when it returns false; onMessageSent fires
     * after a send and after clearAll.
     */
    public interface InputPanelListener{
        void onQuoteShown();
        boolean isInputAllowed();
        void onMessageSent();
    }


}

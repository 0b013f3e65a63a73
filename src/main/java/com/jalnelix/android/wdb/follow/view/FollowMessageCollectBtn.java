package com.jalnelix.android.wdb.follow.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.follow.R;

/**
 * A feed card's follow button: follows the card's shop (or, for a buyer's card, the user) as
 * FollowFlowCollectBtn does, and tells the card through a CollectListener. On a followed shop it
 * can offer the card's other choices: a long press opens special attention and "not interested",
 * and where the card allows help-promote, a tap opens it.
 */
public class FollowMessageCollectBtn extends FollowFlowCollectBtn {

    /** What the button tells its card; each card listens to the moments it cares about. */
    public interface CollectListener {
        /** The follow state changed (the server agreed). */
        default void onCollectChanged(boolean collected) {
            onFollowChanged(collected);
        }

        default void onFollowChanged(boolean collected) {
        }

        default void onBlockChanged(boolean select) {
        }

        default void onSpecialCollectChanged(boolean select) {
        }

        default void onCollect(boolean collect) {
        }

        default void onCollectStart(boolean collect) {
        }

        default void onCollectEnd(boolean collect) {
        }

        default void onCollectFinish(boolean collected) {
        }

        default void onCollectSuccess(boolean collect) {
        }

        default void onCollectFail(boolean collect) {
        }

        default void onCollectFailed(boolean collect) {
        }

        default void onCollectCanceled(boolean collect) {
        }
    }

    /** A tap on the help-promote entry. */
    public interface CollectClickListener {
        void onPromoteClick(View promoteView);
    }

    /** Whom the button follows: a shop, else the user, and whether it is followed already. */
    public static class CollectTarget {
        public String shopId;
        public String followedUserId;
        public boolean collected;

        public static CollectTarget create(String shopId, String authorId) {
            CollectTarget target = new CollectTarget();
            target.shopId = shopId;
            target.followedUserId = authorId;
            return target;
        }

        public static CollectTarget create(String shopId, boolean collected) {
            CollectTarget target = create(shopId, (String) null);
            target.collected = collected;
            return target;
        }

        public static CollectTarget of(String shopId, String authorId) {
            return create(shopId, authorId);
        }
    }

    private CollectTarget target;
    private boolean collected;
    private boolean autoHide = true;
    private boolean specialCollected;
    private boolean showHelpPromote;
    private boolean showShield;
    private boolean shopCard;
    private boolean cancelable = true;
    private CollectClickListener collectClickListener;
    private CollectListener listener;

    public FollowMessageCollectBtn(Context context) {
        super(context);
        init();
    }

    public FollowMessageCollectBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showChoices();
            }
        });
    }

    @Override
    public boolean performClick() {
        if (collected && showHelpPromote && collectClickListener != null) {
            collectClickListener.onPromoteClick(this);
            return true;
        }
        if (collected && !cancelable) {
            return true;
        }
        return super.performClick();
    }

    /** Special attention and "not interested", for a followed shop on a card that offers them. */
    private boolean showChoices() {
        if (listener == null || !shopCard || (!collected && !showShield)) {
            return false;
        }
        final boolean offerSpecial = collected;
        String[] items = offerSpecial && showShield
                ? new String[]{specialCollected ? "取消特别关注" : "特别关注", "不感兴趣"}
                : offerSpecial ? new String[]{specialCollected ? "取消特别关注" : "特别关注"}
                : new String[]{"不感兴趣"};
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (offerSpecial && which == 0) {
                    specialCollected = !specialCollected;
                    listener.onSpecialCollectChanged(specialCollected);
                } else {
                    listener.onBlockChanged(true);
                }
            }
        }).show();
        return true;
    }

    public FollowMessageCollectBtn bind(CollectListener listener, CollectTarget target) {
        return setCallbacks(listener, target);
    }

    public FollowMessageCollectBtn bindCollect(CollectListener listener, CollectTarget target) {
        setShopMode(true);
        return setCallbacks(listener, target);
    }

    public FollowMessageCollectBtn bindData(CollectListener listener, CollectTarget target) {
        return bindCollect(listener, target);
    }

    @Override
    public FollowMessageCollectBtn setCallbacks(final CollectListener listener, CollectTarget target) {
        this.listener = listener;
        this.target = target;
        this.collected = target.collected;
        super.setCallbacks(new CollectListener() {
            @Override
            public void onCollectChanged(boolean collected) {
                FollowMessageCollectBtn.this.collected = collected;
                keepShown();
                if (listener != null) {
                    listener.onCollect(collected);
                    listener.onCollectChanged(collected);
                    listener.onCollectSuccess(collected);
                    listener.onCollectFinish(collected);
                    listener.onCollectEnd(collected);
                }
            }
        }, target);
        keepShown();
        return this;
    }

    @Override
    public FollowMessageCollectBtn setShopMode(boolean shopMode) {
        super.setShopMode(shopMode);
        return this;
    }

    @Override
    public FollowMessageCollectBtn setCollected(boolean isCollected) {
        super.setCollected(isCollected);
        this.collected = isCollected;
        if (target != null) {
            target.collected = isCollected;
        }
        keepShown();
        return this;
    }

    public FollowMessageCollectBtn setFollowed(boolean followed) {
        return setCollected(followed);
    }

    /** Without auto-hide a followed author's button stays, showing it is followed. */
    private void keepShown() {
        if (collected && (!autoHide || showHelpPromote)) {
            setVisibility(VISIBLE);
            setImageResource(R.drawable.wdb_follow_flow_collected);
        }
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isShopCard() {
        return shopCard;
    }

    public FollowMessageCollectBtn setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        keepShown();
        return this;
    }

    public FollowMessageCollectBtn setSpecialCollected(boolean specialCollected) {
        this.specialCollected = specialCollected;
        return this;
    }

    public FollowMessageCollectBtn setShowHelpPromote(boolean showHelpPromote) {
        this.showHelpPromote = showHelpPromote;
        keepShown();
        return this;
    }

    public FollowMessageCollectBtn setCollectClickListener(CollectClickListener listener) {
        this.collectClickListener = listener;
        return this;
    }

    public FollowMessageCollectBtn setShowShield(boolean showShield) {
        this.showShield = showShield;
        return this;
    }

    public FollowMessageCollectBtn setShopCard(boolean shopCard) {
        this.shopCard = shopCard;
        return this;
    }

    /** A shop's card follows the shop, a buyer's card the user. */
    public FollowMessageCollectBtn setShopStyle(boolean shopStyle) {
        return setShopMode(shopStyle);
    }

    /** Whether a followed author can be unfollowed from here. */
    public FollowMessageCollectBtn setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /*
     * The three below keep nothing: the button asks before no follow or unfollow, and its toasts are the base
     * button's own (FollowFlowCollectBtn); the cards that call them all turn them off.
     */
    public FollowMessageCollectBtn setShowCancelDialog(boolean show) {
        return this;
    }

    public FollowMessageCollectBtn setShowConfirmDialog(boolean show) {
        return this;
    }

    public FollowMessageCollectBtn setShowToast(boolean show) {
        return this;
    }
}

/*
 * Builds and shows a dropdown action menu for one group topic, offering delete, remove-owner,
 * reclassify, pin and feature actions depending on the viewer's role and the topic's state.
 * Callers set role and page context with setGroupParams and a listener with setOnListener, then
 * call showPopup. showPopup copies the topic's id, tag and status into fields, decides each row's
 * visibility and wires its click handler. Deletions and feature toggles go to CommunityService
 * through VapClient and report back through OwnerActionListener, while pinning and owner removal
 * are handed to the listener directly. While the popup is shown the host Activity window is
 * dimmed, and dismissal restores it.
 */
package com.jalnelix.expcommunity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.LabelSelectActivity;
import com.jalnelix.expcommunity.dialog.CommonDialog;
import com.jalnelix.expcommunity.dialog.DeleteReasonDialog;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupState;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ReqDeleteGroupState;
import com.jalnelix.expcommunity.vap.community.model.request.ReqDeleteOtherGroupState;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGoodTxt;
import com.jalnelix.expcommunity.vap.community.model.response.GoodTxtBean;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.List;

/**
 * A LinearLayout that inflates the menu rows into itself and also serves as the PopupWindow
 * content, so one instance can be reused across showPopup calls, each call rebinding every row's
 * listener.
 */
public class GroupOwnerPopView extends LinearLayout {

    TextView deleteView;
    Context context;
    TextView removeOwnerView;
    TextView topTextView;
    GroupStateInfo groupStateInfo;
    OwnerActionListener actionListener;
    View divider;
    TextView fixTopicSortView;
    /**
     * Stored as a string but parsed with Long.parseLong when opening label selection, so it must
     * hold a decimal number whenever the reclassify row is shown.
     */
    String groupId;
    /**
     * Gates every action except deleting one's own topic; it is read inside showPopup, so
     * setGroupParams must be called first.
     */
    boolean isAdmin;
    /**
     * Chooses between the cancel-feature and set-feature requests; this class does not flip it
     * after a successful request, so the caller supplies the new value through setGroupParams.
     */
    boolean isGood;
    TextView goodTopicView;
    long tagId;
    String tagName;
    /**
     * status, position and topicId are snapshotted from the GroupState in showPopup; position is
     * forwarded only when sourceType is 0.
     */
    int status;
    int position;
    long topicId;
    /**
     * Only pageType 0 can show the remove-owner row.
     */
    int pageType = 0;


    /**
     * A non-empty list is required for the reclassify row to appear; its contents are not read in
     * this class.
     */
    List<LabelBean> labels;
    View fixTopicSortDivider;
    View goodTopicDivider;
    View topTextDivider;
    /**
     * Recreated on each showPopup; every click handler dismisses whichever instance is current.
     */
    private PopupWindow popupWindow;
    /**
     * Any non-zero value hides the pin row.
     */
    private int topFlag = 0;
    int sourceType = 0;//0,群话题首页.1,群吧feed流

    /**
     * Analytics tab value, kept to 0, 1 or 2 by setUTTab.
     */
    int utTab = 0;
    /**
     * Copied into the type of the LabelEvent sent to LabelSelectActivity.
     */
    int tagEventType =1;

    /**
     * Values other than 0 and 1 collapse to 2, so for example 5 and -1 are both reported as tab 2.
     */
    public void setUTTab(int utTab) {
        if (utTab == 0 || utTab == 1) {
            this.utTab = utTab;
        } else {
            this.utTab = 2;
        }
    }

    public void setTagEventType(int tagEventType) {
        this.tagEventType = tagEventType;
    }

    public void setOnListener(OwnerActionListener ownerActionListener) {
        this.actionListener = ownerActionListener;
    }


    /**
     * Stores the role and page context that showPopup reads to choose visible rows; the labels
     * list is kept by reference, not copied.
     */
    public void setGroupParams(int pageType, boolean isAdmin, List<LabelBean> labs, boolean isGood, int topFlag, String groupId, int sourceType) {
        this.pageType = pageType;
        this.isAdmin = isAdmin;
        this.labels = labs;
        this.isGood = isGood;
        this.topFlag = topFlag;
        this.groupId = groupId;
        this.sourceType = sourceType;

    }

    /**
     * Inflates immediately, so all row views exist before the first showPopup.
     */
    public GroupOwnerPopView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * onDeleted and setGood fire only after a successful server response, while setTop and
     * onRemoveOwner fire straight from the clicks, leaving the actual change to the implementer.
     */
    public interface OwnerActionListener {
        void onDeleted();
        void setTop(boolean isTop);
        void onRemoveOwner();
        void setGood(boolean isGood);
    }

    /**
     * Inflates the menu layout with this view as root and caches each row with its divider;
     * showPopup always shows or hides a row and its divider together.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wd_lib_exp_next_step_pop, this);
        this.deleteView = findViewById(R.id.delete_ll);
        this.removeOwnerView = findViewById(R.id.remove_owner);
        this.divider = findViewById(R.id.divider);
        this.fixTopicSortView = findViewById(R.id.fix_topic_sort);
        this.fixTopicSortDivider = findViewById(R.id.divider_fix_topic_sort);
        this.topTextView = findViewById(R.id.top_text);
        this.topTextDivider = findViewById(R.id.divider_top_text);
        this.goodTopicView = findViewById(R.id.good_topic);
        this.goodTopicDivider = findViewById(R.id.divider_good_topic);
    }

    /**
     * Shared by the creator's own delete and the admin delete with reason: a true result notifies
     * the listener and shows a success toast, false shows a retry toast, and a transport error
     * shows the server's description.
     */
    private void sendDeleteRequest(BaseRequest reqData) {
        VapClient.getInstance().getService(CommunityService.class).deleteGroupState(reqData, new BaseVapCallback<Boolean>() {
            @Override
            public void onResponse(Boolean isTure) {
                if (isTure) {
                    // Status is read from the topic when the response arrives; for status 3 the
                    // global refresh flag on ToastUtils2 is raised before the listener runs.
                    if (groupStateInfo.getGroupState().getStatus() == 3) {
                        ToastUtils2.needRefresh = true;
                    }
                    // actionListener must be set before the request completes, since it is
                    // dereferenced without a check.
                    actionListener.onDeleted();
                    ToastUtils2.showToast(context , "已删除", 0);
                } else {
                    ToastUtils2.showToast(context , "删除失败，请稍后重试", 0);
                }
            }

            @Override
            public void onError(Status error) {
                ToastUtils2.showToast(context , error.getDescription(), 0);
            }
        });
    }

    /**
     * p is the item's list position. groupStateInfo and its GroupState must be non-null, because
     * both are dereferenced before any null check.
     */
    public void showPopup(final GroupStateInfo groupStateInfo , View view, final int p) {
        this.groupStateInfo = groupStateInfo;
        final GroupState groupState = this.groupStateInfo.getGroupState();
        this.tagId = groupState.getTagId();
        this.position = p;
        this.topicId = groupState.getId();
        this.status = groupState.getStatus();
        this.tagName = groupState.getTagName();
        // The delete row is always visible and its action depends on the viewer: the topic's
        // creator gets a plain confirmation, otherwise an admin is asked for a reason, and anyone
        // else only gets the dismissal below.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                if (groupStateInfo != null && groupStateInfo.getGroupState() != null && groupStateInfo.getGroupState().getCreatorId() != null
                        && WdLogin.getInstance().getUserInfo() != null && groupStateInfo.getGroupState().getCreatorId().equals(WdLogin.getInstance().getUserId())) {
                    // Brightens the window before the confirmation dialog appears; the dismissal
                    // below restores it again through the dismiss listener.
                    restoreBackground();
                    CommonDialog.builder().setCancelable(true).setMessage("确认删除").setCancelText("取消").setConfirmText("确认").setOnConfirmClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReqDeleteGroupState reqData = new ReqDeleteGroupState();
                            // An id of 0 is treated as absent, and the request is still sent
                            // without a comment id.
                            if (groupStateInfo != null && groupStateInfo.getGroupState() != null && groupStateInfo.getGroupState().getId() != 0 ) {
                                reqData.setCommentId(groupStateInfo.getGroupState().getId());
                            }
                            sendDeleteRequest(reqData);
                        }
                    }).show(context);
                } else if (isAdmin) {
                    new DeleteReasonDialog(context).setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReqDeleteOtherGroupState reqData = new ReqDeleteOtherGroupState();
                            // Unlike the creator path, an admin delete is not sent at all when the
                            // id is 0.
                            if (groupStateInfo != null && groupStateInfo.getGroupState() != null && groupStateInfo.getGroupState().getId() != 0) {
                                reqData.setId(groupStateInfo.getGroupState().getId());
                                // The view passed to the confirm listener is read as the reason
                                // EditText, and its text becomes the deletion description.
                                EditText editText = (EditText) view;
                                String description = editText.getText().toString();
                                reqData.setDescription(description);
                                sendDeleteRequest(reqData);
                            }
                        }
                    }).show();
                }

                // Runs for every branch, closing the menu while any dialog stays open.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Width is fixed at 331dp and the popup is focusable, so it takes touch and key focus
        // while open.
        popupWindow = new PopupWindow(this, DensityUtils2.dip2px(331.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets the outside-touchable setting dismiss the popup on taps
        // outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // With a 308dp left shift, the 331dp menu sits mostly left of the anchor, its right edge
        // 23dp past the anchor's left edge.
        popupWindow.showAsDropDown(view, -DensityUtils2.dip2px(308.0F), 0);
        // Dims the host window; context must be an Activity, since dimBackground casts it.
        dimBackground();

        // Registered after showing; every way of dismissing restores full brightness through it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground();
            }
        });

        // Remove-owner appears only on pageType 0, for admins, on topics the viewer did not
        // create; a missing creator id or no logged-in user counts as not the creator.
        if (pageType == 0 && isAdmin &&
                (groupStateInfo == null || groupStateInfo.getGroupState() == null || groupStateInfo.getGroupState().getCreatorId() == null || WdLogin.getInstance().getUserInfo() == null
                        || !groupStateInfo.getGroupState().getCreatorId().equals(WdLogin.getInstance().getUserId()))) {
            removeOwnerView.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            removeOwnerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    actionListener.onRemoveOwner();
                }
            });
        } else {
            removeOwnerView.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
        // Reclassify is offered to admins when at least one label was supplied.
        if (isAdmin && labels != null && labels.size() > 0) {
            fixTopicSortView.setVisibility(VISIBLE);
            fixTopicSortDivider.setVisibility(VISIBLE);
            fixTopicSortView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    LabelEvent labelEvent = new LabelEvent();
                    LabelEvent.LabelRefresh labelRefresh = new LabelEvent.LabelRefresh();
                    labelRefresh.setTagId(tagId);
                    labelRefresh.setTopicId(topicId);
                    // groupId must parse as a long here, or the click throws
                    // NumberFormatException.
                    labelRefresh.setGroupId(Long.parseLong(groupId));

                    LabelEvent.LabelUT ut = new LabelEvent.LabelUT();
                    // Analytics fields for the label screen are built as strings; jing carries the
                    // raw topic status.
                    ut.tab = "" + utTab;
                    ut.tagName = tagName;
                    ut.jing = "" + groupStateInfo.getGroupState().getStatus();
                    ut.topicType = "" + ToastUtils2.getTopicType(groupStateInfo.getGroupState().getType());
                    ut.groupId = groupId;
                    ut.topicId = "" + groupStateInfo.getGroupState().getId();
                    // Only sourceType 0 carries the list position; any sourceType other than 0 or
                    // 1 leaves valueUT unset.
                    if (sourceType == 0) {
                        labelRefresh.setPositionTopic(position);
                        ut.valueUT = "group_topic_topic";
                    } else if (sourceType == 1) {
                        ut.valueUT = "group_feed_topic";
                    }

                    labelEvent.setUt(ut);
                    labelEvent.setLabelRefresh(labelRefresh);
                    labelEvent.setType(tagEventType);


                    // The event travels as a Serializable extra under labelInfo, so LabelEvent and
                    // the objects it holds must stay serializable.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("labelInfo", labelEvent);
                    Intent intent = new Intent(context, LabelSelectActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            fixTopicSortView.setVisibility(GONE);
            fixTopicSortDivider.setVisibility(GONE);
        }
        // Pin row: admins only, hidden for status 3 and whenever topFlag is non-zero.
        if (isAdmin && groupStateInfo != null && groupStateInfo.getGroupState().getStatus() != 3 && topFlag == 0) {
            topTextView.setVisibility(VISIBLE);
            topTextDivider.setVisibility(VISIBLE);
            // Rank 1 marks a pinned topic, so the row offers to unpin it.
            if (groupStateInfo.getGroupState().getRank() == 1) {
                topTextView.setText("取消置顶");
            } else {
                topTextView.setText("置顶");
            }
            topTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unpinning happens immediately, while pinning first shows a confirmation
                    // dialog and calls setTop(true) only on confirm; analytics events are picked
                    // by sourceType, and any other value sends none.
                    if (groupStateInfo.getGroupState().getRank() == 1) {
                        // 置为非置顶
                        actionListener.setTop(false);
                        if (sourceType == 0) {
                            WDUT.commitClickEvent("group_topic_top_cancel" , buildUtParams(groupStateInfo));
                        } else if (sourceType == 1) {
                            WDUT.commitClickEvent("group_feed_top_cancel" , buildUtParams(groupStateInfo));
                        }
                    } else {//未置顶
                        CommonDialog.builder().setCancelable(true)
                                .setContentRes(context, R.string.topic_top_text)
                                .setCancelText("取消")
                                .setConfirmText("确认置顶")
                                .setOnConfirmClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        actionListener.setTop(true);
                                        if (sourceType == 0) {
                                            WDUT.commitClickEvent("group_topic_top_confirm" , buildUtParams(groupStateInfo));
                                        } else if (sourceType == 1) {
                                            WDUT.commitClickEvent("group_feed_top_confirm" , buildUtParams(groupStateInfo));
                                        }
                                    }
                                }).show(context);
                        // Records that the pin dialog was opened, separately from the confirm
                        // event sent from the dialog.
                        if (sourceType == 0) {
                            WDUT.commitClickEvent("group_topic_top" , buildUtParams(groupStateInfo));
                        } else if (sourceType == 1) {
                            WDUT.commitClickEvent("group_feed_top" , buildUtParams(groupStateInfo));
                        }
                    }
                    // Dismisses the menu in both branches, after any dialog has already been
                    // shown.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        } else {
            topTextView.setVisibility(GONE);
            topTextDivider.setVisibility(GONE);
        }
        // Feature row: admins only and hidden for status 3, with no topFlag condition.
        if (isAdmin && groupStateInfo != null && groupStateInfo.getGroupState().getStatus() != 3) {
            goodTopicView.setVisibility(VISIBLE);
            goodTopicDivider.setVisibility(VISIBLE);
            //加精
            Drawable drawable = context.getResources().getDrawable(R.drawable.wdb_lib_group_red_jinghua);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            goodTopicView.setCompoundDrawables(drawable, null, null, null);
            if (isGood) {
                goodTopicView.setText("取消精华");
            } else {
                goodTopicView.setText("设为精华");
            }
            // Built once per showPopup with the topic id and shared by the set and cancel
            // requests.
            final ReqGoodTxt txt = new ReqGoodTxt();
            txt.id = groupStateInfo.getGroupState().getId();
            goodTopicView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the listener is told the new state; a response without success
                    // changes nothing and shows no toast.
                    if (isGood) {
                        VapClient.getInstance().getService(CommunityService.class).cancelGoodTopic(txt, new VapCallback<GoodTxtBean>() {
                            @Override
                            public void onError(Status status) {
                                ToastUtils2.showToast(context, status.getDescription(), 0);
                            }

                            @Override
                            public void onResponse(GoodTxtBean response) {
                                if (response.success) {
                                    actionListener.setGood(false);
                                }
                            }
                        });
                    } else {
                        VapClient.getInstance().getService(CommunityService.class).setGoodTopic(txt, new VapCallback<GoodTxtBean>() {
                            @Override
                            public void onError(Status status) {
                                ToastUtils2.showToast(context, status.getDescription(), 0);
                            }

                            @Override
                            public void onResponse(GoodTxtBean response) {
                                if (response.success) {
                                    actionListener.setGood(true);
                                }
                            }
                        });
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        } else {
            goodTopicView.setVisibility(GONE);
            goodTopicDivider.setVisibility(GONE);
        }
    }

    /**
     * Collects analytics parameters for the pin events; any exception while reading the topic is
     * swallowed, returning whatever entries were added before it. The topic type is read from the
     * field set in showPopup, the other values from the argument.
     */
    private HashMap<String, String> buildUtParams(GroupStateInfo groupStateInfo) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("name", tagName);
            params.put("id", groupStateInfo.getGroupState().getId() + "");
            params.put("groupId", groupId + "");
            params.put("tab", utTab + "");
            params.put("topic", ToastUtils2.getTopicType(this.groupStateInfo.getGroupState().getType()) + "");
            params.put("jing", groupStateInfo.getGroupState().getStatus() + "");
        } catch (Exception e) {

        }
        return params;
    }

    //弹窗显示时压暗背景
    void dimBackground() {
            // Lowers the whole Activity window to 0.4 alpha with the dim-behind flag;
            // restoreBackground undoes both.
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = 0.4f;
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ((Activity) context).getWindow().setAttributes(lp);
    }


    //恢复背景亮度
    void restoreBackground() {
        // Resets alpha to 1.0 and clears the flag; called on every dismissal and before the
        // creator's delete dialog.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 1.0f;
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }
}

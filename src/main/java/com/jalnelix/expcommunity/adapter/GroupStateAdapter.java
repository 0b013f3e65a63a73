package com.jalnelix.expcommunity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.listener.GroupHeadViewListener;
import com.jalnelix.expcommunity.listener.GroupScrollListener;
import com.jalnelix.expcommunity.listener.GroupTagListener;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupState;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateComment;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The topics of one group tab: author, text (folded past a few lines), the first comments, the
 * label, likes and comments. A tap opens the topic; a label tap shows that label's tab; a
 * leader's long press pins or unpins the topic. Acting on a topic needs membership first.
 */
public class GroupStateAdapter extends BaseQuickAdapter<GroupStateInfo> {

    /** Told when the leader pins or unpins a topic. */
    public interface AdapterListener {
        void onTopSet(GroupStateInfo groupStateInfo);

        void onTopCancelled(GroupStateInfo groupStateInfo);
    }

    /** Label tabs follow the latest and the essence tab. */
    private static final int LABEL_TAB_OFFSET = 2;
    private static final int FOLDED_LINES = 5;

    private final String groupId;
    private int type;
    private ApplyListener applyListener;
    private GroupHeadViewListener headViewListener;
    private GroupTagListener tagListener;
    private AdapterListener adapterListener;
    private GroupScrollListener scrollListener;
    private List<LabelBean> labels = new ArrayList<>();
    private boolean admin;
    private int displayNum;
    private int mold;
    private int memberStatus = ToastUtils2.NOT_MEMBER;
    private int verifyType;
    private String verifyQuestion;
    private boolean blackUser;
    private String blackUserDesc;
    private final Set<Long> expanded = new HashSet<>();

    public GroupStateAdapter(String groupId) {
        super(R.layout.community_group_state_item, new ArrayList<GroupStateInfo>());
        this.groupId = groupId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The tab's type changed: the items are drawn again for it. */
    public void updateType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public void setHeadViewListener(GroupHeadViewListener headViewListener) {
        this.headViewListener = headViewListener;
    }

    public void setTagListener(GroupTagListener tagListener, int type) {
        this.tagListener = tagListener;
        this.type = type;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setScrollListener(GroupScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setLabels(List<LabelBean> labels) {
        this.labels = labels == null ? new ArrayList<LabelBean>() : labels;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /** How many comments each topic shows in the list. */
    public void setDisplayNum(int displayNum) {
        this.displayNum = displayNum;
    }

    /** 0: members may post text, 1: they may not. */
    public void setMold(int mold) {
        this.mold = mold;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setVerifyInfo(int verifyType, String verifyQuestion) {
        this.verifyType = verifyType;
        this.verifyQuestion = verifyQuestion;
    }

    public void setBlackUserInfo(boolean blackUser, String blackUserDesc) {
        this.blackUser = blackUser;
        this.blackUserDesc = blackUserDesc;
    }

    @Override
    protected void convert(BaseViewHolder holder, final GroupStateInfo item, final int position) {
        final Context context = holder.getConvertView().getContext();
        final GroupState state = item.getGroupState();
        if (state == null) {
            return;
        }
        TextView creator = holder.getView(R.id.group_state_creator);
        creator.setText(state.getCreatorName());
        TextView date = holder.getView(R.id.group_state_date);
        date.setText(ToastUtils2.formatTime(System.currentTimeMillis(), state.getCreateDate()));

        final TextView content = holder.getView(R.id.group_state_content);
        final TextView expand = holder.getView(R.id.group_state_expand);
        content.setText(state.getContent());
        final boolean isExpanded = expanded.contains(state.getId());
        content.setMaxLines(isExpanded ? Integer.MAX_VALUE : FOLDED_LINES);
        boolean longText = state.getContent() != null && state.getContent().length() > FOLDED_LINES * 20;
        expand.setVisibility(longText ? View.VISIBLE : View.GONE);
        expand.setText(isExpanded ? "收起" : "全文");
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    expanded.remove(state.getId());
                    // Folding a long text moves the list back to the topic's start.
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(GroupScrollListener.ScrollType.ShrinkContent, position);
                    }
                } else {
                    expanded.add(state.getId());
                }
                notifyDataSetChanged();
            }
        });

        TextView comments = holder.getView(R.id.group_state_comments);
        StringBuilder text = new StringBuilder();
        List<GroupStateComment> commentList = item.getCommentList();
        if (commentList != null) {
            for (int i = 0; i < commentList.size() && i < displayNum; i++) {
                GroupStateComment comment = commentList.get(i);
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(comment.getCreatorName()).append("：").append(comment.getContent());
            }
        }
        comments.setText(text);
        comments.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);

        TextView tag = holder.getView(R.id.group_state_tag);
        tag.setText(TextUtils.isEmpty(state.getTagName()) ? "" : "#" + state.getTagName());
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = labelIndex(state.getTagId());
                if (index >= 0 && tagListener != null && index + LABEL_TAB_OFFSET != type) {
                    tagListener.onScrollPageView(index + LABEL_TAB_OFFSET);
                }
            }
        });

        TextView like = holder.getView(R.id.group_state_like);
        like.setText("赞 " + item.getTopicLikeNum());
        TextView comment = holder.getView(R.id.group_state_comment);
        comment.setText("评论 " + ToastUtils2.formatCount(item.getCommentCount()));
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blackUser) {
                    ToastUtils2.showToast(context, blackUserDesc, 1);
                    return;
                }
                if (ToastUtils2.checkMemberStatus(context, groupId, memberStatus, joinListener(), verifyQuestion, verifyType)) {
                    GroupNavigator.openTopicDetail(context, (int) state.getId(), groupId);
                }
            }
        });

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToastUtils2.canView(context)) {
                    GroupNavigator.openTopicDetail(context, (int) state.getId(), groupId);
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!admin || adapterListener == null) {
                    return false;
                }
                new AlertDialog.Builder(context)
                        .setItems(new String[]{"置顶", "取消置顶"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    adapterListener.onTopSet(item);
                                } else {
                                    adapterListener.onTopCancelled(item);
                                }
                            }
                        }).show();
                return true;
            }
        });
    }

    private int labelIndex(long tagId) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).id == tagId) {
                return i;
            }
        }
        return -1;
    }

    /** Joining from a topic adds one member to the group head before the list reloads. */
    private ApplyListener joinListener() {
        return new ApplyListener() {
            @Override
            public void onApplySuccess(int value) {
                if (headViewListener != null) {
                    headViewListener.onRefreshHeadView(GroupHeadViewListener.RefreshWhat.CONTENT_MEMBER_ADD);
                }
                if (applyListener != null) {
                    applyListener.onApplySuccess(value);
                }
            }

            @Override
            public void onApplyFailed() {
                if (applyListener != null) {
                    applyListener.onApplyFailed();
                }
            }
        };
    }
}

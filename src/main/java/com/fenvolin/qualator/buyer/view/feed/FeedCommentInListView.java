/*
 * Shows one feed comment as an author avatar, author name and comment text. setComment fills these
 * from a FeedOneCommentBean and can be called again on the same view.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FeedCommentInListView extends LinearLayout {
    private TextView authorNameText;
    private TextView commentText;
    private WdImageView iconImg;
    public FeedCommentInListView(Context context) {
        super(context);
        initView();
    }

    public FeedCommentInListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedCommentInListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.feed_include_comment_item,this);
        setOrientation(VERTICAL);
        authorNameText = findViewById(R.id.tv_author_name);
        commentText = findViewById(R.id.tv_comment);
        iconImg = findViewById(R.id.img_icon);
    }
    public void setComment(FeedOneCommentBean feedOneCommentBean){
        // A null bean leaves all three views showing their previous content.
        if(feedOneCommentBean != null){
            String comment = feedOneCommentBean.commentMsg;
            if(!(TextUtils.isEmpty(comment))){
                commentText.setText(comment);
            }else {
                // An empty comment clears the text, so a reused view drops the old comment.
                commentText.setText("");
            }
            // Without authorInfo, the name and avatar keep whatever the previous bind set.
            if(feedOneCommentBean.authorInfo != null){
                if(!(TextUtils.isEmpty(feedOneCommentBean.authorInfo.authorName))){
                    // The empty check is on authorName, but the shown text is getFormatName(8)
                    // followed by a colon; for example, a returned "abc" shows as "abc:".
                    String nickName = feedOneCommentBean.authorInfo.getFormatName(8);
                    authorNameText.setText(nickName + ":");
                }else {
                    authorNameText.setText("");
                }
                if(!(TextUtils.isEmpty(feedOneCommentBean.authorInfo.authorLogo))){
                    iconImg.showImgWithUri(feedOneCommentBean.authorInfo.authorLogo);
                }else {
                    // A missing logo falls back to the default avatar resource, so an old image is
                    // not kept.
                    iconImg.showImgWithResId(R.drawable.wdb_default_user_avatar);
                }
            }

        }
    }

}

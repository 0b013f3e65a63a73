/*
 * Fits a list of user names into about two lines of text. A suffix carrying userCount is added
 * when names are cut off or when ten names are reached. The text is built once, on the first
 * measure after userList is present.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.feed.TweetUserInfoBean;

import java.util.List;

public class TweetUserName extends TextView {
    private List<TweetUserInfoBean> userList;
    private boolean measured;
    private int userCount;

    public TweetUserName(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TweetUserName(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (userList == null) {
            return;
        }
        // The measured flag keeps later measure passes, including one that setText can trigger,
        // from rebuilding the text.
        if (!measured) {
            TextPaint textPaint = getPaint();
            StringBuilder end = new StringBuilder();
            end.append("等").append(userCount).append("人");
            int etcLenth = Math.round(textPaint.measureText(end.toString()));
            // The budget is two lines of the measured width minus twice the suffix width; for
            // example, width 300 and suffix 40 give 520 pixels.
            int maxShowWidth = 2 * getMeasuredWidth() - 2 * etcLenth;
            String separator = ", ";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < userList.size(); i++) {
                String nick = userList.get(i).userName;
                // Names over 11 characters are cut to 11 plus "...". Every name after the first
                // also pays for the ", " separator.
                if (!TextUtils.isEmpty(nick) && nick.length() > 11) {
                    nick = nick.substring(0, 11) + "...";
                }
                if (i != 0) {
                    nick = separator + nick;
                    maxShowWidth -= Math.round(textPaint.measureText(nick));
                } else {
                    maxShowWidth -= Math.round(textPaint.measureText(nick));
                }
                // A name that would overflow the budget is dropped, and the suffix ends the text.
                // If every name fits, up to ten, no suffix is added.
                if (maxShowWidth < 0) {
                    sb.append(end);
                    break;
                } else {
                    sb.append(nick);
                }
                // The tenth name (index 9) always ends the text with the suffix, even when budget
                // remains.
                if (i == 9) {
                    sb.append(end);
                    break;
                }
            }
            setText(sb);
            measured = true;
        }
    }
}

/*
 * A like toggle for an experience item. setData loads the liked state, the count and the ids, and
 * updateStatus renders them and writes them back into the item's PraiseInfo. A click first logs an
 * analytics event, then calls either the praise or the cancel-praise service depending on the
 * current state. The loading flag blocks further clicks until a callback arrives, and only a
 * successful callback flips the state and changes the count.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.request.community.PraiseRequest;
import com.jalnelix.android.wdb.search.model.response.community.PraiseResponse;
import com.jalnelix.android.wdb.search.model.response.saying.ExperienceItem;
import com.jalnelix.android.wdb.search.thor.CommunityService;

import java.util.HashMap;
import java.util.Map;

public class ZanView extends LinearLayout implements View.OnClickListener {
    private TextView zanNumTv;
    private ImageView zanIv;
    private boolean loading = false;
    private boolean praised = false;
    private long praisedNum = 0;
    private String experienceId;
    private String authorId;
    /**
     * Kept so that updateStatus can mutate the same PraiseInfo passed in setData, so code holding
     * that item sees the new state.
     */
    private ExperienceItem.PraiseInfo praiseInfo;

    public ZanView(Context context) {
        super(context);
        init();
    }

    public ZanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_search_view_zan, this);
        zanIv = (ImageView) findViewById(R.id.zan_iv);
        zanNumTv = (TextView) findViewById(R.id.zan_num_tv);
        // The whole layout acts as the like button.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while a request is in flight, so a single state change cannot be sent
        // twice.
        if (loading) {
            return;
        }
        loading = true;
        final PraiseRequest request = new PraiseRequest();
        request.id = experienceId;
        request.authorId = authorId;
        // Logged before the request with the pre-toggle state, so praiseType "1" marks a cancel
        // tap and "0" a like tap.
        commitZanClick();
        if (praised) {
            ThorManager.getInstance().getService(CommunityService.class).buyerExperienceCancelPraise(request, new ThorLifecycleCallback<PraiseResponse>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus thorStatus, PraiseResponse s) {
                    praised = !praised;
                    praisedNum--;
                    loading = false;
                    updateStatus();
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    // On failure, the state and count stay unchanged; the flag is only cleared so
                    // the user can try again.
                    loading = false;
                }
            });
        } else {
            ThorManager.getInstance().getService(CommunityService.class).buyerExperiencePraise(request, new ThorLifecycleCallback<PraiseResponse>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus thorStatus, PraiseResponse s) {
                    praised = !praised;
                    praisedNum++;
                    loading = false;
                    updateStatus();
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    loading = false;
                }
            });
        }
    }

    private void commitZanClick() {
        Map<String, String> params = new HashMap<>();
        params.put("praiseType", praised ? "1" : "0");
        params.put("experienceId", experienceId);
        WDUT.commitClickEvent("exp_praise", params);
    }

    public void setData(ExperienceItem data) {
        // A missing PraiseInfo resets the view to not liked with zero likes, and stops writing the
        // state back.
        if (data.praiseInfo == null) {
            praised = false;
            praisedNum = 0;
            praiseInfo = null;
        } else {
            praised = data.praiseInfo.praise;
            praisedNum = data.praiseInfo.praiseNum;
            praiseInfo = data.praiseInfo;
        }
        // If the item has no experience, the ids from the previous setData call are kept.
        if (data.experience != null) {
            experienceId = data.experience.id;
            authorId = data.experience.authorId;
        }
        updateStatus();
    }

    public void updateStatus() {
        zanIv.setImageResource(praised ? R.drawable.wdb_search_zan_h : R.drawable.wdb_search_zan_n);
        zanNumTv.setTextColor(praised ? 0xFFFF1F50 : 0xFF373C43);
        // A count of zero shows empty text instead of "0".
        if (praisedNum == 0) {
            zanNumTv.setText("");
        } else {
            zanNumTv.setText("" + StringUtil.getSoldNumRoundDown(praisedNum));
        }
        //更新当前对象
        if (praiseInfo != null) {
            praiseInfo.praiseNum = praisedNum;
            praiseInfo.praise = praised;
        }
    }

}

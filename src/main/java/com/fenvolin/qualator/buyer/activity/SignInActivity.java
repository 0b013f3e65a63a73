/*
 * Shows the user's check-in points as an animated ring above a grid of reward entries. onCreate
 * binds the views and fills the grid from a config string, and each grid tap opens that entry's
 * URL. onStart asks the server for the check-in status on every start. A status of 1 animates the
 * ring from the previous total up to the new one while briefly showing today's score, a status of
 * 2 draws the ring at its total without animation, and a null response or a failure shows an error
 * whose refresh loads the status again. On finish a nonzero status is reported back as RESULT_OK.
 */
package com.fenvolin.qualator.buyer.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.fragment.RewardAdapter;
import com.fenvolin.qualator.buyer.model.JifenGVData;
import com.fenvolin.qualator.buyer.model.JifenListBean;
import com.fenvolin.qualator.buyer.model.SignInResponse;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.view.RoundProgressBar;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on the two note links and refresh requests from the loading view.
 */
@NavAuth
public class SignInActivity extends DefaultActivity implements View.OnClickListener, LoadingInfoView.RefreshListener {

    private RoundProgressBar progressBar;
    private TextView signNoteView;
    private TextView jifenNoteView;
    private TextView todayScoreView;
    private TextView scoreTextView;
    private TextView totalTextView;
    private GridView rewardGrid;
    /**
     * Parsed config; its note URLs are stored as tags on the two note views and read back when
     * those views are clicked.
     */
    private JifenListBean jifenConfig;

    private RewardAdapter rewardAdapter;
    private SignInResponse signInResponse;
    private LoadingInfoView loadingView;
    private View contentView;
    private SharedPreferences prefs;

    /**
     * Reward entries backing the grid; grid positions index into this list.
     */
    private ArrayList<JifenGVData> activities = new ArrayList<JifenGVData>();
    /**
     * Points held before today's, which is where the ring animation starts.
     */
    private int remainingScore = 0;

    /**
     * Keeps the config's entries from being added to activities more than once.
     */
    private boolean configLoaded = false;

    /**
     * Message 1 hides today's score and message 2 shows it; animateScore sends 2 when the ring
     * animation starts and 1 when it ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    todayScoreView.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    todayScoreView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound only when the activity is not already finishing; onStart and the
        // callbacks rely on them.
        if (!isFinishing()) {
            setContentView(R.layout.wdb_jifen);
            signNoteView = findViewById(R.id.signNoteText);
            jifenNoteView = findViewById(R.id.jifenNoteText);
            todayScoreView = findViewById(R.id.todayscore);

            loadingView = findViewById(R.id.loading);
            loadingView.setRefreshListener(this);
            contentView = findViewById(R.id.mine_scrollview);

            findViewById(R.id.signNoteText).setOnClickListener(this);
            findViewById(R.id.jifenNoteText).setOnClickListener(this);

            progressBar = findViewById(R.id.roundProgressBar_1);

            rewardGrid = findViewById(R.id.jifengridview);
            // Color 0 is fully transparent, so grid taps draw no highlight.
            rewardGrid.setSelector(new ColorDrawable(0));
            rewardAdapter = new RewardAdapter(this);

            // The grid gets its adapter only when the config parses with an activity list;
            // otherwise it stays empty.
            loadSignInConfig();
            rewardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Each tap records a click event with the entry's title and URL and then opens
                    // the URL; an exception from opening it is logged instead of thrown.
                    HashMap<String,String> utMap = new HashMap<String,String>();
                    utMap.put("title",activities.get(position).getUtTitle());
                    utMap.put("id",activities.get(position).getUrl());
                    WDUT.commitClickEvent("WD_qdjf_title",utMap);
                    try {
                        HybridClient.request(SignInActivity.this, activities.get(position).getUrl());
                    } catch (Exception e) {
                        LogUtil.getLogger().e(e.getMessage(), e);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Status is reloaded on every start and not only on creation, so coming back to the screen
        // refreshes the ring.
        loadSignInStatus();
    }

    private void loadSignInConfig() {
        String config = ConfigAgent.getConfigParams("checkin_new");
        // Nothing happens when the config string is empty or already loaded. A parse result
        // without activities returns before configLoaded is set, so a later call would try again.
        if (!TextUtils.isEmpty(config) && !configLoaded) {
            jifenConfig = FastJsonConverUtil.JsonToObject(config,JifenListBean.class);
            if ((jifenConfig==null)||(jifenConfig.activities == null)) {
                return;
            }
            activities.addAll(jifenConfig.activities);
            signNoteView.setTag(jifenConfig.checkinNotationUrl);
            jifenNoteView.setTag(jifenConfig.pointNotationUrl);
            rewardAdapter.setItems(activities);
            rewardGrid.setAdapter(rewardAdapter);
            configLoaded = true;
        }
    }

    /**
     * Animates the ring from the previous total to the new one. Example: a total of 100 with
     * todayScore 10 gives remainingScore 90; at angle 180 the progress is 10 * 180 / 360 + 90 =
     * 95, and it reaches 100 at 360, while the score arc follows the angle itself.
     */
    private void animateScore(final int todayScore, final int total) {
        remainingScore = total - todayScore;

        todayScoreView.setText(getString(R.string.wdb_todayscore, todayScore));

        // The max equals the total, so the ring is full when progress reaches it.
        progressBar.setMax(total);
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animateion) {
                float value = (Float) animateion.getAnimatedValue();
                updateProgress((int) (todayScore * value / 360 + remainingScore), (int) value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // After a 500 ms pause, today's score is shown and the two-second animation starts; when
        // it ends, the score text is hidden again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
                animator.start();
            }
        }, 500);
    }

    /**
     * runOnUiThread applies the update at once when called on the UI thread and posts it
     * otherwise.
     */
    private void updateProgress(final int progress, final int scoreProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressBar.setScoreProgress(scoreProgress);
            }
        });
    }

    /**
     * Sets only the progress, leaving the score arc as it is.
     */
    private void updateProgressValue(final int progress) {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
    }

    private void loadSignInStatus() {
        // Before asking for status, the loading view is shown and the ring is reset to progress 0
        // with a full score arc.
        showLoadingState();
        updateProgress(0, 360);
        ClassifyService.getInstance().signIn(new ThorLifecycleCallback<SignInResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable SignInResponse obj) {
                handleSignInResponse(status,obj);
            }

            public void handleSignInResponse(@NonNull ThorStatus status,@Nullable SignInResponse response) {
                // Stored before the null check so finish sees the latest answer, a null one
                // included.
                signInResponse = response;
                if (response == null) {
                    showLoadError(new ThorException(ThorCode.DEFAULT_ERROR));
                    return;
                }

                int jfbTotal = response.getJfbTotal();
                // Content is revealed only when the total is positive; a status other than 1 or 2
                // reveals it without touching the ring.
                if (jfbTotal > 0) {
                    if (response.getIsAlreadySignIn() == 1) {
                        progressBar.setTotal(jfbTotal);
                        animateScore(response.todayScore, jfbTotal);
                    } else if (response.getIsAlreadySignIn() == 2) {
                        progressBar.setTotal(jfbTotal);
                        // Status 2 sets the ring straight to its total, with no animation and no
                        // today's score.
                        progressBar.setMax(jfbTotal);
                        updateProgressValue(jfbTotal);
                    }
                    loadingView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailureWithLifecycle(@NonNull ThorException e) {
                showLoadError(e);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Called by the loading view's refresh to retry the status request.
        loadSignInStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signNoteText:
                WDUT.commitClickEvent("WD_qdjf_qdsm");
                openSignNote();
                break;
            case R.id.jifenNoteText:
                WDUT.commitClickEvent("WD_qdjf_jfsm");
                openScoreNote();
                break;
        }
    }

    private void openScoreNote(){
        // The URL is the tag set in loadSignInConfig; the tag is null if the config never loaded.
        HybridClient.toStaticH5(this, (String)jifenNoteView.getTag());
    }
        private void openSignNote(){
            HybridClient.toStaticH5(this, (String) signNoteView.getTag());
        }

    private void showLoadingState() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    /**
     * Serves both request failures and a null response, which is reported as a default
     * ThorException.
     */
    private void showLoadError(ThorException error) {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(error);
    }

    @Override
    public void finish() {
        // RESULT_OK is set when a status was received and is nonzero, whatever that value is.
        if ((signInResponse != null) && (signInResponse.isAlreadySignIn != 0)) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}

/*
 * Shows a dialog that asks the user to like or dislike a shop for one saying, sends the answer
 * through the Thor BackUserService, and tells a listener before dismissing once the request
 * succeeds. Callers chain setSayId, setShopId and setListener, then call show. show attaches the
 * bundle the setters filled as the fragment arguments, so onCreateView can read the same ids back
 * when the fragment is recreated. Each button sends the request and also commits a click event
 * that carries the shop id and saying id. onStart sizes the window to 76% of the screen width.
 */
package com.jalnelix.android.wdb.backuser.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserRecommendRequest;
import com.jalnelix.android.wdb.backuser.bean.BackUserRecommendResponse;

import java.util.HashMap;

import melrelor.api.BackUserService;

public class BackUserRecommendView extends DialogFragment {

    private static final String TAG = "RecommentView";
    private static final String SAY_ID_KEY = "sayId";
    private static final String SHOP_ID_KEY = "shopId";

    public interface OnRecommendListener {
        /**
         * 设置完成推荐语
         */
        void onRecommendDone();
    }

    public static BackUserRecommendView newInstance() {
        return new BackUserRecommendView();
    }

    private String shopId;
    private String sayIdString;
    private OnRecommendListener listener;

    private LinearLayout leftBtnLayout;
    private LinearLayout rightBtnLayout;

    /**
     * Filled by the setters and passed to setArguments in show. onCreateView then replaces it with
     * getArguments, so sendRecommendAction reads the saying id from whichever bundle is current.
     */
    private Bundle args = new Bundle();

    /**
     * The id is kept twice: as text for the click-event map (42 becomes "42") and as a long in
     * args for the request.
     */
    public BackUserRecommendView setSayId(long sayId) {
        this.sayIdString = sayId + "";
        args.putLong(SAY_ID_KEY, sayId);
        return this;
    }

    public BackUserRecommendView setShopId(String shopId) {
        this.shopId = shopId;
        args.putString(SHOP_ID_KEY, shopId);
        return this;
    }

    public BackUserRecommendView setListener(OnRecommendListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, so the window changes are
        // skipped in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 把 DialogFragment 背后的背景变透明
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            //点击外部不取消
            dialog.setCanceledOnTouchOutside(false);
        }
        View view = inflater.inflate(R.layout.wdb_backuser_recommend_pop, container);
        leftBtnLayout = view.findViewById(R.id.left_btn_layout);
        rightBtnLayout = view.findViewById(R.id.right_btn_layout);
        // Restores the ids from the fragment arguments, which is what show set them to. The saying
        // text is rebuilt only when the key exists, so a missing id leaves the field unchanged
        // rather than turning it into "0".
        Bundle saved = getArguments();
        if (saved != null) {
            args = saved;
            shopId = saved.getString(SHOP_ID_KEY);
            if (saved.containsKey(SAY_ID_KEY)) {
                sayIdString = saved.getLong(SAY_ID_KEY) + "";
            }
        }
        setupButtons();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For example, a 1080 px wide screen gives 820.8, which the cast truncates to 820 px.
            // The height follows the content.
            double dialogWidth = dm.widthPixels * 0.76;
            dialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setupButtons() {
        leftBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button sends a dislike and the right button sends a like. The click
                // event is committed right away, whatever the request later returns.
                sendRecommendAction(false);
                HashMap<String, String> map = new HashMap<>();
                map.put(SHOP_ID_KEY, shopId);
                map.put("backtalkId", sayIdString);
                WDUT.commitClickEvent("popup_shop_dislike", map);
            }
        });
        rightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecommendAction(true);
                HashMap<String, String> map = new HashMap<>();
                map.put(SHOP_ID_KEY, shopId);
                map.put("backtalkId", sayIdString);
                WDUT.commitClickEvent("popup_shop_like", map);
            }
        });
    }

    /**
     * 显示弹窗
     */
    public void show(Context context) {
        if (context == null) {
            return;
        }
        this.setArguments(args);
        // context must be a FragmentActivity, or this cast throws.
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Removes any dialog already added under the same tag before adding this one. The removal
        // and the add are committed as two separate transactions. commitAllowingStateLoss lets
        // both commits go through even after the activity state is saved.
        Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev).commitAllowingStateLoss();
        }
        ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * @param isLike true : 推荐该店铺, false : 不推荐该店铺
     */
    public void sendRecommendAction(boolean isLike) {
        BackUserRecommendRequest request = new BackUserRecommendRequest();
        // The request encodes like as 1 and dislike as 0.
        if (isLike) {
            request.recAction = 1;
        } else {
            request.recAction = 0;
        }

        // getLong returns 0 when no saying id was ever set.
        request.sayingId = args.getLong(SAY_ID_KEY);
        ThorManager.getInstance().getService(BackUserService.class).recommendShop(request,
                new ThorCallback<BackUserRecommendResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, BackUserRecommendResponse resp) {
                        if (listener != null) {
                            listener.onRecommendDone();
                        }
                        // The dialog closes only on success. A failure just logs the error
                        // description and leaves the dialog open, so the user can tap again.
                        dismiss();

                    }

                    @Override
                    public void onFailure(ThorException e) {
                        Log.e("wdbuyer", e.getDescription());
                    }
                });
    }

}

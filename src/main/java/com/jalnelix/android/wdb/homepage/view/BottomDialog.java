/*
 * Shows a list of BottomAction rows in a vertical RecyclerView and reports row taps and dismissal
 * to an ActionListener. Callers set actions and callback before the view is created, since
 * onViewCreated passes the actions to the adapter only once. onStart applies window settings from
 * private fields (width ratio, gravity, offsets, padding, animation, dimming) before
 * super.onStart. When heightRatio is positive, it also caps the content height after layout. Each
 * row's layout and binding follow the action's type field: 2 picks the cancel row, 1 a text row
 * whose title and color depend on the action string.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BottomAction;
import com.jalnelix.android.wdb.homepage.widget.WDDialogFragment;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomDialog extends WDDialogFragment {
    RecyclerView recyclerView;
    ActionAdapter adapter;
    View outsideView;

    public void setActions(List<BottomAction> actions) {
        this.actions = actions;
    }

    public ActionListener getCallback() {
        return callback;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * May be null; taps then do nothing and dismissal reports to no one.
     */
    ActionListener callback;

    /**
     * Read once in onViewCreated; replacing it afterwards does not refresh the list.
     */
    List<BottomAction> actions;

    /**
     * Values in (0, 1] are a fraction of screen width, others are used as pixels; on a 1080px
     * screen 0.8 gives 864.
     */
    private float widthRatio = 1.0F;
    /**
     * Zero by default, which turns the height cap off; 0.5 on a 2000px screen caps the content at
     * 1000px.
     */
    private float heightRatio;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelable = true;
    private int gravity = 80;
    private int xOffset;
    private int yOffset;
    /**
     * When nonzero, the window is not focusable while it is shown; the flags are then set on the
     * decor view and the window becomes focusable again.
     */
    private int systemUiFlags;
    /**
     * Four values in left, top, right, bottom order; when set, the width is MATCH_PARENT and
     * widthRatio is ignored.
     */
    private int[] padding;
    private float alpha = 1.0F;
    /**
     * A value of 0 leaves the window's default animations in place.
     */
    int animationStyle = R.style.wdb_homepage_DialogStyle;
    private boolean dimBehind = true;
    /**
     * Kept so a repeated onStart removes the old listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener heightCapListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback hears about dismissal after the base class has handled it.
        if (callback != null) {
            callback.onDismissed();
        }
        removeFromManager();
    }

    public void removeFromManager() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.addToBackStack(null);
    }

    @Override
    public void onStart() {
        if (getView() != null) {
            // The cap is only set up when the view already exists.
            if (heightRatio > 0) {
                if (heightCapListener != null) {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(heightCapListener);
                }
                heightCapListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Example: a 2000px screen with ratio 0.6 gives a cap of 1200; a view of
                        // 1500 is fixed at 1200 and the listener removes itself, while a view of
                        // 900 leaves it listening.
                        int height = getView().getHeight();
                        int maxHeight =
                                (int) (AppUtil.getScreenHeight(getContext()) * heightRatio);
                        if (height > maxHeight) {
                            getView().getViewTreeObserver().
                                    removeOnGlobalLayoutListener(this);
                            getView().setLayoutParams(
                                    new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
                        }
                    }
                };
                getView().getViewTreeObserver().addOnGlobalLayoutListener(heightCapListener);
            }
        }
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Set before super.onStart shows the dialog, so the first frame already uses these
            // settings.
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.setCancelable(cancelable);
            applyWindowParams(dialog);
            if (systemUiFlags != 0) {
                // Showing the dialog does not take focus until the system UI flags are applied
                // below.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        super.onStart();
        if (dialog != null && systemUiFlags != 0) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    systemUiFlags);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_homepage_dialog_bottom, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setAlpha(alpha);
        // A tap on this view dismisses the dialog.
        outsideView = view.findViewById(R.id.wdb_homepage_ohter);
        recyclerView = view.findViewById(R.id.wdb_homepage_list);
        adapter = new ActionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(getContext());
        itemDecoration.setColor(getContext().getResources().getColor(R.color.wdb_homepage_f6));
        // Rows are split by dividers of height 1 in the given color.
        itemDecoration.setDivideHeight(1);
        recyclerView.addItemDecoration(itemDecoration);

        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (callback != null) {
                    // The click is logged only when a callback is set, with the action string as
                    // operateType.
                    BottomAction action = (BottomAction) adapter.getItem(position);
                    callback.onActionClick(action, position);
                    // UT
                    Map<String, Object> params = new HashMap<>();
                    params.put("operateType", action.action);
                    WDUT.trackClickEvent("card_operate", params);
                }
            }
        });

        // The list is filled once, from whatever actions held when the view was created.
        adapter.addData2(actions);
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public class ActionAdapter extends BaseQuickAdapter {
        @Override
        protected void convert(BaseViewHolder helper, Object item, int position) {
            convertAction(helper, (BottomAction) item, position);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Type 2 gets the cancel layout; any other type gets the text layout.
            if (viewType == 2) {
                return new BaseViewHolder(getItemView(R.layout.wdb_homepage_shop_action_cancle, parent));
            }
            return new BaseViewHolder(getItemView(R.layout.wdb_homepage_shop_action, parent));
        }

        protected void convertAction(BaseViewHolder helper, BottomAction item, int position) {
            // Type 1 binds title text and color, type 2 binds nothing, and other types leave the
            // row as inflated or recycled.
            int type = getDefItemViewType(position);
            if (type == 1) {
                bindTextAction(helper, item);
            } else if (type == 2) {
                bindCancelAction(helper, item);
            }
        }

        private void bindCancelAction(BaseViewHolder helper, BottomAction item) {
        }

        private void bindTextAction(BaseViewHolder helper, BottomAction item) {
            TextView tvDescription = helper.itemView.findViewById(R.id.wdb_homepage_des);
            TextView tvTitle = helper.itemView.findViewById(R.id.wdb_homepage_title);
            ImageView ivIcon = helper.itemView.findViewById(R.id.wdb_homepage_icon);
            // Rows are filled by matching the action string. A string that matches no case leaves
            // the views as they were last bound, apart from the title color.
            if (tvTitle.getTag() == null) {
                tvTitle.setTag(tvTitle.getTextColors());
            }
            tvTitle.setTextColor((ColorStateList) tvTitle.getTag());
            switch (item.action) {
                case "从个人主页移除":
                    setTextOrHide(tvTitle, "从个人主页移除");
                    setDescriptionOrHide(tvDescription, null);
                    break;
                case "举报":
                    setTextOrHide(tvTitle, "举报");
                    setDescriptionOrHide(tvDescription, null);
                    break;
                case "删除":
                    setTextOrHide(tvTitle, "删除");
                    // Only this case overrides the restored color, turning the title red.
                    tvTitle.setTextColor(BottomDialog.this.getContext().getResources().getColor(R.color.wdb_homepage_red));
                    setDescriptionOrHide(tvDescription, null);
                    break;
                case "取消投票":
                    setTextOrHide(tvTitle, "取消投票");
                    setDescriptionOrHide(tvDescription, null);
                    break;
                default:
                    break;
            }
        }

        /**
         * Empty or null text hides the view instead of showing a blank line.
         */
        private void setTextOrHide(TextView textView, String text) {
            if (!TextUtils.isEmpty(text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        private void setDescriptionOrHide(TextView textView, String text) {
            if (!TextUtils.isEmpty(text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }


        @Override
        protected int getDefItemViewType(int position) {
            // The view type comes from the model's type field, which drives both layout choice and
            // binding.
            return ((BottomAction) mData.get(position)).type;
        }
    }

    /**
     * 绑定window的宽度、位置、padding
     */
    private void applyWindowParams(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        int width = AppUtil.getScreenWidth(getContext());
        // Example: 1.0 on a 1080px screen gives 1080; 300 is outside (0, 1] and gives 300px.
        if (widthRatio > 0 && widthRatio <= 1) {
            params.width = (int) (width * widthRatio);
        } else {
            params.width = (int) widthRatio;
        }
        params.gravity = gravity;
        params.x = xOffset;
        params.y = yOffset;

        // Padding wins over the width ratio: the window spans the screen and the decor view's
        // padding sets the inset.
        if (padding != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        window.setAttributes(params);
        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }
        // Dimming is added or cleared every time, so a reused window follows the current field.
        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public interface ActionListener {
        void onActionClick(BottomAction action, int position);

        void onDismissed();
    }
}

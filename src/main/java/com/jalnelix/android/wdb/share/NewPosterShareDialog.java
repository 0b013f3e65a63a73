/*
 * Shows a full-screen poster sharing dialog, anchored to the bottom of the screen and built from a
 * SharePosterPanelBean. newInstance checks the panel data and picks a poster template from the
 * first post's postType. onCreateView then inflates a layout chosen by that type, puts the
 * template's view at the front of the poster container and lists the non-null share channels. When
 * a channel is tapped, a template view that implements ShareClickListener gets the click first;
 * otherwise the bitmap is taken from the view tagged "poster" and passed to the PosterShareAction
 * listener. Extension info reaches the template only in onCreateView, so it must be set before the
 * view is created, and dismissing the dialog finishes the host activity.
 */
package com.jalnelix.android.wdb.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.panel.PosterPanel;
import com.jalnelix.android.wdb.share.panel.ShareClickListener;
import com.jalnelix.android.wdb.share.template.DefaultPosterTemplate;
import com.jalnelix.android.wdb.share.util.PosterTemplateFactory;
import com.jalnelix.android.wdb.share.util.SharePanelParser;
import com.jalnelix.android.wdb.share.util.ShareSloganPicker;
import com.jalnelix.android.wdb.share.view.PosterTemplateDefaultView;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.android.wdb.share.view.ShareItemScrollView;
import com.jalnelix.android.wdb.share.view.SharePostLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPosterShareDialog extends DialogFragment implements View.OnClickListener {
    // 分享item数据
    private ShareDialog.ShareItem[] shareItems;

    // 分享动作监听器
    private PosterPanel.PosterShareAction panelListener;

    // 分享面板监听器
    private WDBShareManager.PanelSwitchListener panelSwitchListener;

    /**
     * Chosen by PosterTemplateFactory from postType; when it is null, no poster view is added to
     * the container.
     */
    private PosterTemplate posterTemplate;

    // 海报样例
    private View posterTemplateView;

    // 根布局
    private View rootView;
    // 海报容器
    private SharePostLinearLayout postContainer;
    // 第三方分享按钮
    private ShareItemScrollView thirdAppScrollView;
    // 底部布局
    private View bottomView;

    //海报文案文字
    private String postText;
    /**
     * Link taken from panelData.content.url and handed to the template together with postText.
     */
    private String postUrl;
    //海报类型，10 使用杂志布局
    private int postType;

    // 分享头部信息
    private ShareDO.ShareHeaderBean shareHeader;

    /**
     * Bitmap captured from the poster view on the latest share click; each click overwrites it.
     */
    private Bitmap posterBitmap;

    /**
     * The fragment owns this map: setExtensionInfo replaces its contents rather than the
     * reference, and this same instance is handed to the template.
     */
    private final Map<String, Object> extensionInfo = new HashMap<>();

    //------------------------------------------------------public method--------------------------------------------------------//

    /**
     * 创建分享面板，数据不完整时返回 null
     */
    public static NewPosterShareDialog newInstance(SharePosterPanelBean panelData) {
        NewPosterShareDialog fragment = new NewPosterShareDialog();

        // A null item array stops creation, so callers must handle a null dialog.
        fragment.shareItems = SharePanelParser.getPosterShareItems(panelData,true);
        if (fragment.shareItems == null) {
            return null;
        }
        // With no posts there is nothing to render, so no dialog is built.
        if (panelData.content.postList == null || panelData.content.postList.isEmpty()){
            return null;
        }
        // Only the first post decides the template, and a null postType stops creation.
        Integer firstPostType = panelData.content.postList.getJSONObject(0).getInteger("postType");
        if (firstPostType == null) {
            return null;
        }
        fragment.postType = firstPostType;
        // The factory may yield null for a type it does not handle; onCreateView tolerates that.
        fragment.posterTemplate = PosterTemplateFactory.createTemplate(fragment.postType);
        // The poster text is the string form of the first list element, the same one whose
        // postType was just read.
        fragment.postText = panelData.content.postList.getString(0);
        fragment.postUrl = panelData.content.url;
        return fragment;
    }

    /**
     * 获取 PostType
     */
    public static int getPostType(SharePosterPanelBean panelData){
        // Any failure along this chain collapses into -1, including null content, an empty list,
        // or a missing postType whose null fails on unboxing.
        try {
            return panelData.content.postList.getJSONObject(0).getInteger("postType");
        }catch (Exception e){
            return -1;
        }
    }

    /**
     * 设置海报分享动作监听器
     */
    public void setPanelListener(PosterPanel.PosterShareAction panelListener) {
        this.panelListener = panelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style sets the dialog's look; size and gravity are applied later in
        // setupWindowLayout.
        return new Dialog(getActivity(), R.style.wdb_share_poster_dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化布局
        rootView = inflater.inflate(postType == 10 ? R.layout.wdb_share_poster_dialog_magazine : R.layout.wdb_share_poster_dialog_new, container, false);
        // Type 10 selects the magazine layout; both layouts are expected to contain these ids and
        // cancel_view.
        postContainer = rootView.findViewById(R.id.post_container);
        thirdAppScrollView = rootView.findViewById(R.id.third_app_line);
        bottomView = rootView.findViewById(R.id.bottom_view);

        // 初始化海报
        if (posterTemplate != null) {
            // Removes old children before the template view is inserted; needScrollUp decides
            // whether one child is kept.
            updatePostViews(posterTemplate.needScrollUp());
            // Extension info has to reach the template before getView builds the view.
            posterTemplate.setExtensionInfo(getExtensionInfo());
            posterTemplateView = posterTemplate.getView(getContext(), postText, postUrl);
            if (posterTemplateView != null) {
                fillExtraText(posterTemplateView);
                // Index 0 places the poster in front of any child that updatePostViews kept.
                postContainer.addView(posterTemplateView, 0);
            }
            boolean defaultTemplate = posterTemplate instanceof DefaultPosterTemplate;
        }
        // 初始化分享渠道
        if (shareItems != null) {
            // Null entries are dropped, and if none remain the channel row is hidden.
            List<ShareDialog.ShareItem> items = new ArrayList<>();
            for (ShareDialog.ShareItem item : shareItems) {
                if (item != null) {
                    items.add(item);
                }
            }
            if (!items.isEmpty()) {
                thirdAppScrollView.setVisibility(View.VISIBLE);
                thirdAppScrollView.setShareItems(items, this);
            } else {
                thirdAppScrollView.setVisibility(View.GONE);
            }
        }

        // 初始化取消按钮
        rootView.findViewById(R.id.cancel_view).setOnClickListener(this);
        return rootView;
    }

    /**
     * Puts a random slogan into the template's extra_txt view; a template without that id, or
     * where it is not a TextView, is left as it is.
     */
    private void fillExtraText(View postTemplateView){
        View textView = postTemplateView.findViewById(R.id.extra_txt);
        if (textView instanceof TextView){
            ((TextView)textView).setText(ShareSloganPicker.randomSlogan());
        }
    }

    /**
     * Without scroll-up the container is emptied. With scroll-up, leading children are removed
     * until one remains, so [A, B, C] becomes [C], and the new poster then goes in front of C.
     */
    private void updatePostViews(boolean scrollUp){
        if (!scrollUp){
            postContainer.removeAllViewsInLayout();
            return;
        }
        while (postContainer.getChildCount() > 1){
            postContainer.removeViewAt(0);
        }
    }

    /**
     * 设置分享头部信息
     */
    public void setShareHeader(ShareDO.ShareHeaderBean shareHeader) {
        this.shareHeader = shareHeader;
    }

    /**
     * 设置沉浸式
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On API 21+ the status bar becomes transparent and content lays out behind it; on API 23+
        // dark status bar icons are also requested.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(0);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog's window exists, so the bottom gravity and full-screen size can be
        // applied.
        setupWindowLayout();
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is a share channel. Its tag must hold an Integer key type, and
        // without panelListener the click does nothing.
        if (v.getId() == R.id.cancel_view) {
            dismiss();
        } else {
            int keyType = (int) v.getTag();
            if (panelListener != null) {

                // 查看定制化
                if (posterTemplateView instanceof ShareClickListener) {
                    if (((ShareClickListener) posterTemplateView).onShareClick(keyType, this)) {
                        return;
                    }
                }

                //从容器中取出海报位图
                View shareView = postContainer.findViewWithTag("poster");
                if (shareView instanceof AbsShareView) {
                    posterBitmap = ((AbsShareView) shareView).getPosterFixedView();
                    // Only the default template view supplies an original image URL; other
                    // templates pass an empty string.
                    String originImageUrl = "";
                    if (shareView instanceof PosterTemplateDefaultView) {
                        originImageUrl = ((PosterTemplateDefaultView) shareView).getOriginImageUrl();
                    }
                    panelListener.share(keyType, postType, posterBitmap, originImageUrl);
                }
            }
        }
    }

    /**
     * 让面板从屏幕底部弹出
     */
    private void setupWindowLayout() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Bottom gravity together with MATCH_PARENT on both axes makes the dialog cover the whole
        // screen.
        window.setGravity(Gravity.BOTTOM);
        // 全屏
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置分享面板事件监听
     */
    public void setPanelSwitchListener(WDBShareManager.PanelSwitchListener panelSwitchListener) {
        this.panelSwitchListener = panelSwitchListener;
    }

    /**
     * 分享面板销毁时触发
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both branches finish the host activity; when a switch listener is set, it is notified
        // first.
        super.onDismiss(dialog);
        if (panelSwitchListener == null) {
            finishActivity();
        } else {
            panelSwitchListener.onPanelDismiss();
            finishActivity();
        }
    }

    @Override
    public void onResume() {
        // The key listener is set again on every resume and replaces the earlier one.
        super.onResume();
        // 点击后退键时销毁分享面板关闭 Activity
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and dismisses the dialog, and onDismiss then finishes the
                // activity. Any throwable from dismiss is swallowed, and the key is still reported
                // as handled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        dismiss();
                    } catch (Throwable ignored) {
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 关闭 Activity
     */
    private void finishActivity() {
        // The fragment may already be detached when dismissal completes, so a null activity is
        // skipped.
        if (getActivity() != null){
            getActivity().finish();
        }
    }

    //---------------------------------------data transform-------------------------------//
    public Map<String,Object> getExtensionInfo(){
        // Returns the live map, so a caller's changes made before onCreateView reach the template.
        return extensionInfo;
    }
    public void setExtensionInfo(Map<String,Object> info){
        // Clearing first makes this a full replacement, and a null argument simply empties the
        // map.
        extensionInfo.clear();
        if(info != null) {
            extensionInfo.putAll(info);
        }
    }
}

package com.jalnelix.android.wdb.share;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.panel.PosterSharePanel;
import com.jalnelix.android.wdb.share.util.PosterTemplateFactory;
import com.jalnelix.android.wdb.share.util.SharePanelParser;
import com.jalnelix.android.wdb.share.view.ShareDialog;

/**
 * 不带面板直接分享海报 (panelStyle -1)：上面是第一张海报，下面一排渠道。点渠道把海报图交给 PosterShareListener。
 */
public class MultiPosterShareDialog extends DialogFragment {

    private ShareDialog.ShareItem[] shareItems;
    private PosterTemplate posterTemplate;
    private String postText;
    private String postUrl;
    private int postType;
    private PosterSharePanel.PosterShareListener posterShareListener;
    private WDBShareManager.PanelSwitchListener switchListener;
    private ShareDO.ShareHeaderBean headerBean;
    private View posterView;

    /**
     * 没有可用渠道、没有海报或海报类型未知时返回 null。
     */
    public static MultiPosterShareDialog newInstance(SharePosterPanelBean panelData) {
        ShareDialog.ShareItem[] items = SharePanelParser.getPosterShareItems(panelData, true);
        if (items == null || panelData.content.postList == null || panelData.content.postList.isEmpty()) {
            return null;
        }
        int postType = NewPosterShareDialog.getPostType(panelData);
        PosterTemplate template = PosterTemplateFactory.createTemplate(postType);
        if (template == null) {
            return null;
        }
        MultiPosterShareDialog dialog = new MultiPosterShareDialog();
        dialog.shareItems = items;
        dialog.postType = postType;
        dialog.posterTemplate = template;
        dialog.postText = panelData.content.postList.getString(0);
        dialog.postUrl = panelData.content.url;
        return dialog;
    }

    public void setPosterShareListener(PosterSharePanel.PosterShareListener listener) {
        this.posterShareListener = listener;
    }

    public void setSwitchListener(WDBShareManager.PanelSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setHeaderBean(ShareDO.ShareHeaderBean headerBean) {
        this.headerBean = headerBean;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.wdb_share_poster_dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (posterTemplate == null || shareItems == null) {
            dismissAllowingStateLoss();
            return null;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        if (headerBean != null && !TextUtils.isEmpty(headerBean.desc)) {
            TextView header = new TextView(getActivity());
            header.setText(headerBean.desc);
            header.setTextColor(getResources().getColor(R.color.wdb_share_white));
            header.setPadding(24, 24, 24, 24);
            root.addView(header);
        }

        ScrollView posterScroll = new ScrollView(getActivity());
        posterView = posterTemplate.getView(getActivity(), postText, postUrl);
        posterScroll.addView(posterView);
        root.addView(posterScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        HorizontalScrollView itemScroll = new HorizontalScrollView(getActivity());
        LinearLayout itemRow = new LinearLayout(getActivity());
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        itemRow.setBackgroundColor(getResources().getColor(R.color.wdb_share_white));
        for (final ShareDialog.ShareItem item : shareItems) {
            if (item == null) {
                continue;
            }
            itemRow.addView(createItemView(item));
        }
        itemScroll.addView(itemRow);
        root.addView(itemScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private View createItemView(final ShareDialog.ShareItem item) {
        LinearLayout itemView = new LinearLayout(getActivity());
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setPadding(24, 24, 24, 24);
        ImageView icon = new ImageView(getActivity());
        if (item.iconResId != 0) {
            icon.setImageResource(item.iconResId);
        }
        itemView.addView(icon);
        TextView name = new TextView(getActivity());
        name.setText(item.name);
        itemView.addView(name);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item.shareType);
            }
        });
        return itemView;
    }

    /**
     * 海报还没画好(二维码未生成)时 bitmap 为 null，由 sharer 提示失败。
     */
    void onItemClick(int shareType) {
        if (posterShareListener == null) {
            dismissAllowingStateLoss();
            return;
        }
        Bitmap bitmap = null;
        if (posterView instanceof AbsShareView) {
            bitmap = ((AbsShareView) posterView).getPosterFixedView();
        }
        posterShareListener.onPosterAction(shareType, postType, bitmap);
    }
}

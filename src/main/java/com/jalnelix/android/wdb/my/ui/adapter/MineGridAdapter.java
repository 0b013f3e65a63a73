/*
 * Shows the "my functions" grid: each cell has a name, a PNG icon and a click action, taken from a
 * MineGVData entry. The adapter keeps its own NonNullList, refilled by replaceItems.
 * onCreateViewHolder and onBindViewHolder pass straight to createHolder and bindHolder. bindHolder
 * stores each entry as the cell's tag, and the click listener set once in GridViewHolder reads it
 * back. A click either opens the shop app through a confirm dialog (scheme "kdweidian") or hands
 * the URL to Nav. It then sends an analytics event, which uses the installed flag given at
 * construction.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.collection.NonNullList;
import com.jalnelix.android.wdb.business.tool.evaluate.MarketLaunchHelper;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.MineGVData;
import com.jalnelix.android.wdb.my.util.AppInstallUtil2;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;

public class MineGridAdapter extends RecyclerView.Adapter {

    public NonNullList<MineGVData> items;
    /**
     * Only used as an analytics value ("installation") when a cell with identifier "imSeller" is
     * clicked; it is fixed when the adapter is built.
     */
    private final boolean installed;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MineGridAdapter(boolean installed) {
        this.items = new NonNullList<>();
        this.installed = installed;
    }

    /**
     * The list object held by the adapter is kept and refilled in place. If this same list is
     * passed in, clear() empties it before addAll, so the grid ends up empty.
     */
    public void replaceItems(NonNullList<MineGVData> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the cell itself; the parent is still
     * passed so the layout params from the XML are made and can be resized by the holder.
     */
    public GridViewHolder createHolder(ViewGroup parent, int viewType) {
        View gridItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_my_fragment_gridview_item, parent, false);
        return new GridViewHolder(gridItemView, installed);
    }

    public void bindHolder(GridViewHolder holder, int position) {
        // The entry is set as the item view's tag below, and the click listener uses that tag, so
        // clicks always act on the entry last bound to this holder.
        MineGVData gvData = items.get(position);
        holder.textView.setText(gvData.name);
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(gvData.iconurl))
                .setImgFormat(WdImageUrl.Format.PNG.name());

        holder.imageView.load(builder);
        holder.itemView.setTag(gvData);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
        // Holders are recycled, so the margin is set on both branches: the last cell gets 8dp on
        // the right and every other cell is reset to 0. With 5 items, only position 4 gets the
        // margin. Without the else branch, a cell that once showed the last item would keep its
        // margin.
        if (position == getItemCount() - 1) {
            marginLayoutParams.rightMargin = AppUtil.DensityUtil.dip2px(holder.itemView.getContext(), 8);
        } else {
            marginLayoutParams.rightMargin = 0;
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 if the list is null; the constructor always creates one, but the field is
        // public and can be reassigned.
        return items != null ? items.size() : 0;
    }

    /**
     * Finds its views and sets the click handler once, in the constructor. The handler reads its
     * data from the item view's tag, not from captured fields, so it stays right when the holder
     * is rebound.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView textView = null;
        WdImageView imageView = null;

        /**
         * A component is set only when Build.BRAND contains "vivo" (case-insensitive). On other
         * brands the intent has no component or action. Any exception from starting it is caught
         * and printed, so the call never throws.
         */
        public void openAutoStartSettings(Context context) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = null;

                String brand = Build.BRAND;
                if (brand.toLowerCase().contains("vivo")) {
                    componentName = new ComponentName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30");
                }

                intent.setComponent(componentName);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public GridViewHolder(final View itemView, final boolean installed) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.gridview_text);
            imageView = itemView.findViewById(R.id.grid_view_img);
            // About 4.65 cells fit across the screen width minus 24dp. Example: a 1080 px screen
            // at density 3 gives (1080 - 72) / 4.65 ≈ 216.8, cast down to 216 px per cell.
            itemView.getLayoutParams().width = (int) ((AppUtil.getScreenWidth(itemView.getContext()) - DestinyUtil.dpToPx(itemView.getContext(), 24)) / 4.65f);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The tag is the MineGVData set in bindHolder. A cell clicked before it is
                    // bound has a null tag.
                    MineGVData data = (MineGVData) v.getTag();
                    String scheme = Urls.getScheme(data.clickUrl);
                    // Only URLs with the "kdweidian" scheme go through the shop-app dialogs; every
                    // other URL is routed by Nav at the else branch.
                    if (TextUtils.equals(scheme, "kdweidian")) {
                        if (AppInstallUtil2.isQualatorShopInstalled(v.getContext())) {
                            CommonDialog.newInstance()
                                    .setTitleText("提示")
                                    .setBodyText("点击跳转至微店店长版")
                                    .setLeftButtonText("取消")
                                    .setCommonButtonText("确定").setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The launch intent is looked up with the application context.
                                    // If the package has no launchable activity, it is null and
                                    // the confirm click does nothing.
                                    Intent launchIntentForPackage = AppUtil.getAppContext().getPackageManager().getLaunchIntentForPackage("com.fenvolin.weishop");
                                    if (launchIntentForPackage != null) {
                                        try {
                                            v.getContext().startActivity(launchIntentForPackage);
                                        } catch (SecurityException e) {
                                            ToastManager.appDefaultToast(v.getContext(), "请到系统设置程序中允许APP关联启动微店店长应用");
                                            openAutoStartSettings(v.getContext());
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            })
                                    .showDialog(v.getContext());
                        } else {
                            CommonDialog.newInstance()
                                    .setTitleText("未检测到微店店长版")
                                    .setBodyText("跳转应用市场下载？")
                                    .setLeftButtonText("取消")
                                    .setCommonButtonText("确定").setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v1) {
                                    try {
                                        // The item view's context is cast to Activity. If it is
                                        // not an Activity, the ClassCastException is caught below
                                        // along with any market launch failure.
                                        MarketLaunchHelper
                                                .INSTANCE
                                                .startMarket((Activity) itemView.getContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                                    .showDialog(v.getContext());
                        }
                    } else {
                        Nav.from(v.getContext()).toUri(data.clickUrl);
                    }

                    // The analytics event is sent after the navigation or dialog step for every
                    // click. "imSeller" cells report login state, the adapter's installed flag
                    // and, only when logged in, seller status under "me_shop_im_seller", and any
                    // exception there is dropped. All other cells report name, url, desc and
                    // identifier under "me_myfunction".
                    if ("imSeller".equals(data.identifier)) {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("name", data.name);
                            params.put("url", data.clickUrl);
                            params.put("islogin", "" + (WdLogin.getInstance().isLogin() ? 1 : 0));
                            // The double negation leaves the value unchanged: true gives "1",
                            // false gives "0".
                            params.put("installation", "" + (!!installed ? 1 : 0));
                            if (WdLogin.getInstance().isLogin()) {
                                boolean qualatorSeller = AuthorityManager.isQualatorSeller(v.getContext());
                                params.put("isseller", "" + (qualatorSeller ? 1 : 0));
                            }
                            WDUT.commitClickEvent("me_shop_im_seller", params);
                        } catch (Exception e) {
                        }
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", data.name);
                        params.put("url", data.clickUrl);
                        params.put("desc", data.desc);
                        params.put("identifier", data.identifier);
                        WDUT.commitClickEvent("me_myfunction", params);
                    }
                }
            });
        }

    }
}

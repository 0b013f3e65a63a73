/*
 * Shows a sold-out dialog whose single action opens the shop detail page for a given shop id. The
 * caller fills a Bundle through setExtras and then calls showDialog. showDialog removes any
 * earlier dialog with the same tag, installs the Bundle as the fragment arguments, and shows the
 * fragment. onCreate reads the shop id back from those arguments, and the click handler routes to
 * the shop detail page with that id.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class AllCommodityDialogSellOut extends DialogFragment {

    private Bundle arguments;
    private String shopId;
    /**
     * Starts as an empty Bundle, so a dialog shown without setExtras gets non-null arguments and
     * shopId becomes the empty string.
     */
    private Bundle extras = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            //店铺编号
            shopId = arguments.getString("shopId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Touches outside the dialog dismiss it, and the transparent background lets the
            // layout's own shape show.
            dialog.setCanceledOnTouchOutside(true);
        }
        //填充xml
        View view = inflater.inflate(R.layout.wdb_order_dialog_all_order_sell_out, container);
        //绑定跳转至店铺详情的点击事件
        view.findViewById(R.id.tv_go_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传参并跳转
                Map<String, String> params = new HashMap<>();
                // The shop id read in onCreate is passed to the route under the key "shop_id".
                params.put("shop_id", shopId);
                WDBRoute.shopDetail(v.getContext(), params);
                dismiss();
            }
        });
        return view;
    }

    //显示弹框
    public void showDialog(Context context) {
        // A null context, or one that is not a FragmentActivity, makes the call a silent no-op.
        if (context == null)
            return;
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("allCommodityDialogSellOutDialog");
            if (prev != null) {
                fragmentTransaction.remove(prev).commitAllowingStateLoss();
                // Running the pending removal right away makes sure the old fragment is gone
                // before a new one is added under the same tag.
                fm.executePendingTransactions();
            }
            // The arguments must be set here, before show, because onCreate reads them. setExtras
            // therefore has to be called before showDialog.
            setArguments(extras);
            show(fm, "allCommodityDialogSellOutDialog");
        }
    }

    /**
     * Replaces the Bundle that showDialog will install as arguments. It has no effect on a dialog
     * that is already created.
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any IllegalStateException from showing is swallowed, so a failed show just leaves the
        // dialog unshown with no error to the caller.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }
}

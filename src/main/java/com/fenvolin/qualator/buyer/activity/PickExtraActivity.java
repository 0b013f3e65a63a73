/*
 * Lets the user pick one option from a grid and hands the chosen position back to the caller as an
 * activity result. start passes the item list, a starting position and an image resource. onCreate
 * finishes at once when the list is absent or empty; otherwise it fills the grid through
 * ExtraAdapter, which tracks the selection. Leaving through onBack or the system back key returns
 * RESULT_OK with the adapter's current position under "selected_item".
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ExtraAdapter;

import java.util.ArrayList;

public class PickExtraActivity extends BaseActivity {

    private ArrayList extraItems; // 备选款式列表
    private int selectedItem;  // 被选中的项
    private int image;  // 款式图片

    @InjectView(R.id.gridview) GridView gridView;
    @InjectView(R.id.iv_intro_pic) ImageView ivIntroPic;

    ExtraAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_extra);

        ButterKnife.inject(this);

        extraItems = (ArrayList) getIntent().getSerializableExtra("extra_item_list");
        // -1 when the caller passed no starting position; the adapter receives it unchanged.
        selectedItem = getIntent().getIntExtra("selected_item", -1);
        image = getIntent().getIntExtra("image", 0);
        if (extraItems == null || extraItems.size() == 0) {
            this.finish();
        } else {
            adapter = new ExtraAdapter();
            adapter.setItems(extraItems);
            adapter.setSelectedPosition(selectedItem);
            gridView.setAdapter(adapter);
            // Taps on grid items are handled by PickExtraItemClickListener, which is given this
            // activity.
            gridView.setOnItemClickListener(new PickExtraItemClickListener(this));
            ivIntroPic.setImageResource(image);
        }
    }

    @OnClick(R.id.base_toolbar_back_btn)
    void onBack() {
        // Each exit through here reports RESULT_OK; the caller reads the chosen position from the
        // "selected_item" extra.
        Intent intent = new Intent();
        intent.putExtra("selected_item", adapter.getSelectedPosition());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public static void start(Activity caller, ArrayList items, int initPos, int img, int requestCode) {
        Intent intent = new Intent(caller, PickExtraActivity.class);
        intent.putExtra("extra_item_list", items);
        intent.putExtra("selected_item", initPos);
        intent.putExtra("image", img);
        // The requestCode lets the caller match this result in its onActivityResult.
        caller.startActivityForResult(intent, requestCode);
    }
}

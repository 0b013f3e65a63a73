/*
 * Shows a product-parameter dialog activity that lists the BgCategory entries from the
 * "parameter_info" extra in a RecyclerView with #ECECEC dividers. ParameterAdapter maps each entry
 * to one of two holders. Entries whose propertyType is 10 show a title and an image loaded from
 * propertyValue, and tapping the image passes that single URL to WDBRoute.commentImage. All other
 * entries show the title and value as text. The finish and start-activity overrides report to
 * ActivityStore around the superclass calls.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse.BgCategory;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

public class ParameterDialogActivity extends BaseDialogActivity {

    /**
     * Serves both as the propertyType value that marks an image entry and as the adapter view
     * type. TEXT_VIEW_TYPE covers every other propertyType.
     */
    private static final int PIC_VIEW_TYPE = 10;
    private static final int TEXT_VIEW_TYPE = 1;
    private RecyclerView contentRecycler;
    private ImageView closeImage;

    private ParameterAdapter parameterAdapter;

    private ArrayList<BgCategory> parameterInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because it creates parameterAdapter, which adjustDialogLayout
        // fills.
        initViews();
        adjustDialogLayout();
        setupCloseButton();
    }

    private void adjustDialogLayout() {
        parameterInfos = (ArrayList<BgCategory>) getIntent().getSerializableExtra("parameter_info");
        if (parameterInfos == null) {
            finish();
        }

        parameterAdapter.setItems(parameterInfos);
    }

    private void setupCloseButton() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.wdb_goods_view_detail_dialog_parameter);
        contentRecycler = findViewById(R.id.parameter_content_rv);
        contentRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(this);
        decoration.setColor(Color.parseColor("#ECECEC"));
        // The divider is 0.5dp, converted to pixels by AppUtil.DensityUtil.dip2px.
        decoration.setDivideHeight(AppUtil.DensityUtil.dip2px(this, 0.5f));
        contentRecycler.addItemDecoration(decoration);

        parameterAdapter = new ParameterAdapter();
        contentRecycler.setAdapter(parameterAdapter);
        closeImage = findViewById(R.id.close_img);
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    class ParameterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Set only through setItems. getItemCount and getItemViewType read it directly, so it must
         * be set before the RecyclerView lays out.
         */
        private ArrayList<BgCategory> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Only view type 10 gets the image layout; every other type falls through to the text
            // layout, matching the two outcomes of getItemViewType.
            if (viewType == PIC_VIEW_TYPE) {
                return new ParameterPicViewHolder(LayoutInflater.from(ParameterDialogActivity.this)
                        .inflate(R.layout.wdb_goods_parameter_pic_item_layout,
                        viewGroup, false));
            } else {
                return new ParameterTextViewHolder(LayoutInflater.from(ParameterDialogActivity.this).inflate(R.layout.wdb_goods_parameter_item_layout,
                        viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Dispatch goes by holder class rather than view type. The two agree because
            // onCreateViewHolder creates the image holder only for PIC_VIEW_TYPE.
            if (viewHolder instanceof ParameterPicViewHolder) {
                ((ParameterPicViewHolder) viewHolder).bind(items.get(i));
            } else  {
                ((ParameterTextViewHolder) viewHolder).bind(items.get(i));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // For example, propertyType 10 gives PIC_VIEW_TYPE, while 1, 0 or any other value
            // gives TEXT_VIEW_TYPE.
            if (items.get(position).propertyType == PIC_VIEW_TYPE) {
                return PIC_VIEW_TYPE;
            } else {
                return TEXT_VIEW_TYPE;
            }
        }

        public void setItems(ArrayList<BgCategory> items) {
            // Keeps the caller's list reference and rebinds everything via notifyDataSetChanged.
            // Later changes to that list are not reported to the adapter unless setItems is called
            // again.
            this.items = items;
            notifyDataSetChanged();
        }
    }

    class ParameterTextViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView contentText;

        public ParameterTextViewHolder(View viewItem) {
            super(viewItem);
            titleText = viewItem.findViewById(R.id.title_tv);
            contentText = viewItem.findViewById(R.id.content_tv);
        }

        public void bind(BgCategory bgCategory) {
            titleText.setText(bgCategory.propertyName);
            contentText.setText(bgCategory.propertyValue);
        }
    }
    class ParameterPicViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public WDImageView contentImage;

        public ParameterPicViewHolder(View viewItem) {
            super(viewItem);
            titleText = viewItem.findViewById(R.id.title_tv);
            contentImage = viewItem.findViewById(R.id.content_img);
        }

        public void bind(final BgCategory bgCategory) {
            titleText.setText(bgCategory.propertyName);
            // propertyValue holds the image URL for image entries and the displayed text for text
            // entries.
            contentImage.load(bgCategory.propertyValue);
            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Packs a one-element listUrl holding this entry's image, plus the transparent
                    // and transitionType values as strings, and hands the bundle to
                    // WDBRoute.commentImage.
                    Bundle bundle = new Bundle();
                    ArrayList<String> listUrl = new ArrayList<>();
                    listUrl.add(bgCategory.propertyValue);
                    bundle.putStringArrayList("listUrl", listUrl);
                    bundle.putString("transparent","1");
                    bundle.putString("transitionType","3");
                    WDBRoute.commentImage(ParameterDialogActivity.this, bundle);
                }
            });
        }
    }
}

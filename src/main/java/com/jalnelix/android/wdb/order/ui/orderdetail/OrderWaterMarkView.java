/*
 * Draws the order watermark: a badge image plus an optional zero-padded serial number and shop
 * nickname. bindData fills these from one ItemBadgeQueryChild. shouldShowNotice decides whether
 * the "long press to hide" hint may appear; it uses a static flag that lasts for the process and a
 * timestamp stored in a file. showHideDialog offers the action that hides this view.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.business.tool.cache.TimeCacheUtils;
import com.jalnelix.android.wdb.business.ui.CommonOperationDialog;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.ItemBadgeQueryResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 * Description: 订单水印组件
 */
public class OrderWaterMarkView extends RelativeLayout {

    /**
     * CommodityDetailView rotates the whole watermark by this angle. initViews rotates the image
     * by its negation.
     */
    public static final int WATER_MARK_ROTATION = -28;
    private WdImageView markImage;
    private TextView numberText;
    private TextView nickNameText;

    public OrderWaterMarkView(Context context) {
        super(context);
        initViews();
    }

    public OrderWaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderWaterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public OrderWaterMarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_order_water_mark, this);
        markImage = findViewById(R.id.water_mark_img);
        // The parent turns by -28 and the image by +28, so the image's net rotation is 0 and it
        // stays upright while the number and nickname tilt.
        markImage.setRotation(-WATER_MARK_ROTATION);
        numberText = findViewById(R.id.water_number_name);
        // An extra spacing of 0 and a multiplier of 1 override any line spacing set in the layout.
        numberText.setLineSpacing(0f, 1f);
        nickNameText = findViewById(R.id.water_nick_name);
        nickNameText.setLineSpacing(0f, 1f);
    }

    /**
     * data must not be null, because its fields are read right away. An empty renderImage skips
     * loading and leaves the previous image in place.
     */
    public void bindData(ItemBadgeQueryResponse.ItemBadgeQueryChild data) {
        if (!TextUtils.isEmpty(data.renderImage)) {
            markImage.load(data.renderImage);
        }
        if (data.openSerial()) {
            try {
                //数字+店铺名
                if (data.renderDataJson.serialNumber != null) {
                    // The serial number is left-padded with zeros to five digits; for example, 42
                    // becomes "00042".
                    numberText.setText(String.format("%05d", data.renderDataJson.serialNumber));
                    numberText.setVisibility(VISIBLE);
                } else {
                    numberText.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(data.nickName)) {
                    nickNameText.setText(data.nickName);
                    nickNameText.setVisibility(VISIBLE);
                } else {
                    nickNameText.setVisibility(GONE);
                }
                //数字+店铺名字体颜色
                if (TextUtils.isEmpty(data.renderDataJson.nameColor)) {
                    // When no color is given, this default is written back into the response
                    // object itself, so later reads of nameColor see it too.
                    data.renderDataJson.nameColor = "#FFd9d9d9";
                }
                numberText.setTextColor(Color.parseColor(data.renderDataJson.nameColor));
                nickNameText.setTextColor(Color.parseColor(data.renderDataJson.nameColor));
            } catch (Exception e) {
                e.printStackTrace();
                numberText.setVisibility(GONE);
                nickNameText.setVisibility(GONE);
            }
        } else {
            numberText.setVisibility(GONE);
            nickNameText.setVisibility(GONE);
        }
    }

    /**
     * The flag is static, so it is shared by every instance in the process. It is set before the
     * file is checked, which means at most one call per process can return true.
     */
    public static boolean noticeShown = false;
    public boolean shouldShowNotice() {
        if(noticeShown){
            return false;
        }
        noticeShown = true;
        //每30天提示一次
        String value = FileUtils.loadString(AppUtil.getAppContext(),"order_water_mark_notice");
        // An empty stored value means the hint has never been shown. A new value is saved and true
        // is returned.
        if (TextUtils.isEmpty(value)) {
            FileUtils.saveString(AppUtil.getAppContext(),"order_water_mark_notice", TimeCacheUtils.Utils.INSTANCE.buildTimeValue("1", 2592000000L));
            return true;
        } else {
            // A stored value that TimeCacheUtils reports as no longer valid is replaced, and the
            // hint is shown again. A valid value falls through to false.
            if (!TimeCacheUtils.Utils.INSTANCE.isValid(value)) {
                FileUtils.saveString(AppUtil.getAppContext(),"order_water_mark_notice", TimeCacheUtils.Utils.INSTANCE.buildTimeValue("1", 2592000000L));
                return true;
            }
        }
        return false;
    }

    /**
     * The single action sets this view to GONE. Nothing here makes it visible again; the next
     * visible state comes from another bindData caller.
     */
    public void showHideDialog() {
        final CommonOperationDialog dialog = new CommonOperationDialog();
        dialog.addAction(new CommonOperationDialog.IActionCallback() {
            @Override
            public void handle(View v) {
                setVisibility(GONE);
            }

            @Override
            public String getName() {
                return "隐藏当前水印";
            }
        });
        dialog.show(getContext());
    }
}

/*
 * Shows one preview page: it reads an image URL, title and "n/total" label from its arguments and
 * loads the image into a zoomable view sized to the window width. A single tap closes the preview.
 * The fields are filled in onCreateView and read in onViewCreated, which the fragment lifecycle
 * runs in that order.
 */
package com.jalnelix.transaction.cart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableDrawee;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableGestureHelper;

/**
 * description：图片预览
 */
public class ImagePreviewPagerFragment extends Fragment {

    private ZoomableDrawee imageView;
    private String imageUrl;
    private String title;
    private String indexText;

    private TextView titleView;
    private TextView indexView;


    public ImagePreviewPagerFragment() {

    }

    /**
     * 设置大图imageUrl
     * 设置标题title
     * 设置指示文案indexText
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        imageUrl = arguments.getString(ImagePreviewActivity.IMG_SKU_URL);
        title = arguments.getString(ImagePreviewActivity.IMG_SKU_TITLE);
        indexText = arguments.getString(ImagePreviewActivity.IMG_SKU_INDEX);
        return inflater.inflate(R.layout.lib_transaction_fragment_img_pager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imageView = view.findViewById(R.id.zoomable_preview_img);
        titleView = view.findViewById(R.id.img_sku_title);
        indexView = view.findViewById(R.id.img_sku_index);
        // Each of the three values is applied only when non-empty, so a missing one leaves that
        // view as inflated.
        if (!TextUtils.isEmpty(imageUrl)) {
            int windowWidth = TransactionUtil.getWindowWidth(getActivity());
            imageView.showImgWithUri(resizeUrl(imageUrl), windowWidth, 0);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(indexText)) {
            indexView.setText(indexText);
        }
        imageView.setOnTapListener(new ZoomableGestureHelper.OnSingleTapListener() {
            @Override
            public boolean onSingleTap(MotionEvent mMotionEvent) {
                if (getActivity() != null) {
                    //退出 imagedetail 回到上一个页面
                    try {
                        // Hands the tap to the activity's back handling, so it leaves the preview
                        // the way the back key does; an IllegalStateException from that handling
                        // is ignored rather than crashing the page.
                        getActivity().onBackPressed();
                    } catch (IllegalStateException e) {
                        ;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Appends 800x800 size parameters, choosing the separator by whether the URL already holds a
     * "?". For example, "a.jpg" becomes "a.jpg?h=800&w=800" and "a.jpg?v=1" becomes
     * "a.jpg?v=1&h=800&w=800". Empty or null input is returned unchanged.
     */
    public static String resizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int questMarkCount = AppUtil.countStr(url, "?");
        if (questMarkCount == 0) {
            url = url + "?h=800&w=800";
        } else {
            url = url + "&h=800&w=800";
        }
        return url;
    }


}

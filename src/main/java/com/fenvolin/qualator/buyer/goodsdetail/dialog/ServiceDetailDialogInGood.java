/*
 * Builds a dialog that lists a goods item's service certificates, read as a serializable list from
 * the fragment arguments. onViewCreated walks the list once. For each certificate it inflates a
 * template row, detaches the sub-layout it needs and appends it to one vertical container.
 * Certificates of service type 1 also add a row per special service and an optional apply-method
 * block. Other certificates render as icon or text rows, preceded at most once by a header layout.
 * One specific title gets a link that opens a web page through openRefundPage, and the cancel
 * button dismisses the dialog.
 */
package com.fenvolin.qualator.buyer.goodsdetail.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.goods.dialog.DetailPageDialogInGood;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailDialogInGood extends DetailPageDialogInGood{

    private Button cancelButton;
    /**
     * These view fields are reassigned on every loop pass and hold only the most recently inflated
     * row; nothing is kept per certificate.
     */
    private RelativeLayout itemLayout;
    private RelativeLayout textLayout;
    private RelativeLayout iconLayout;
    private LinearLayout contentLayout;
    private LinearLayout otherServicesLayout;
    private View dashLineLeft;
    private View dashLineRight;

    private Bundle arguments;
    /**
     * Replaced in onViewCreated by the list from the arguments, so this empty initial list matters
     * only before that call.
     */
    private ArrayList<GoodsDetailResponse.ServiceCerts> serviceCerts = new ArrayList<>();
    private List<GoodsDetailResponse.SpecialService> specialServices = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row built later is appended to contentLayout, so it must be found here before
        // onViewCreated runs.
        View v = inflater.inflate(R.layout.view_detail_dialog_service_in_good, null);
        contentLayout = v.findViewById(R.id.ll_service_content);
        cancelButton = v.findViewById(R.id.cancel_button);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        arguments = getArguments();
        // The arguments must hold a list under the key serviceCerts, because the loop below calls
        // size() on it without a null check.
        serviceCerts = (ArrayList<GoodsDetailResponse.ServiceCerts>) arguments.getSerializable("serviceCerts");

        // Stays true until the first certificate that is not type 1 is reached, which keeps the
        // other-services header from appearing more than once.
        boolean flag = true;

        for(int i = 0; i < serviceCerts.size(); i++) {
            // Each pass inflates a fresh copy of the row template, which holds an icon layout, a
            // text layout and a header layout. Only one or two of them are used per certificate.
            itemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.wdb_goodsdetail_content_item_rl,
                    null);
            dashLineLeft = itemLayout.findViewById(R.id.dash_line_left);
            dashLineRight = itemLayout.findViewById(R.id.dash_line_right);

            //关闭虚线的硬件加速，然后才可以画出来
            dashLineLeft.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            dashLineRight.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            textLayout = itemLayout.findViewById(R.id.text_layout);
            iconLayout = itemLayout.findViewById(R.id.icon_layout);
            otherServicesLayout = itemLayout.findViewById(R.id.ll_other_services);

            // Detaches the sub-layouts from their inflated parent. Without this, adding them to
            // contentLayout would throw, because a view can have only one parent.
            itemLayout.removeAllViews();

            // Type 1 certificates render as an icon row, followed by one text row per special
            // service and then the optional apply-method block.
            if(serviceCerts.get(i).serviceType == 1){
                iconLayout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);
                otherServicesLayout.setVisibility(View.GONE);
                WdImageView creditcheckImg = iconLayout.findViewById(R.id.shangxin_icon);
                // The aspect ratio passed is the reciprocal of the value WDBImageRadioUtils
                // returns for the icon URL, with 1f as its second argument.
                creditcheckImg.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(serviceCerts.get(i).icon, 1f));
                ImageFetcher.loadImage((WdImageView) iconLayout.findViewById(R.id.shangxin_icon), serviceCerts.get(i).icon);
                ((TextView)iconLayout.findViewById(R.id.shangxin_text)).setText(serviceCerts.get(i).desc);
                contentLayout.addView(iconLayout);

                List<GoodsDetailResponse.SpecialService> specialServices = serviceCerts.get(i).specialServices;
                // A null special-service list is caught by the loop condition and adds no rows.
                for (int j = 0; specialServices != null && j < specialServices.size(); j++) {
                    // Each special service needs its own inflated template, because a detached
                    // text layout can be added to contentLayout only once.
                    itemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                            R.layout.wdb_goodsdetail_content_item_rl,
                            null);
                    textLayout = itemLayout.findViewById(R.id.text_layout);
                    iconLayout = itemLayout.findViewById(R.id.icon_layout);
                    otherServicesLayout = itemLayout.findViewById(R.id.ll_other_services);
                    iconLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                    otherServicesLayout.setVisibility(View.GONE);

                    itemLayout.removeAllViews();

                    ImageFetcher.loadImage((WdImageView) textLayout.findViewById(R.id.img_icon_txt), specialServices.get(j).getIcon());
                    ((TextView) textLayout.findViewById(R.id.txt_content_detail)).setText(specialServices.get(j).getDesc());
                    ((TextView) textLayout.findViewById(R.id.txt_type_name)).setText(specialServices.get(j).getTitle());
                    contentLayout.addView(textLayout);
                }

                // The apply-method block is added only when extend exists and its applyMethod is
                // non-empty.
                if (serviceCerts.get(i).extend != null && !TextUtils.isEmpty(serviceCerts.get(i).extend.applyMethod)) {
                    LinearLayout unmodifiableServiceContent = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_detail_dialog_service_apply_item_in_good,
                            contentLayout, false);
                    TextView title = unmodifiableServiceContent.findViewById(R.id.tv_title);
                    TextView content = unmodifiableServiceContent.findViewById(R.id.tv_content);
                    String contentStr = serviceCerts.get(i).extend.applyMethod;

                    // Text before the first newline becomes the title and the rest becomes the
                    // body. For example, "Rules\nKeep the tag" gives the title "Rules" and the
                    // body "Keep the tag".
                    String titleStr = "";
                    String contentS = "";
                    try {
                        // With no newline, indexOf returns -1 and substring(0, -1) throws. The
                        // catch then puts the whole string in the body, and the title stays empty
                        // and hidden.
                        titleStr = contentStr.substring(0, contentStr.indexOf("\n"));
                        contentS = contentStr.substring(contentStr.indexOf("\n") + 1,
                                contentStr.length());
                    } catch (Exception e) {
                        contentS = contentStr.substring(0, contentStr.length());
                    }finally {
                        if(TextUtils.isEmpty(titleStr)){
                            title.setVisibility(View.GONE);
                        }else{
                            title.setVisibility(View.VISIBLE);
                            title.setText(titleStr);
                        }

                        if(TextUtils.isEmpty(contentS)){
                            content.setVisibility(View.GONE);
                        } else {
                            content.setVisibility(View.VISIBLE);
                            content.setText(contentS);
                        }
                    }

                    contentLayout.addView(unmodifiableServiceContent);
                }
            }else{
                // If earlier certificates already added rows, this first non-type-1 certificate
                // puts the header layout above itself. If the container is still empty, no header
                // is shown. Either way flag turns false, so later certificates never add a header.
                if(flag){
                    if(contentLayout.getChildCount() == 0) {
                        otherServicesLayout.setVisibility(View.GONE);
                        flag = false;
                    }else{
                        otherServicesLayout.setVisibility(View.VISIBLE);
                        flag = false;
                        contentLayout.addView(otherServicesLayout);
                    }
                }else{
                    otherServicesLayout.setVisibility(View.GONE);
                }
                // A showType of 0 picks the icon row; any other value picks the text row, which
                // has an icon, a title and a description.
                if (serviceCerts.get(i).showType == 0) {
                    iconLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                    WdImageView iconShangxin = iconLayout.findViewById(R.id.shangxin_icon);
                    iconShangxin.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(serviceCerts.get(i).icon, 1f));
                    ImageFetcher.loadImage((WdImageView) iconLayout.findViewById(R.id.shangxin_icon), serviceCerts.get(i).icon);
                    ((TextView) iconLayout.findViewById(R.id.shangxin_text)).setText(serviceCerts.get(i).desc);
                    contentLayout.addView(iconLayout);

                } else {
                    iconLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                    ImageFetcher.loadImage((WdImageView) textLayout.findViewById(R.id.img_icon_txt), serviceCerts.get(i).icon);
                    ((TextView) textLayout.findViewById(R.id.txt_content_detail)).setText(serviceCerts.get(i).desc);
                    ((TextView) textLayout.findViewById(R.id.txt_type_name)).setText(serviceCerts.get(i).title);

                    TextView txt_more_content = textLayout.findViewById(R.id.txt_more_content);
                    ImageView img_more_content = textLayout.findViewById(R.id.img_more_content);

                    // Only a certificate whose title equals this literal string gets the clickable
                    // text and arrow; every other certificate hides them.
                    if (serviceCerts.get(i).title.equals("7天退货")) {
                        txt_more_content.setVisibility(View.VISIBLE);
                        img_more_content.setVisibility(View.VISIBLE);

                        // Copied to a final local so the anonymous listeners can use it; they look
                        // up jumpUrl in serviceCerts at click time.
                        final int position = i;
                        txt_more_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRefundPage(serviceCerts.get(position).jumpUrl);
                            }
                        });

                        img_more_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRefundPage(serviceCerts.get(position).jumpUrl);
                            }
                        });

                    } else {
                        txt_more_content.setVisibility(View.GONE);
                        img_more_content.setVisibility(View.GONE);
                    }
                    contentLayout.addView(textLayout);
                }
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

    }

    /**
     * A null or empty jumpUrl falls back to a fixed page address. The page always opens through
     * HybridRouter with the same fixed title.
     */
    private void openRefundPage(String jumpUrl) {
        String localJumpUrl = TextUtils.isEmpty(jumpUrl) ? "https://store.example/diyPage/index.php?id=113015" : jumpUrl;
        HybridRouter.openPageWithTitle(getActivity(),localJumpUrl,"7天退货描述");
    }

}

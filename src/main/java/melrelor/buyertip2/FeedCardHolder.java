/*
 * Binds one feed card to a recycled list row: the author's avatar and name, a one-line
 * recommendation reason, a title, an expandable description and a nine-image grid. The constructor
 * looks up the child views once and attaches the author click listener. bind then fills those
 * views from a BuyerTipsFeedCardBean and stores the card's creator in author. The listener reads
 * author at click time, so a click follows the most recent non-null bind.
 */
package melrelor.buyertip2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import melrelor.buyertip.BuyerUtils;

public class FeedCardHolder extends BaseViewHolder {

    private WdImageView userHeader;
    private TextView userNameView;
    private TextView recDescView;
    private TextView cardTitleView;
    private ShrinkTextView expandText;
    private NineImageView nineImageView;
    /**
     * Creator of the last non-null card passed to bind. It is null before the first bind or when
     * that card had no creator, and in either case the profile click does nothing.
     */
    private AuthorInfo author;

    public FeedCardHolder(View itemView) {
        super(itemView);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        userHeader = itemView.findViewById(R.id.user_header);
        userNameView = itemView.findViewById(R.id.user_name);
        recDescView = itemView.findViewById(R.id.user_rec_desc);
        cardTitleView = itemView.findViewById(R.id.content_title);
        expandText = itemView.findViewById(R.id.content_expand);
        nineImageView = itemView.findViewById(R.id.img_nine_grid);
    }

    private void bindListeners(){
        View userInfoLayout = itemView.findViewById(R.id.user_info_layout);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens no profile when no creator is bound or its userId is empty.
                if(author == null || TextUtils.isEmpty(author.userId))
                    return;
                BuyerUtils.openSellerProfile(v.getContext(), author.userId);
            }
        });
    }

    public void bind(BuyerTipsFeedCardBean data){
        if(data == null){
            return;
        }
        this.author = data.creator;
        // Both branches set the avatar and name, so a recycled row never keeps the previous card's
        // author. INVISIBLE still reserves the avatar's layout space.
        if (data.creator != null) {
            userHeader.setVisibility(View.VISIBLE);
            userHeader.load(data.creator.headUrl);
            userNameView.setText(data.creator.nickName);
        } else {
            userHeader.setVisibility(View.INVISIBLE);
            userNameView.setText("");
        }
        // The reason line is chosen by priority: a non-blank recRean, then the item purchase
        // count, then the shop purchase count, otherwise the line is hidden. For example, recRean
        // "  " with buyItemNum 1 and buyNum 3 fails the blank check and the item count, so the
        // shop line with 3 is shown. isEmpty runs before trim, so a null recRean is never trimmed.
        if (!TextUtils.isEmpty(data.recRean) && !TextUtils.isEmpty(data.recRean.trim())) {
            recDescView.setText(data.recRean.trim());
            recDescView.setVisibility(View.VISIBLE);
        } else if (data.buyItemNum >= 2) {
            // A purchase count is shown only from 2 upward; a single purchase falls through to the
            // next case.
            recDescView.setText(String.format("买过这件商品%s次", data.buyItemNum));
            recDescView.setVisibility(View.VISIBLE);
        } else if (data.buyNum >= 2) {
            recDescView.setText(String.format("在这家店买过%s次", data.buyNum));
            recDescView.setVisibility(View.VISIBLE);
        } else {
            recDescView.setText("");
            recDescView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.title)) {
            cardTitleView.setVisibility(View.VISIBLE);
            cardTitleView.setText(data.title);
        } else {
            cardTitleView.setVisibility(View.GONE);
        }

        // The description is set on every bind, even when it is null, so no text from an earlier
        // card remains.
        expandText.setText(data.description);

        // Type 2 hides the grid whatever pics holds.
        if(data.type == 2){
            nineImageView.setVisibility(View.GONE);
        } else {
            if(data.pics == null || data.pics.size() == 0){
                nineImageView.setVisibility(View.GONE);
            } else {
                nineImageView.setVisibility(View.VISIBLE);
                // A new adapter is built on each bind, so its openImage works with the current
                // card's pics list.
                final List<String> pics = data.pics;
                NineImgAdapter adapter = new NineImgAdapter() {

                    public void openImage(Context context, WdImageView ivImage, int index, String urlInfo) {
                        // Copies the URLs into an ArrayList because Bundle.putStringArrayList
                        // takes that type. The viewer receives the full list plus the tapped
                        // index, so it opens at that image.
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(pics);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("listUrl", list);
                        bundle.putInt("position", index);
                        WDBRoute.commentImage(context, bundle);
                    }

                    public void loadImage(Context context, WdImageView ivImage, String urlInfo) {
                        ivImage.load(urlInfo);
                    }

                    // implement superclass
                    @Override
                    public void ItemClick(Context context, WdImageView ivImage, int index, Object object) {
                        // The cast expects each grid item to be a URL string, matching the entries
                        // of pics.
                        String urlInfo = (String)object;
                        openImage(context, ivImage, index, urlInfo);
                    }

                    @Override
                    public void defineImg(Context context, WdImageView ivImage, Object object) {
                        String urlInfo = (String)object;
                        loadImage(context, ivImage, urlInfo);
                    }

                };
                nineImageView.setAdapter(adapter);
                nineImageView.setImgData(pics);
            }
        }
    }

}

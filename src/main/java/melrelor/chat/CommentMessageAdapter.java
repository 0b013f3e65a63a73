/*
 * Binds comment-notification entries into list rows. convert casts each entity to
 * AbsMsgResponse.CommentInfo and passes it to CommentViewHolder.bind, together with the adapter's
 * highlightPosition and sourceType. bind fills the name, logo, content, avatar, preview and time
 * views and installs the click handlers. Only highlightPosition (changed from outside) and the
 * constructor's sourceType are shared across rows. Because row views are recycled, bind sets every
 * view's visibility or content on each pass, and it keeps the last loaded image URL in a view tag
 * so an unchanged URL does not rebuild its Fresco controller. Row taps go through openRedirectUrl,
 * which maps three known web paths to native screens and hands every other URL to Nav.
 */
package melrelor.chat;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.fenvolin.Globals;
import com.fenvolin.lib.utils.ToastUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.util.UriUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.AbsMsgResponse;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.chatutil.CommonUtils2;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 评论消息适配器
 */
public class CommentMessageAdapter extends BaseQuickAdapter {
    /**
     * 高亮的 position
     */
    private int highlightPosition = 0;
    /**
     * Fixed at construction; when it equals "buytip", each row shows the entry's title in the name
     * view instead of the sender's nickname.
     */
    private String sourceType;

    /**
     * Every entity must be a CommentInfo; any other type fails the cast with ClassCastException
     * before any view is touched.
     */
    @Override
    protected void convert(final BaseViewHolder helper, final Object entity, final int position) {
        final AbsMsgResponse.CommentInfo item = (AbsMsgResponse.CommentInfo) entity;
        // The position passed here is compared with highlightPosition in bindComment to decide the
        // highlight state.
        bindComment(helper, item, position);
    }

    public CommentMessageAdapter(String sourceType) {
        super();
        this.sourceType = sourceType;
    }

    /**
     * Sets the view to the image's width-to-height ratio, e.g. a 300x150 image gives 2.0; a null
     * info leaves the view's current ratio unchanged.
     */
    static void applyImageAspectRatio(ImageInfo imageInfo, WdImageView WdImageView) {
        if (imageInfo != null) {
            WdImageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    /**
     * The cast relies on onCreateDefViewHolder creating a CommentViewHolder for every row.
     * highlight is true only when this row equals highlightPosition and that value is not 0, so
     * the default 0 never highlights row 0; e.g. highlightPosition 3 highlights row 3. The pre
     * flag is true for the row just above, row 2 in that example.
     */
    protected void bindComment(BaseViewHolder holder, AbsMsgResponse.CommentInfo item, int position) {
        CommentMessageAdapter.CommentViewHolder commentViewHolder = (CommentMessageAdapter.CommentViewHolder) holder;
        commentViewHolder.bind(holder, item, (highlightPosition == position && 0 != highlightPosition), highlightPosition - 1 == position ? true : false, sourceType);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout and holder type; bindComment's cast depends on that.
        return new CommentViewHolder(getItemView(R.layout.wdb_im_item_message, parent));
    }

    /**
     * Only rows bound after this call see the new value; rows already on screen keep their state
     * until they are rebound, since nothing is notified here.
     */
    public void setHighlightPosition(int position) {
        highlightPosition = position;
    }

    /**
     * Looks its child views up once per inflated row, so rebinding a recycled row does not search
     * the view tree again.
     */
    static class CommentViewHolder extends BaseViewHolder {

        //name view
        TextView tvName;

        //content view
        TextView tvContent;

        //preview text view
        TextView tvText;

        //time view
        TextView tvTime;

        //user head view
        WdImageView ivHead;

        //item preview view
        WdImageView ivText;

        //shopkeeper logo
        WdImageView iv_logo;

        //item preview image view
        WdImageView img_content;

        /**
         * Made visible only on the highlighted row and set to GONE on every other bind, so a
         * recycled row never keeps the marker.
         */
        View historyHeadView;

        int position;


        CommentViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvContent = view.findViewById(R.id.tv_content);
            tvText = view.findViewById(R.id.tv_intro);
            tvTime = view.findViewById(R.id.tv_date);
            ivHead = view.findViewById(R.id.iv_head);
            ivText = view.findViewById(R.id.iv_intro);
            iv_logo = view.findViewById(R.id.iv_logo);
            img_content = view.findViewById(R.id.img_content);
            historyHeadView = view.findViewById(R.id.history_head);
        }

        /**
         * A null info returns before any view is changed, so a recycled row then still shows the
         * previous item. Listeners capture this info and are replaced on every bind, so taps
         * always act on the item bound last.
         */
        void bind(BaseViewHolder holder, final AbsMsgResponse.CommentInfo info, boolean highlight, boolean pre, String sourceType) {
            if (null == info) {
                return;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.commitClickEvent("group_notice_feed");
                    // isAbnormalStatus treats status 2 or 3 as abnormal. Such an entry only shows
                    // a toast when it also has no redirectUrl; an abnormal entry that still has a
                    // URL is opened like any other.
                    if (isAbnormalStatus(info.status) && TextUtils.isEmpty(info.redirectUrl)) {
                        ToastUtils.show(v.getContext(), "该内容已删除");
                        return;
                    }

                    // Navigation runs before the click event is sent. Any exception from a bad URL
                    // is caught inside openRedirectUrl, so the event below is still logged.
                    openRedirectUrl(v.getContext(), info.redirectUrl);
                    Map<String, String> map = new HashMap<String, String>(2);
                    map.put("type", String.valueOf(info.msgType));
                    map.put("url", info.redirectUrl);
                    WDUT.commitClickEvent("msg_comment_detail", map);

                }
            });
            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without sender info there is no user id to open, so the tap does nothing and
                    // nothing is logged.
                    if (info.senderInfo == null) {
                        return;
                    }
                    Map<String, String> map = new HashMap<String, String>(2);
                    map.put("type", String.valueOf(info.msgType));
                    map.put("userId", "" + info.senderInfo.userId);
                    WDUT.commitClickEvent("msg_icon", map);

                    WDBRoute.personalProfile(v.getContext(), info.senderInfo.userId, "");
                }
            });
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.senderInfo == null) {
                        return;
                    }
                    Map<String, String> map = new HashMap<String, String>(2);
                    map.put("type", String.valueOf(info.msgType));
                    map.put("userId", "" + info.senderInfo.userId);
                    WDUT.commitClickEvent("msg_icon", map);

                    // Name taps repeat the avatar handler exactly: the same msg_icon event with
                    // the sender id, then the same profile screen.
                    WDBRoute.personalProfile(v.getContext(), info.senderInfo.userId, "");

                }
            });
            // Both branches are needed because a recycled row may arrive with the marker already
            // visible.
            if (highlight) {
                historyHeadView.setVisibility(View.VISIBLE);
            } else {
                historyHeadView.setVisibility(View.GONE);
            }

            //buytip shows the title instead of the sender's name
            if ("buytip".equals(sourceType)) {
                tvName.setText(info.title);
            } else {
                // An empty string is set rather than skipping the call, so a recycled row does not
                // keep the previous sender's name.
                if (info.senderInfo != null && !TextUtils.isEmpty(info.senderInfo.userNickName)) {
                    tvName.setText(info.senderInfo.userNickName);
                } else {
                    tvName.setText("");
                }
            }

            //set shop keeper logo
            if (info.senderInfo != null && !TextUtils.isEmpty(info.senderInfo.shopkeeperLogo)) {
                iv_logo.setVisibility(View.VISIBLE);
                // The tag holds the URL last loaded into this view. An equal URL skips building a
                // controller, so scrolling back does not reload the logo. A null tag never equals
                // a non-empty URL, so the first bind always loads.
                String logoUrl = (String) iv_logo.getTag();
                if (!info.senderInfo.shopkeeperLogo.equals(logoUrl)) {
                    iv_logo.setTag(info.senderInfo.shopkeeperLogo);
                    // Both the intermediate and the final image reset the aspect ratio, so the
                    // logo is resized as soon as any version of it arrives.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(info.senderInfo.shopkeeperLogo)
                            .setControllerListener(new BaseControllerListener() {
                                @Override
                                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                    setFinalImage(id, (ImageInfo) imageInfo, animatable);
                                }

                                @Override
                                public void onIntermediateImageSet(String id, Object imageInfo) {
                                    setIntermediateImage(id, (ImageInfo) imageInfo);

                                }

                                public void setIntermediateImage(String id, ImageInfo imageInfo) {
                                    applyImageAspectRatio(imageInfo, CommentViewHolder.this.iv_logo);
                                }

                                public void setFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                                    applyImageAspectRatio(imageInfo, CommentViewHolder.this.iv_logo);
                                }
                            }).build();
                    iv_logo.setController(controller);
                }
            } else {
                // Hiding leaves the tag as it was. If the same logo URL comes back later, the view
                // keeps its earlier controller instead of rebuilding it.
                iv_logo.setVisibility(View.GONE);
            }

            //set content text and content background color
            if (isAbnormalStatus(info.status)) {
                // Abnormal rows show abnormalContent on the shaded background and hide the action
                // icon, whatever actionLogo holds.
                tvContent.setText(info.abnormalContent);
                tvContent.setBackgroundColor(tvContent.getResources().getColor(R.color.wdb_im_background));
                img_content.setVisibility(View.GONE);
            } else {
                // Color 0 clears any shaded background a recycled abnormal row may have left.
                tvContent.setBackgroundColor(0);
                SpannableString message;
                if (EmoticonDisplayUtil.Companion.hasEmojiContent(AppUtil.getAppContext(), info.content)) {
                    // Content containing emoticons is converted by EmoticonDisplayUtil, which
                    // receives the view's current text size in pixels; other text is wrapped
                    // unchanged.
                    message = EmoticonDisplayUtil.Companion.getEmoticonContent(AppUtil.getAppContext(), info.content, 0, (int) tvContent.getTextSize());
                } else {
                    message = new SpannableString(info.content);
                }
                tvContent.setText(message);

                //set iconType
                boolean hasIcon = !TextUtils.isEmpty(info.actionLogo);
                img_content.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
                LogUtil.getLogger().w("hasIcon:" + hasIcon);

                // Uses the same tag cache as the shopkeeper logo: the controller is rebuilt only
                // when actionLogo differs from the URL last loaded into img_content.
                if (hasIcon) {
                    String tag = (String) img_content.getTag();
                    if (!info.actionLogo.equals(tag)) {
                        img_content.setTag(info.actionLogo);
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(info.actionLogo)
                                .setControllerListener(new BaseControllerListener() {
                                    @Override
                                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                        setFinalImage(id, (ImageInfo) imageInfo, animatable);
                                    }

                                    @Override
                                    public void onIntermediateImageSet(String id, Object imageInfo) {
                                        setIntermediateImage(id, (ImageInfo) imageInfo);

                                    }

                                    public void setIntermediateImage(String id, ImageInfo imageInfo) {
                                        applyImageAspectRatio(imageInfo, CommentViewHolder.this.img_content);
                                    }

                                    public void setFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                                        applyImageAspectRatio(imageInfo, CommentViewHolder.this.img_content);
                                    }
                                }).build();
                        img_content.setController(controller);
                    }
                }
            }

            //set user header image
            if (info.senderInfo != null && !TextUtils.isEmpty(info.senderInfo.userHeadUrl)) {
                // A missing sender or an empty head URL falls back to the bundled default avatar,
                // so a recycled row never shows another user's face.
                ivHead.load(info.senderInfo.userHeadUrl);
            } else {
                ivHead.load(R.drawable.wdb_im_default_user_avatar);
            }

            //set preview image
            boolean hasImage = !TextUtils.isEmpty(info.image);
            // Shows the preview image when present; otherwise replaceText. When both are empty,
            // both preview views end up GONE.
            if (hasImage) {
                ivText.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
                ivText.load(info.image);
            } else {
                ivText.setVisibility(View.GONE);
                tvText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.replaceText)) {
                    tvText.setText(info.replaceText);
                } else {
                    tvText.setVisibility(View.GONE);
                }
            }

            //set detail date time
            StringBuilder stringBuilder = new StringBuilder();
            // The relative time is computed against the current clock at bind time, so the text
            // only changes when the row is rebound. formatSource appends nothing for an empty
            // source.
            stringBuilder.append(CommonUtils2.formatRelativeTime(info.receiveTime, System.currentTimeMillis()));
            stringBuilder.append(formatSource(info.source));
            tvTime.setText(stringBuilder);
        }

        /**
         * Matches on the URL path only. The three known web pages are mapped to native screens
         * using one query parameter each; the group page also passes the login token from
         * AuthorityManager. Any other URL goes to Nav unchanged. A null or unparsable URL throws
         * inside the try and is only logged.
         */
        private void openRedirectUrl(Context context, String redirectUrl) {
            try {
                URI uri = URI.create(redirectUrl);
                String path = uri.getPath();
                HashMap<String, String> queryMap = UriUtil.getQueryMap(redirectUrl);
                if ("/m/qualator-buyer/category-shop/index.html".equals(path)) {
                    WDBRoute.syveVan(context, queryMap.get("groupId"), "", AuthorityManager.getFenvolinToken(context));
                } else if ("/m/qualator/customer-say-comment.html".equals(path)) {
                    Nav.from(context).toUri("weidianbuyer://wdb/repur_say_detail?sayingId=" + queryMap.get("sayingId"));
                } else if ("/m/qualator/buyer-experience-detail.html".equals(path)) {
                    Nav.from(context).toUri("weidianbuyer://wdb/buyer_tips?id=" + queryMap.get("id"));
                } else {
                    Nav.from(context).toUri(redirectUrl);
                }

            } catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
            }
        }

        private void setPrefixIcon(int logoResId, String content) {
            SpannableString ss = new SpannableString(content);
            Drawable drawable = Globals.getApplication().getResources().getDrawable(logoResId);
            int size = AppUtil.DensityUtil.dip2px(Globals.getApplication(), 14f);
            drawable.setBounds(0, 0, (int) ((float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() * size), size);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(ss);
        }

        /**
         * Returns either an empty string or the source after a comma separator; e.g. source "X"
         * yields ", 来自 X", appended directly to the relative time.
         */
        private String formatSource(String source) {
            if (TextUtils.isEmpty(source)) {
                return "";
            }
            return ", 来自 " + source;
        }

        private boolean isAbnormalStatus(int status) {
            return status == 2 || status == 3;
        }
    }
}

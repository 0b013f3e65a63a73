/*
 * Shows an official-account chat message as a list item with an optional picture, HTML text
 * followed by link spans, and a timestamp. createView inflates the layout once, puts an image view
 * from the loader into the picture frame, and stores the child views in a ViewHolder as the row's
 * tag. bindView reads that tag back and fills the views from the message body. Taps on the text go
 * through the shared ClickMovementMethod, which runs the span under the finger or clicks the text
 * view's parent when no span is hit. Taps on the container open the bean's url.
 */
package com.fenvolin.lib.im.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.body.OfficialPicTextMsgBody;
import com.fenvolin.lib.im.image.ImageLoader;
import com.fenvolin.lib.im.image.ImageRequest;
import com.fenvolin.lib.im.util.IMBusBean;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.TimeUtils;
import com.fenvolin.lib.im.util.others.DensityUtils;
import com.fenvolin.lib.im.util.others.DisplayUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

/**
 * 公众号系统消息item模版, 展示图片和文字
 */
public class OfficialPicTextItemViewProxy extends BaseItemViewProxy {

    /**
     * Tag key under which the picture view keeps the url it last requested, so binding the same
     * url again skips a reload.
     */
    private static final int imageTagKey = R.string.image_view_key;

    private Logger logger = LoggerFactory.getDefaultLogger();

    /**
     * Subtracted, in pixels, from the screen width in applyPicSize to get the picture width.
     */
    private static int sideMarginDp = 56; // item首尾两端的总共边距

    public OfficialPicTextItemViewProxy(ChatItemView proxyedView) {
        super(proxyedView);
    }

    @Override
    public View createView(Context context, IMMessage item, ViewGroup parent, int type) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.lib_im_official_pic_text_item, null);
        ViewHolder holder = new ViewHolder();
        holder.timestamp = (TextView) convertView.findViewById(R.id.im_id_timestamp);
        holder.text = (TextView) convertView.findViewById(R.id.im_id_official_text);
        holder.picFrame = (FrameLayout) convertView.findViewById(R.id.im_id_official_pic);
        holder.container = (LinearLayout) convertView.findViewById(R.id.im_id_official_pic_container);
        // After addView the picture's layout params are FrameLayout.LayoutParams, and applyPicSize
        // relies on that when it casts them.
        holder.picView = ImageLoader.getInstance().createImageView(context);
        holder.picView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.picFrame.addView(holder.picView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(Context context, IMMessage item, View view, int type) {
        // The cast holds only for views built by createView, which set this tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        bindMessage(context, item, holder);
    }

    private void bindMessage(final Context context, IMMessage item, ViewHolder holder) {
        OfficialPicTextMsgBody body = (OfficialPicTextMsgBody) item.mMsgBody;
        final IMBusBean.OfficialBean bean = body.getOfficialMessageBean();
        // With no bean, the picture, text and click handler are all reset, so a reused row does
        // not keep the previous message's content.
        if (bean == null) {
            holder.picFrame.setVisibility(View.GONE);
            holder.text.setText("");
            holder.timestamp.setText(TimeUtils.format(context, item.mMsgTime));
            holder.container.setOnClickListener(null);
            return;
        }

        // 加载图片
        String url = getFirstPicUrl(bean.picUrls);
        if (!TextUtils.isEmpty(url)) {
            holder.picFrame.setVisibility(View.VISIBLE);
            // The size is applied before the request is built so that width and height carry real
            // pixels. For example, on a 1080 px screen at density 3, 56dp is 168 px, which gives a
            // width of 912 and a height of 620.
            applyPicSize(context, holder);
            ImageRequest request = new ImageRequest();
            request.url = url;
            request.placeholderResId = R.drawable.im_picwall_gray;
            request.width = holder.picView.getLayoutParams().width;
            request.height = holder.picView.getLayoutParams().height;
            // Identity processor that passes the bitmap through unchanged.
            request.bitmapProcessor = new ImageRequest.BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {
                    return bitmap;
                }
            };
            // Hiding the frame does not clear the tag, so the same url shown again later is not
            // reloaded.
            if (request.url != null && !request.url.equals(holder.picView.getTag(imageTagKey))) {
                holder.picView.setTag(imageTagKey, request.url);
                ImageLoader.getInstance().loadImage(holder.picView, request, null);
            }
        } else {
            holder.picFrame.setVisibility(View.GONE);
        }

        bindText(holder.text, context, bean.content, bean);

        holder.timestamp.setText(TimeUtils.format(context, item.mMsgTime));
        // The listener holds on to this bean, and an empty bean url makes a tap do nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(bean.url)) {
                    IMUtils.processUrlInMsg(context, bean.url);
                }
            }
        });
    }


    private void bindText(TextView textView, final Context context, String textContent, IMBusBean.OfficialBean bean) {
        // The text is cleared first because setHtmlText and the link loop only append; without
        // this, each rebind would add to the old text.
        textView.setText("");
        // The long press is consumed so it does nothing.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 长按不要复制
                return true;
            }
        });
        // Links are appended only when both lists are non-empty and of equal size, because index i
        // pairs links[i] with linkTexts[i]. Otherwise only the HTML body is shown.
        if (bean.links != null && bean.links.size() > 0 && bean.linkTexts != null && bean.linkTexts.size() > 0
                && bean.links.size() == bean.linkTexts.size()) {
            logger.d("official pic beging to set text span ");
            //如果元素至少有一个
            setHtmlText(textView, textContent);
            for (int i = 0; i < bean.links.size(); i++) {
                String link = bean.links.get(i);
                String text = bean.linkTexts.get(i);
                if (!TextUtils.isEmpty(text)) {
                    // The leading space separates the link from the text before it, and the span
                    // starts at index 1 so the space is not clickable. For example, "More" becomes
                    // " More" with the span at [1,5).
                    String spanText = " " + text;
                    SpannableString sp = new SpannableString(spanText);
                    // The display text goes in as the URLSpan url and the real target as link.
                    // Entries with empty text are skipped entirely.
                    sp.setSpan(new UrlClickSpan(context, text, link), 1, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.append(sp);
                }
            }
        } else {
            setHtmlText(textView, textContent);
        }
    }

    private void setHtmlText(TextView textView, String textContent) {
        // The same shared instance is set on every bind.
        textView.setMovementMethod(ClickMovementMethod.getInstance());
        // Anchors in the HTML become URLSpans, which ClickMovementMethod dispatches by their url.
        textView.append(new SpannableString(Html.fromHtml(textContent)));
    }

    private void applyPicSize(Context context, ViewHolder holder) {
        // The screen width minus the side margin converted to pixels.
        final int imgWidth = DisplayUtils.getScreenWidth(context) - (int) DensityUtils.dpToPx(context, sideMarginDp);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.picView.getLayoutParams();

        lp.width = imgWidth;
        // The height is 0.68 of the width and is truncated to whole pixels.
        lp.height = (int) (lp.width * 0.68f);
        holder.picView.setLayoutParams(lp);
    }

    /**
     * Returns null for a null or empty list; only the first url is ever shown.
     */
    private String getFirstPicUrl(List<String> urls) {
        if (urls == null || urls.size() <= 0) {
            return null;
        }

        return urls.get(0);
    }

    /**
     * 返回一个ViewHolder对象来缓存单个View里面的所有控件引用
     */
    private static class ViewHolder {
        public ImageView picView;
        public TextView timestamp;
        public TextView text;
        public FrameLayout picFrame;
        public LinearLayout container;
    }

    /**
     * A single instance is created on the first getInstance call and shared by every text view
     * bound here.
     */
    public static class ClickMovementMethod extends LinkMovementMethod {

        private static ClickMovementMethod instance;

        public static MovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only down and up are handled here. Other actions, such as move, go straight to
            // Touch.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The touch point is moved into layout coordinates by removing the padding and
                // adding the scroll offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only the first span at the touched character is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // On up, a UrlClickSpan runs its own onClick. Any other URLSpan whose url
                        // starts with "http" is opened through IMUtils, and every other span gets
                        // its own onClick.
                        if (link[0] instanceof URLSpan) {
                            if (link[0] instanceof UrlClickSpan) {
                                link[0].onClick(widget);
                            } else {
                                final String url = ((URLSpan) link[0]).getURL();
                                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                    IMUtils.processUrlInMsg(widget.getContext(), url);
                                } else {
                                    link[0].onClick(widget);
                                }
                            }
                        } else {
                            link[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On down, the span's range is selected so it shows as pressed.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    // Returning true here keeps Touch from also handling the event.
                    return true;
                } else {
                    // On a miss, the selection is cleared, and on up the text view's parent gets
                    // the click.
                    Selection.removeSelection(buffer);
                    if (action == MotionEvent.ACTION_UP) {
                        View parent = (View) widget.getParent();
                        parent.performClick();
                    }
                }
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * The URLSpan's url holds the display text, while the target that is opened comes from link.
     */
    public static class UrlClickSpan extends URLSpan {

        public Context context;
        public String url;
        public String link;

        public UrlClickSpan(Context context, String url, String link) {
            super(url);
            this.context = context;
            this.url = url;
            this.link = link;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn in the library's link colour without an underline.
            ds.setColor(context.getResources().getColor(R.color.im_link_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // A span with an empty link ignores the click.
            if (!TextUtils.isEmpty(link)) {
                IMUtils.processUrlInMsg(context, link);
            }
        }
    }

}

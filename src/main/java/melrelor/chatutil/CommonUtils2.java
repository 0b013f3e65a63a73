/*
 * Static helpers for a chat screen: they open a share dialog or an invite share panel, turn pairs
 * of millisecond timestamps into short Chinese time labels, and work out an image's width, height
 * and aspect ratio. The two time formatters are independent: formatRelativeTime compares a time
 * with the current moment, while formatChatTime compares a message with the one before it.
 * getImageSize falls back to parseAspectRatio when a network URL carries no size in its path, so
 * both depend on the same underscore-separated naming of image file names. No state is kept
 * between calls.
 */
package melrelor.chatutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils2 {

    /**
     * 显示分享弹窗，isAdDialog 为 true 时追加第四个分享项
     */
    public static void showShareDialog(Context activity, ShareDialog.OnShareListener onShareListener, boolean isAdDialog) {
        // Slots 0 to 2 take share items 1, 2 and 3; slot 3 is filled with item 6 only when
        // isAdDialog is true, otherwise it stays null.
        ShareDialog.ShareItem[] shareItems = new ShareDialog.ShareItem[4];
        shareItems[0] = ShareDialog.getShareItem(1);
        shareItems[1] = ShareDialog.getShareItem(2);
        shareItems[2] = ShareDialog.getShareItem(3);
        if (isAdDialog) {
            shareItems[3] = ShareDialog.getShareItem(6);
        }
        new ShareDialog(activity, shareItems, onShareListener).show();

    }


    public static String formatRelativeTime(long time, long now) {
        // interval is in milliseconds; a time later than now gives a negative value and so lands
        // in the first branch.
        long interval = now - time;
        try {
            StringBuilder time_builder = new StringBuilder();
            if (interval < 60000L) {
                time_builder.append("刚刚");
                return time_builder.toString();
            }
            // day, hour and min split interval into whole days plus leftover hours and minutes;
            // for 90 minutes (5,400,000 ms) that is 0, 1 and 30.
            long day = interval / 86400000L;
            long hour = interval / 3600000L - day * 24L;
            long min = interval / 60000L - day * 24L * 60L - hour * 60L;
            Calendar oldCal = Calendar.getInstance();
            Calendar newCal = Calendar.getInstance();
            oldCal.setTime(new Date(time));
            newCal.setTime(new Date(now));
            //获取两个时间的月份差，计算应该显示的时间格式
            int month = newCal.get(Calendar.MONTH) - oldCal.get(Calendar.MONTH);
            int year = newCal.get(Calendar.YEAR) - oldCal.get(Calendar.YEAR);
            // m is the absolute month difference; when year is 0 it is at most 11, so the m < 12
            // test below always holds there.
            int m = Math.abs(month + year * 12);

            //不在同一年的消息, 显示: yyyy-MM-dd
            if (year >= 1) {
                SimpleDateFormat showDate = new SimpleDateFormat("yyyy-MM-dd");
                time_builder.append(showDate.format(oldCal.getTime()));
                return time_builder.toString();
            }
            //同一年内两天及以上的消息, 显示: MM-dd
            if (m < 12 && day >= 2 && year == 0) {
                SimpleDateFormat showDateWithoutYear = new SimpleDateFormat("MM-dd");
                time_builder.append(showDateWithoutYear.format(oldCal.getTime()));
                return time_builder.toString();
            }
            //一到两天前的消息，显示：昨天HH:mm
            if (interval < 172800000L && interval >= 86400000L) {
                SimpleDateFormat showdate = new SimpleDateFormat("HH:mm");
                time_builder.append("昨天").append(showdate.format(oldCal.getTime()));
                return time_builder.toString();
            }
            //一小时到一天内的消息，显示：X小时之前
            if (interval < 86400000L && interval >= 3600000L) {
                // hour here is the whole number of hours, so 5,400,000 ms gives "1小时之前"; the
                // leftover minutes are dropped.
                time_builder.append(hour).append("小时之前");
                return time_builder.toString();
            }
            //一小时之内的消息，显示：X分钟之前
            if (interval < 3600000L) {
                time_builder.append(min).append("分钟之前");
                return time_builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an interval of at least a minute, the branches above cover every day count, so the
        // empty string is reached only when formatting throws.
        return "";
    }


    public static String formatChatTime(long afterTime, long preTime) {
        try {
            StringBuilder time_builder = new StringBuilder();
            //消息时间 - 上一条消息时间（秒）
            long interval = (afterTime - preTime) / 1000;
            if (interval <= 0) {
                time_builder.append("刚刚");
                return time_builder.toString();
            }

            //一分钟之内只显示刚刚
            if (interval >= 1 && interval < 60) {
                time_builder.append("刚刚");
                return time_builder.toString();
            }

            long minutes = interval / 60;
            if (minutes >= 1 && minutes < 60) {
                time_builder.append(minutes).append("分钟前");
                return time_builder.toString();
            }
            long hours = minutes / 60;
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(afterTime));
            // hour is afterTime's hour of day; hour > hours means counting back the elapsed hours
            // stays on afterTime's calendar day, e.g. afterTime 15:30 and preTime 12:00 give hours
            // 3 and hour 15, so "3小时前".
            long hour = cal.get(Calendar.HOUR_OF_DAY);
            if (hours >= 1 && hours < 24 && hour > hours) {
                time_builder.append(hours).append("小时前");
                return time_builder.toString();
            }

            long days = hours / 24;
            Calendar newCal = Calendar.getInstance();
            newCal.setTime(new Date(preTime));
            // Yesterday case, shown with preTime's clock: either under a day has passed but the
            // count crosses midnight (afterTime 02:00, preTime 22:00 the day before gives hours 4
            // and hour 2), or one whole day plus a remainder that still fits in afterTime's day
            // (30 hours at afterTime 10:00, remainder 6).
            if (days == 1 && hour > hours % 24
                    || hour < hours && days == 0) {
                long minute = newCal.get(Calendar.MINUTE);
                String mStr;
                // Only the minute is zero-padded; the hour is appended as a plain int, so 9:05
                // reads "昨天 9:05".
                if (minute == 0) {
                    mStr = "00";
                } else if (minute > 0 && minute < 10) {
                    mStr = "0" + minute;
                } else {
                    mStr = String.valueOf(minute);
                }
                time_builder.append("昨天 ").append(newCal.get(Calendar.HOUR_OF_DAY))
                        .append(":").append(mStr);
                return time_builder.toString();
            }


            // Every other case shows preTime's date as MM-dd; Calendar.MONTH is 0-based, hence the
            // +1.
            DecimalFormat monthFormat = new DecimalFormat("00");
            DecimalFormat dayFormat = new DecimalFormat("00");
            time_builder.append(monthFormat.format(newCal.get(Calendar.MONTH) + 1)).append("-")
                    .append(dayFormat.format(newCal.get(Calendar.DAY_OF_MONTH)));

            return time_builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void shareInvite(String url) {
        // Builds a share request with one link panel (panelType 1) pointing at url, with the
        // logged-in user's head image as its picture; only a completed share records the
        // "message_new_invite" click event, cancel and error do nothing.
        ShareDO shareDO = new ShareDO();
        ShareLinkPanelBean panelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        linkPanel.content = "这是一封邀请函,快来加入我的微店朋友圈吧!";
        linkPanel.url = url + "";
        linkPanel.title = "我们做朋友吧";
        linkPanel.scene = "1_2_5";
        linkPanel.imageUrl = WdLogin.getInstance().getUserInfo().info.headImgUrl;
        panelBean.content = linkPanel;
        panelBean.panelType = 1;
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(panelBean);
        shareDO.panelList = jsonArray;

        WDBShareManager.getInstance()
                .jumpToSharePanel(AppUtil.getAppContext(), shareDO, new WDBShareManager.ShareResultListener() {
                    @Override
                    public void onShareComplete(int channelId, Map<String, Object> extras) {
                        WDUT.commitClickEvent("message_new_invite", new HashMap());
                    }

                    @Override
                    public void onShareCancel(int channelId, Map<String, Object> extras) {
                    }

                    @Override
                    public void onShareError(int channelId, Map<String, Object> extras, String s) {
                    }
                });
    }

    /**
     * For an empty url the size keeps ImageSize2's defaults; URLs starting with "http" are read
     * from the URL text, anything else is treated as a local file path and decoded.
     */
    public static ImageSize2 getImageSize(String url){

        ImageSize2 size = new ImageSize2();
        if (TextUtils.isEmpty(url)){
            return size;
        }else{
            if (url.startsWith("http")){
                // 网络图片就解析 url
                WdImageUrl wdImageUrl = WdImageUrl.from(url);
                int width = wdImageUrl.getWidthInPath();
                int height = wdImageUrl.getHeightInPath();
                // 如果 url 没有指定高度宽度信息，就从文件名中解析宽高
                float ratio = width == 0 || height == 0 ? parseAspectRatio(url) : 1.0f * width / height;
                size.width = width;
                size.height = height;
                size.ratio = ratio;
            }else{
                // 本地图片只解码边界获取宽高
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile read only the image header and fill outWidth
                // and outHeight without allocating pixels; an undecodable file leaves both at -1,
                // which gives a ratio of 1.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(url, options);
                size.width = options.outWidth;
                size.height = options.outHeight;
                size.ratio = size.width*1.0f/size.height;
                // With bounds-only decoding the returned bitmap is normally null, so this guard
                // usually skips.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return size;
    }
    public static float parseAspectRatio(String url) {
        if (TextUtils.isEmpty(url))
            return 1f;
        //如：https://img.example/169036562-e8c9-748_1080_1620.jpg?w=750&h=1125&cp=1
        String[] split = url.split("_");
        float width = 0f, height = 0f;
        if (split != null && split.length > 2) {
            int index = -1;
            // The piece count picks where the width sits: 3 or 4 pieces use the second and third,
            // 5 pieces use the fourth and fifth; any other count, including fewer than 3, returns
            // 1.
            if (split.length == 3 || split.length == 5) {
                index = split.length - 2;
            } else if (split.length == 4) {
                index = split.length - 3;
            }
            if (index == -1) {
                return 1f;
            }
            // A non-numeric piece throws NumberFormatException and returns 1; a height of 0 is
            // float division, so it yields Infinity or NaN rather than an exception.
            try {
                width = Integer.parseInt(split[index]);
                height = Integer.valueOf(split[index + 1].split("\\.")[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return 1f;
            }
            return width * 1f / height;
        }
        return 1f;
    }


}

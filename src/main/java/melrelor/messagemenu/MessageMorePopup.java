/*
 * Shows the message list's more menu as a dropdown under the given anchor view. Each menu item
 * reports its own view id to the listener and then closes the popup. The third item is shown only
 * when BPluginDebugUtil.isDebug() is true. The popup's lifetime is tied to the activity passed in,
 * whose window attributes are written when the menu opens and when it closes.
 */
package melrelor.messagemenu;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.im.R;

/**
 * 消息列表页更多菜单弹窗
 */
public class MessageMorePopup {


    public interface MenuClickListener {

        /**
         * 菜单点击监听回调
         *
         * @param id 被点击菜单项的id
         */
        void onClick(int id);
    }

    /**
     * Builds and shows a new popup on each call, with no state kept between calls; the listener
     * may be null.
     */
    public static void showMenu(Activity activity, View tabLayout, final MenuClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wdb_im_layout_message_more, null);
        // The last argument makes the popup focusable, so it takes touch and back-key input while
        // it is open.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that, with outside touch enabled, taps outside the popup
        // dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        // The alpha is set to 1 both here and on dismiss, so the activity window is never dimmed.
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
        //设置popMenu dismiss监听，还原透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        final View addFriendTV = view.findViewById(R.id.tv_add_friend);
        final View friendListTV = view.findViewById(R.id.tv_friend_list);
        final View goTalkTV = view.findViewById(R.id.goTalkTV);
        // The id passed to the listener is the view's resource id, which lets one callback tell
        // the three items apart.
        addFriendTV.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(addFriendTV.getId());
                    }
                    popupWindow.dismiss();
                }
        );
        friendListTV.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(friendListTV.getId());
                    }
                    popupWindow.dismiss();
                }
        );
        goTalkTV.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(goTalkTV.getId());
                    }
                    popupWindow.dismiss();
                }
        );
        goTalkTV.setVisibility(BPluginDebugUtil.isDebug() ? View.VISIBLE : View.GONE);
        // Shows the popup anchored just below tabLayout, at its bottom-left corner.
        popupWindow.showAsDropDown(tabLayout);

    }


}

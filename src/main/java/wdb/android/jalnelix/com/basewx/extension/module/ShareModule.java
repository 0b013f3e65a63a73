/*
 * Opens a share flow from a Weex page. share reads four string fields from the script's map and
 * passes them to the process-wide WeexShareEvent installed through setWeexShareEvent. If none is
 * set, it passes them to a fresh ShareDialogListener, which shows a ShareDialog and routes the
 * user's choice. The listener keeps the share text and a weak context reference between showing
 * the dialog and the user's choice.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.content.Context;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.qualator.share.ShareJump;
import com.qualator.share.util.ShareUtil;
import com.qualator.share.view.ShareDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import wdb.android.jalnelix.com.basewx.util.WeexPageAliveUtil;

@Deprecated
public class ShareModule extends WXModule {

    /**
     * Replacement handler; share2 receives the instance's context plus the four strings, none of
     * them null.
     */
    public interface WeexShareEvent {
        void share2(Context context, String title, String content, String url, String cmd);
    }

    /**
     * Missing or non-string values become empty strings, e.g. {title: 5, url: "u"} shares title ""
     * and url "u". A null map does nothing.
     */
    @WXModuleAnno(runOnUIThread = true)
    public void share(HashMap map) {
        if (map != null) {
            Object objTitle = map.get("title");
            String title = objTitle instanceof String ? (String) objTitle : "";
            Object objContent = map.get("content");
            String content = objContent instanceof String ? (String) objContent : "";
            Object objUrl = map.get("url");
            String url = objUrl instanceof String ? (String) objUrl : "";
            Object objCmd = map.get("cmd");
            String cmd = objCmd instanceof String ? (String) objCmd : "";
            if (mEvent != null) {
                mEvent.share2(mWXSDKInstance.getContext(), title, content, url, cmd);
            } else {
                new ShareDialogListener().share2(mWXSDKInstance.getContext(), title, content, url, cmd);
            }
        }
    }

    /**
     * Static, so one handler serves every instance of this module until it is replaced; passing
     * null to the setter brings back the dialog.
     */
    private static WeexShareEvent mEvent;

    public static void setWeexShareEvent(WeexShareEvent event) {
        mEvent = event;
    }

    private static class ShareDialogListener implements ShareDialog.OnShareListener, WeexShareEvent {
        private WeakReference<Context> contextRef;
        private String title;
        private String content;
        private String url;
        private String cmd;

        @Override
        public void share2(Context context, String title, String content, String url, String cmd) {
            // If the page is no longer alive, nothing is stored and no dialog is shown.
            if (WeexPageAliveUtil.isAlive(context)) {
                this.contextRef = new WeakReference<>(context);
                this.title = title;
                this.content = content;
                this.url = url;
                this.cmd = cmd;
                // The dialog is given this listener, so onShare runs on this object with the
                // fields just stored. The numeric items are passed to ShareDialog as they stand.
                ShareDialog shareDialog = new ShareDialog(context, new ShareDialog.ShareItem[]{
                        ShareDialog.getShareItem(1),
                        ShareDialog.getShareItem(2),
                        ShareDialog.getShareItem(5),
                        ShareDialog.getShareItem(4),
                        ShareDialog.getShareItem(3),
                        ShareDialog.getShareItem(7),
                }, this);
                shareDialog.show();
            }
        }

        @Override
        public void onShare(int type) {
            // The context is re-read and re-checked because the page may have closed while the
            // dialog was open.
            Context context = contextRef.get();
            if (WeexPageAliveUtil.isAlive(context)) {
                switch (type) {
                    // Type 7 copies using cmd only, and types 6 and 8 are ignored. Every other
                    // type goes to ShareJump with all five values and the type.
                    case 7:
                        ShareUtil.shareToCopyUrl(context, cmd);
                        break;
                    case 6:
                    case 8:
                        break;
                    default:
                        ShareJump.share(context, title, content, url, cmd, type);
                        break;
                }
            }
        }
    }
}

/*
 * Passes an image map from script to a screen that can show a preview. It uses the instance's own
 * context if that implements WeexImagePrevEvent. Otherwise it uses the application's top activity,
 * when both the application and that activity support it. In any other case the call does nothing.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class ImagePreviewModule extends WXModule {

    @JSMethod(uiThread = true)
    public void setInfo(HashMap<String, String> param) {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WeexImagePrevEvent) {
            ((WeexImagePrevEvent) context).setImages(param);
        } else {
            Application app = Globals.getApplication();
            if (app instanceof KDApplication) {
                Activity activity = ((KDApplication) app).getTopicActivity();
                if ((activity != null) && activity instanceof WeexImagePrevEvent) {
                    ((WeexImagePrevEvent) activity).setImages(param);
                }
            }
        }
    }

    /**
     * Implemented by a screen that accepts the preview image map.
     */
    public interface WeexImagePrevEvent {
        void setImages(HashMap<String, String> images);
    }
}

/*
 * Bridge plugin that lets page script close the picture-recognition layer: it registers one action
 * name and, when called, makes the held IdentifyWebView clear its attached flag and notify its
 * listener.
 */
package melrelor.bridge;

import com.jalnelix.android.lib.media.create.identifypic.view.IdentifyWebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 关闭识别图片的弹层
 */
public class CloseRecognizePicturePlugin implements IPlugin {
    private IdentifyWebView webView;

    public CloseRecognizePicturePlugin(IdentifyWebView webView) {
        this.webView = webView;
    }

    /**
     * 注册业务方法名
     */
    @Override
    public List<String> identifiers() {
        return new ArrayList<String>() {{
            add("closeRecognizePicturePopLayer");
        }};
    }

    @Override
    public void handle(String s, JSONObject jsonObject, ICallback iCallback) {
        // The action name and JSON arguments are ignored. A null view yields onFail; otherwise the
        // flag is cleared before the listener is notified, and success is reported with a null
        // result.
        if (webView == null) {
            iCallback.onFail("the WebView is null");
            return;
        }
        webView.clearAttachedFlag();
        webView.notifyListener();
        iCallback.onSuccess(null);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}

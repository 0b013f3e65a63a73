/*
 * A Weex component that renders a rich-text config list into an AppCompatTextView. Unless a style
 * height was given, it measures the text itself and pushes the resulting height back to Weex.
 * setProperty records whether a CSS height is in use. Setting the config list builds spans through
 * RichTextGenerator, sets them as the text and triggers measure. measure lays out the host at the
 * layout width, stores the height in realHeight and sends updateStyle through the DOM module,
 * converting pixels to Weex viewport units.
 */
package wdb.android.vdian.com.basewx.extension.component.txt.component;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.dom.WXDomModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import wdb.android.vdian.com.basewx.extension.component.txt.RichTextGenerator;
import wdb.android.vdian.com.basewx.util.DisplayUtils;

public class RichWXText extends WXComponent<AppCompatTextView> {

    /**
     * Once true, measure defers wholly to the superclass, and config-list updates no longer reset
     * realHeight.
     */
    private boolean useCssHeight = false;
    /**
     * -1 means not yet measured. measure only recomputes and reports the height while it is -1,
     * and each config-list update resets it to -1.
     */
    private int realHeight = -1;
    private RichTextGenerator richTextGenerator = new RichTextGenerator();

    public RichWXText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    @Override
    protected AppCompatTextView initComponentHostView(@NonNull Context context) {
        return new AppCompatTextView(context);
    }

    @Override
    protected boolean setProperty(String key, Object param) {

        // A null key becomes empty so the switch does not throw. It matches no case and goes
        // straight to super.
        switch (key == null ? "" : key) {
            case "height":
                if (param != null) {
                    try {
                        if (Integer.parseInt((String) param) != -1) {
                            realHeight = Integer.parseInt(String.valueOf(param));
                        }
                        // Any parseable height, including -1, switches to CSS-height mode. Only a
                        // height other than -1 is also stored.
                        useCssHeight = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case "config-list":
            case "configList":
                if (!useCssHeight) {
                    // Clearing the height makes the measure call below recompute it for the new
                    // text.
                    realHeight = -1;
                }
                final AppCompatTextView view = getHostView();
                if (param instanceof JSONArray) {
                    final SpannableStringBuilder spannableStringBuilder = richTextGenerator.generate(this, (JSONArray) param);
                    Log.d("TAG", "setProperty: " + JSON.toJSONString(param));
                    view.setText(spannableStringBuilder);
                    if (getDomObject() != null) {
                        measure((int) getDomObject().getLayoutWidth(), (int) getDomObject().getLayoutHeight());
                    }
                }
                // Returns before super.setProperty, so the superclass never sees the config list.
                return true;
            case "lines":
                getHostView().setMaxLines((int) param);
                break;
            case "textOverflow":
                switch ((String) param) {
                    case "start":
                        getHostView().setEllipsize(TextUtils.TruncateAt.START);
                        break;
                    case "middle":
                        getHostView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        break;
                    case "end":
                        getHostView().setEllipsize(TextUtils.TruncateAt.END);
                        break;
                    case "marquee":
                        getHostView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        break;
                    case "end-small":
                        getHostView().setEllipsize(TextUtils.TruncateAt.END);
                        break;
                }
                break;
            case "lineHeight":
                float line = (float) param;
                // The value is extra space added to each line; a multiplier of 1 leaves the font's
                // own line height unchanged.
                getHostView().setLineSpacing(line, 1);
                break;
            case "letterSpacing":
                float space = (float) param;
                // setLetterSpacing exists only from API 21; on older devices the value is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getHostView().setLetterSpacing(space);
                }
                break;
            case "direction":
                if ("rtl".equals(param)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        getHostView().setTextDirection(View.TEXT_DIRECTION_RTL);
                    }
                }
        }
        return super.setProperty(key, param);
    }

    @Override
    protected MeasureOutput measure(int width, int height) {
        if (useCssHeight) {
            // 使用style的height
            return super.measure(width, height);
        }
        if (realHeight == -1 && getHostView() != null) {
            // A layout width of 0 means no width is known yet, so the full screen width is used
            // instead.
            int measureWidth = width == 0 ? DisplayUtils.getScreenWidth(getContext()) : width;
            // 没使用style的height，自己计算
            final View hostView = getHostView();
            // A height spec of 0 is UNSPECIFIED with size 0. At this exact width, the text view
            // takes as much height as its wrapped lines need.
            hostView.measure(View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY), 0);
            realHeight = hostView.getMeasuredHeight();
            Log.d("TAG", "measure: " + getHostView().getText());
            Log.d("TAG", "measure: " + realHeight);
            // 通知布局尺寸变更
            WXDomModule domModule = WXModuleManager.getDomModule(getInstanceId());
            JSONArray array = new JSONArray();
            array.add(0, getRef());
            JSONObject object = new JSONObject();
            // Converts pixels to viewport units with integer division. Example: 300 px of text on
            // a 1080 px screen with a 750 viewport gives 300 * 750 / 1080 = 208.
            object.put("height", realHeight * getInstance().getInstanceViewPortWidth() / DisplayUtils.getScreenWidth(getContext()));
            array.add(1, object);
            domModule.callDomMethod("updateStyle", array, 0);
        }
        return super.measure(width, height);
    }

}

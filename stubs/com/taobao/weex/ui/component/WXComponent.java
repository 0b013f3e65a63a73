// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a page node shown by a host view; page attributes go to its @WXComponentProp setters.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class WXComponent<T extends View> {

    /** The size a component gives when measured. */
    public static class MeasureOutput {
        public int width;
        public int height;
    }

    private final WXSDKInstance instance;
    private final WXDomObject domObject;
    private final WXVContainer parent;
    private final String instanceId;
    private final boolean lazy;
    private T host;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        this(instance, dom, parent, false);
    }

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        this(instance, dom, parent, instance == null ? null : instance.getInstanceId(), isLazy);
    }

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        this.instance = instance;
        this.domObject = dom;
        this.parent = parent;
        this.instanceId = instanceId;
        this.lazy = isLazy;
        if (instance != null) {
            instance.addComponent(this);
        }
        if (instanceId != null && dom != null) {
            WXModuleManager.getDomModule(instanceId).addDomObject(dom);
        }
    }

    protected abstract T initComponentHostView(Context context);

    public WXSDKInstance getInstance() {
        return instance;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public WXDomObject getDomObject() {
        return domObject;
    }

    public String getRef() {
        return domObject == null ? null : domObject.getRef();
    }

    public WXVContainer getParent() {
        return parent;
    }

    public boolean isLazy() {
        return lazy;
    }

    public Context getContext() {
        return instance == null ? null : instance.getContext();
    }

    /** The host view, made on first use. */
    public T getHostView() {
        if (host == null && getContext() != null) {
            host = initComponentHostView(getContext());
        }
        return host;
    }

    /** Hands the value to the @WXComponentProp setter named key; false when there is none. */
    protected boolean setProperty(String key, Object param) {
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(key) && m.getParameterTypes().length == 1) {
                try {
                    m.invoke(this, convert(param, m.getParameterTypes()[0]));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String s = value.toString();
        if (type == String.class) {
            return s;
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(s);
        }
        if (type == int.class || type == Integer.class) {
            return (int) Float.parseFloat(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        }
        return value;
    }

    protected MeasureOutput measure(int width, int height) {
        MeasureOutput out = new MeasureOutput();
        out.width = width;
        out.height = height;
        return out;
    }

    /** Takes the other component's attributes. */
    public void bindData(WXComponent component) {
        WXDomObject dom = component.getDomObject();
        if (dom == null) {
            return;
        }
        Map<String, Object> attrs = new HashMap<>(dom.getAttrs());
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            if (domObject != null && domObject != dom) {
                domObject.getAttrs().put(e.getKey(), e.getValue());
            }
            setProperty(e.getKey(), e.getValue());
        }
    }

    /** Fires the appear or disappear event when the page listens for it. */
    public void notifyAppearStateChange(String wxEventType, String direction) {
        if (domObject != null && domObject.getEvents().contains(wxEventType)) {
            Map<String, Object> params = new HashMap<>();
            params.put("direction", direction);
            WXSDKManager.getInstance().fireEvent(instanceId, getRef(), wxEventType, params, null);
        }
    }

    /** Sends an event of this component to the page. */
    public void fireEvent(String type) {
        WXSDKManager.getInstance().fireEvent(instanceId, getRef(), type, new HashMap<String, Object>());
    }

    /** Sends an event of this component, with its parameters, to the page. */
    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(instanceId, getRef(), type, params);
    }

    /** The page listens for this event of the component. */
    public void addEvent(String type) {
        if (domObject != null && type != null) {
            domObject.getEvents().add(type);
        }
    }

    public boolean containsEvent(String type) {
        return domObject != null && domObject.getEvents().contains(type);
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    /** Takes the host view off the screen. */
    public void destroy() {
        if (host != null && host.getParent() instanceof ViewGroup) {
            ((ViewGroup) host.getParent()).removeView(host);
        }
    }
}

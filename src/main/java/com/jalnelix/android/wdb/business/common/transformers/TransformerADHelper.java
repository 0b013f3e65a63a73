package com.jalnelix.android.wdb.business.common.transformers;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.transformers.thor.PoseidonService;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorRequest;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerResp;
import com.jalnelix.android.wdb.business.common.transformers.view.TransformerADView;
import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills the app's ad spaces (TransformerADView). Each view names its space code; the helper loads
 * the space's contents from the exhibit service, shows the first item in date ("common": an image
 * with a link, "h5": a web page) and asks the view to remove itself when the space has nothing.
 * Coming back to the front (initData) reloads every space seen so far.
 */
public class TransformerADHelper {
    public static final String SOURCE_COMMON = "common";
    public static final String SOURCE_H5 = "h5";

    private static final TransformerADHelper INSTANCE = new TransformerADHelper();

    /** Space codes seen so far, in the order their views registered. */
    private final Set<String> spaceCodes = new LinkedHashSet<>();
    /** Last loaded contents of each space, with the server time of the answer. */
    private final Map<String, TransformerResp.Data1> spaces = new HashMap<>();
    private final Map<String, Long> serverTimes = new HashMap<>();
    private final List<WeakReference<TransformerADView>> views = new ArrayList<>();

    public static TransformerADHelper getInstance() {
        return INSTANCE;
    }

    /** Loads the spaces known so far; the application itself is not kept. */
    public void init(Application application) {
        initData();
    }

    /** Reloads the contents of every known space and shows them in the living views. */
    public void initData() {
        for (String code : new ArrayList<>(spaceCodes)) {
            load(code);
        }
    }

    /** Shows the space of adView when its contents are known, and loads them again. */
    public void registerADView(Activity activity, TransformerADView adView) {
        if (adView == null || TextUtils.isEmpty(adView.getCodeName())) {
            return;
        }
        String code = adView.getCodeName();
        views.add(new WeakReference<>(adView));
        spaceCodes.add(code);
        if (spaces.containsKey(code)) {
            // Shown after the current pass: a view may be registered while its list lays out, where a removal throws.
            final TransformerResp.Data1 space = spaces.get(code);
            final Long now = serverTimes.get(code);
            adView.post(() -> render(adView, space, now));
        }
        load(code);
    }

    private void load(final String code) {
        TransformerBehaviorRequest request = TransformerBehaviorRequest.create(code, null, code);
        ThorManager.getInstance().getService(PoseidonService.class).getTransformersInfo(request, new ThorCallback<TransformerResp>() {
            @Override
            public void onSuccess(ThorStatus status, TransformerResp resp) {
                TransformerResp.Data1 space = null;
                if (resp != null && resp.dataList != null) {
                    for (TransformerResp.Data1 data1 : resp.dataList) {
                        if (data1 != null && code.equals(data1.spaceCode)) {
                            space = data1;
                            break;
                        }
                    }
                }
                long now = resp != null && resp.currentTime > 0 ? resp.currentTime : System.currentTimeMillis();
                spaces.put(code, space);
                serverTimes.put(code, now);
                renderAll(code, space, now);
            }

            @Override
            public void onFailure(ThorException e) {
                // the space keeps what it shows
            }
        });
    }

    private void renderAll(String code, TransformerResp.Data1 space, Long now) {
        Iterator<WeakReference<TransformerADView>> it = views.iterator();
        while (it.hasNext()) {
            TransformerADView view = it.next().get();
            if (view == null) {
                it.remove();
            } else if (code.equals(view.getCodeName())) {
                render(view, space, now);
            }
        }
    }

    /** The first item of the space that is in date at now, or null. */
    static TransformerResp.Data2 current(TransformerResp.Data1 space, long now) {
        if (space == null || space.dataList == null) {
            return null;
        }
        for (TransformerResp.Data2 item : space.dataList) {
            if (item == null || item.renderDataJson == null) {
                continue;
            }
            boolean started = item.startTime <= 0 || item.startTime <= now;
            boolean ended = item.endTime > 0 && item.endTime < now;
            if (started && !ended) {
                return item;
            }
        }
        return null;
    }

    private void render(TransformerADView view, TransformerResp.Data1 space, Long now) {
        TransformerResp.Data2 item = current(space, now == null ? System.currentTimeMillis() : now);
        if (item != null && SOURCE_COMMON.equals(item.renderDataJson.sourceType) && !TextUtils.isEmpty(item.renderImage)) {
            view.setVisibility(android.view.View.VISIBLE);
            view.renderImage(item.renderImage, item.redirectUrl);
        } else if (item != null && SOURCE_H5.equals(item.renderDataJson.sourceType)) {
            String url = !TextUtils.isEmpty(item.renderDataJson.h5PageUrl) ? item.renderDataJson.h5PageUrl : item.redirectUrl;
            if (TextUtils.isEmpty(url)) {
                view.remove();
                return;
            }
            view.setVisibility(android.view.View.VISIBLE);
            view.renderWebView(url);
        } else {
            view.setVisibility(android.view.View.GONE);
            view.remove();
        }
    }

    /** The url of an ad page with the app's platform and version added, so the page can fit the app. */
    public static String uriAppendParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            if (uri.getQueryParameter("platform") == null) {
                builder.appendQueryParameter("platform", "android");
            }
            String version = AppUtil.getAppVersion(AppUtil.getAppContext());
            if (uri.getQueryParameter("appVersion") == null && version != null) {
                builder.appendQueryParameter("appVersion", version);
            }
            return builder.build().toString();
        } catch (Exception e) {
            return url;
        }
    }
}

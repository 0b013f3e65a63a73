package wdb.android.vdian.com.basewx.extension.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.qualator.lib.imagehunter.ImageHunter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Loads the images of Weex pages with the app's image loader.
 */
public class WeexImageAdapter implements IWXImgLoaderAdapter {
    public void setImage(String url, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        String full = url.startsWith("//") ? "https:" + url : url;
        ImageHunter.with(view.getContext()).load(full).into(view);
    }
}

/*
 * Binds ResConfigRes.LayerListBean entries into a single layout of an icon and a label. Tapping a
 * row logs a groupTool click event with the entry's url and name, then opens resUrl through Nav.
 * Entries whose resDesc equals one fixed text show qzTitle as their label until the row is tapped,
 * after which the label switches to resDesc. After each bind the optional listener receives the
 * bound entry.
 */
package melrelor.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.ui.view.NoSpaceTextView;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.ResConfigRes;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮菜单项View
 */
public class FloatViewAdapter extends BaseQuickAdapter {

    /**
     * Optional; a null listener simply skips the bound notification.
     */
    FloatItemListener listener;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (ResConfigRes.LayerListBean) item, position);
    }

    public FloatViewAdapter(FloatItemListener listener) {
        this.listener = listener;
    }

    protected void bindItem(BaseViewHolder helper, final ResConfigRes.LayerListBean item, final int position) {
        // Views are looked up on every bind because rows use a plain BaseViewHolder that keeps no
        // references.
        NoSpaceTextView textView = helper.itemView.findViewById(R.id.tv_float_view);
        WdImageView imageView = helper.itemView.findViewById(R.id.iv_float_view);

        // With an empty resIcon no load call is made, so the image view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(item.resIcon)){
            imageView.load(item.resIcon);
        }

        // This one resDesc value shows qzTitle instead; every other entry shows resDesc directly.
        if ("圈子".equals(item.resDesc)){
            textView.setText(item.qzTitle);
        }else {
            textView.setText(item.resDesc);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                // A JSONException is only printed, and the event is still sent with whatever
                // fields were set.
                try {
                    jsonObject.put("url", item.resUrl);
                    jsonObject.put("toolName", item.resDesc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WDUT.trackClickEvent("groupTool", jsonObject);

                // Navigation uses the application context rather than the view's context.
                Nav.from(AppUtil.getAppContext()).toUri(item.resUrl);
                // After the tap, the special entry's label is switched from qzTitle back to
                // resDesc.
                if ("圈子".equals(item.resDesc)){
                    textView.setText(item.resDesc);
                }
            }
        });

        // Runs at the end of every bind, so the listener can be called more than once for the same
        // entry as rows rebind.
        if (listener != null) {
            listener.onLayerBound(item);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(getItemView(R.layout.wdb_im_group_chat_float_view, parent));
    }


    public interface FloatItemListener {
        void onLayerBound(ResConfigRes.LayerListBean topModel);
    }
}

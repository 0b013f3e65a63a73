/*
 * Web bridge plugin for the WDTransformer module that accepts two actions from a page: hidden,
 * forwarded to the PageHiddenListener, and refreshHeight, whose hwRatio value is passed to the
 * HeightListener. Each of the two answers the page with an empty success object, whether or not a
 * listener is set.
 */
package melrelor.transformer;

import android.content.Context;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransformerPlugin implements IPlugin {

    private Context context;

    private PageHiddenListener pageHiddenListener;

    private HeightListener refreshHeightListener;
    public TransformerPlugin(Context context) {
        this.context = context;
    }

    @Override
    public List<String> identifiers() {
        // A new list on each call, naming the two identifiers that handle accepts.
        List<String> list=new ArrayList<>();
        list.add("hidden");
        list.add("refreshHeight");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        // Any other identifier gets no callback at all.
        if(identifier.equals("hidden")){
            if(pageHiddenListener!=null){
                pageHiddenListener.onPageHidden();
            }
            callback.onSuccess(new JSONObject());
        }else if(identifier.equals("refreshHeight")){
            if(refreshHeightListener!=null){
                // optDouble yields NaN when hwRatio is missing or not a number, and the boxed
                // value is never null, so it is the > 0 test that drops absent, zero and negative
                // values.
                Double height=data.optDouble("hwRatio");
                if(height!=null&&height>0){
                    refreshHeightListener.onHeightRefresh(height);
                }
            }
            callback.onSuccess(new JSONObject());
        }
    }

    public void setPageHiddenListener(PageHiddenListener listener){
        this.pageHiddenListener=listener;
    }

    /**
     * Listeners can be replaced or cleared with null at any time, because handle reads the fields
     * afresh on each call.
     */
    public void setRefreshHeightListener(HeightListener listener){
        this.refreshHeightListener=listener;
    }

    public interface PageHiddenListener{
        void onPageHidden();
    }

    public interface HeightListener{
        void onHeightRefresh(double height);
    }

    @Override
    public String module() {
        return "WDTransformer";
    }
}

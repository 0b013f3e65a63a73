package wdb.android.vdian.com.basewx.extension.performance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.util.Map;

/**
 * Debug page: the figures one Weex page instance recorded (its bundle and tracking values).
 */
public class VDWeexPerformanceActivity extends Activity {
    static final String EXTRA_INSTANCE_ID = "instanceId";

    public static void start(Context context, int instanceId) {
        Intent intent = new Intent(context, VDWeexPerformanceActivity.class);
        intent.putExtra(EXTRA_INSTANCE_ID, instanceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int instanceId = getIntent().getIntExtra(EXTRA_INSTANCE_ID, -1);
        StringBuilder text = new StringBuilder("instance: ").append(instanceId).append('\n');
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(String.valueOf(instanceId));
        if (instance == null) {
            text.append("the page is closed");
        } else {
            text.append("bundle: ").append(instance.getBundleUrl()).append('\n');
            Map<String, Object> params = instance.getUserTrackParams();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
                }
            }
        }
        TextView view = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}

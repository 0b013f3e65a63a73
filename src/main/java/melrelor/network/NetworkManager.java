/*
 * Holds a process-wide singleton that builds the carrier-and-network key used to prefix DNS cache
 * entries. spKey stays null until init() runs; init() reads the network state and operator through
 * NetworkUtil and joins them as operator-network.
 */
package melrelor.network;

import android.content.Context;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.util.HttpDnsLog;
import com.qualator.httpdns.util.NetworkUtil;

/**
 * 一些网络相关的参数在这里缓存下来；暂时先存 SP 的 Key
 */
public class NetworkManager {
    /** 单例 */
    private static volatile NetworkManager instance;
    /** spKey: 运营商-网络类型 */
    private String spKey;
    /** 网络类型 */
    private String networkType = "未知网络";
    /** 运营商名字 */
    private String operatorName = "未知运营商";
    /** App 上下文 */
    private Context appContext;

    private NetworkManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        this.appContext = context.getApplicationContext();
    }

    public static NetworkManager getInstance(Context context) {
        // Double-checked creation: only the first caller's context is used, and later arguments
        // are ignored.
        if (instance == null) {
            synchronized (CoreDNS.class) {
                if (instance == null) {
                    instance = new NetworkManager(context);
                }
            }
        }
        return instance;
    }

    public String getSpKey() {
        return spKey;
    }

    public void init() {
        if (appContext == null) {
            return;
        }
        int mobileState = NetworkUtil.getNetworkState(appContext);
        int subType = NetworkUtil.getSubType(appContext);

        networkType = NetworkUtil.getNetworkTypeName(mobileState);
        // State 1 takes the SIM operator name; any other state takes the operator name looked up
        // from the subtype.
        if (mobileState != 1) {
            operatorName = NetworkUtil.getOperatorName(subType);
        } else {
            operatorName = NetworkUtil.getSimOperatorName(appContext);
        }

        // e.g. operator "X" and network "4G" give "X-4G".
        spKey = operatorName + "-" + networkType;
        HttpDnsLog.log("[NetworkManager]=>init()=>init sp:" + spKey);
    }
}

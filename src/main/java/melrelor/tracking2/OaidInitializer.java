/*
 * Starts the MDID identifier SDK and passes the OAID it reports to a callback supplied by the
 * caller. init registers this object with the SDK helper as its listener, so the SDK later calls
 * OnSupport. OnSupport reads the OAID from the supplier and forwards it, turning a null or empty
 * value into an empty string.
 */
package melrelor.tracking2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * OAID 初始化工具类，获取到的 OAID 通过 {@link OaidCallback} 回调返回。
 */
public class OaidInitializer implements IIdentifierListener {
    private OaidCallback callback;

    public OaidInitializer(OaidCallback callback) {
        this.callback = callback;
    }

    public void init(Context context) {
        System.currentTimeMillis();
        int ret = initWithHelper(context);
        System.currentTimeMillis();
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(ret));
    }

    /**
     * 支持两种 init 方法调用方式
     */
    private int initWithHelper(Context context) {
        // The SDK's integer return code goes back to init, which only logs it. The OAID itself
        // arrives later, through OnSupport.
        return MdidSdkHelper.InitSdk(context, true, this);
    }


    private int initWithSdk(Context context) {
        final MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With a null supplier the callback is not invoked at all, so a caller may never receive a
        // value.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();

        if (callback != null) {
            callback.onOaidReceived(TextUtils.isEmpty(oaid) ? "" : oaid);
        }
    }

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }
}

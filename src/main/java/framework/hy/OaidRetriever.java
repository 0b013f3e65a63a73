package framework.hy;

import android.content.Context;

import melrelor.tracking2.OaidInitializer;

/**
 * Asks the MSA SDK for the OAID; the answer comes back through OaidCallback.
 */
public class OaidRetriever extends OaidInitializer {

    public OaidRetriever(OaidCallback callback) {
        super(callback);
    }

    public void requestOaid(Context context) {
        init(context);
    }
}

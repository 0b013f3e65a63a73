// Stand-in for the ID-card OCR SDK's licence fetch: the licence server is not rebuilt and always refuses.
package melrelor.license;

import android.content.Context;

import com.megvii.idcardquality.b;

public class LicenseFetcher {
    private final Context context;
    private final boolean online;
    private b licenseManager;
    private String licenseData;

    public LicenseFetcher(Context context, boolean online) {
        this.context = context;
        this.online = online;
    }

    public void setLicenseManager(b licenseManager) {
        this.licenseManager = licenseManager;
    }

    /** Takes the request for a licence; with no server, none is granted to the manager. */
    public void setLicenseData(String licenseData) {
        this.licenseData = licenseData;
    }
}

package melrelor.license;

import android.content.Context;

import com.megvii.idcardquality.b;

/**
 * Asks for the ID-card SDK's licence: setLicenseData takes the licence request made by the
 * licence manager for this session. The licence server is the SDK maker's and can't be had, so no
 * licence comes back and the manager keeps reporting no time left.
 */
public class LicenseFetcher {

    private final Context context;
    private final boolean idCard;
    private b licenseManager;
    private String licenseRequest;

    public LicenseFetcher(Context context, boolean idCard) {
        this.context = context;
        this.idCard = idCard;
    }

    public void setLicenseManager(b licenseManager) {
        this.licenseManager = licenseManager;
    }

    public void setLicenseData(String licenseRequest) {
        this.licenseRequest = licenseRequest;
    }
}

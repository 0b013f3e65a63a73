/*
 * Reads details of installed packages through the package manager: this app's version name and
 * label, and the public key from the first signing certificate of a named package. Each public
 * method catches every exception and returns a fallback instead: "0.0.0", an empty label or null.
 */
package melrelor.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class AppInfo {
	/**
	 * Created eagerly; the class holds no other state, so getInstance always returns this same
	 * object.
	 */
	private static AppInfo instance = new AppInfo();
	private AppInfo() {}
	public static AppInfo getInstance() {
		return instance;
	}
	
	/**
	 * Scans the whole installed-package list for an exact name match and returns the first
	 * signature's bytes; gives null when nothing matches or the lookup throws.
	 */
	private static byte[] getPackageSignature(final Context context, final String pkgName) {
        try {
            final List<PackageInfo> pis = BuyerProxy.getInstalledPackages(context.getPackageManager(), PackageManager.GET_SIGNATURES);
            for (final PackageInfo pi : pis) {
                if (pi.packageName.equals(pkgName)) {
                    return pi.signatures[0].toByteArray();
                }
            }
        } catch (final Exception e) {
            return null;
        }
        return null;
    }

    public String getVersionName(final Context context) {
        try {
            // A null packageInfo throws on the next line and also ends in the "0.0.0" fallback.
            final PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0x10);
            return packageInfo.versionName;
        } catch (final Exception e) {
        }
        return "0.0.0";
    }

    public byte[] getSignaturePublicKey(final Context context, final String pkgName) {
        try {
            // A null signature from an unmatched package makes the ByteArrayInputStream
            // constructor throw, so the method returns null instead of failing.
            final byte[] pkgSig = getPackageSignature(context, pkgName);
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            final X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(pkgSig));
            return cert.getPublicKey().getEncoded();
        } catch (final Exception e) {
        }
        return null;
    }

    public String getAppLabel(final Context context) {
        String label = "";
        try {
            final PackageManager pm = context.getPackageManager();
            label = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (final Exception e) {
        }
        return label;
    }
}

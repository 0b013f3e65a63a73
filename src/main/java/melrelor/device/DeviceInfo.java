/*
 * Builds a snapshot of the device's radio and location state through the static factory collect,
 * which fills mcc, mnc, lac, cid, coordinates and Wi-Fi fields and starts an asynchronous
 * signal-strength listener. Each section runs in its own try block, so a failure leaves only that
 * section's fields at their earlier values, usually null. The context stored by collect is reused
 * by getScanResults, isGpsEnabled and isWifiEncrypted, which return an empty list or false when it
 * is null. signalStrength is filled later by SignalListener on a telephony callback, so it may
 * still be 0 when collect returns.
 */
package melrelor.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyProxyCallJava;
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy;

import melrelor.util.StringChecker;
import melrelor.location.EmptyLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfo {
	// Collects cell, location, network and signal information for the given context
	public static DeviceInfo collect(Context context) {
		DeviceInfo info = new DeviceInfo();
		info.context = context;
		
		// Lac, cid, mcc, mnc
		if (!PermissionChecker2.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

				int phoneType = tm.getPhoneType();
				// Every phone type other than CDMA, including none or SIP, goes through the GSM
				// branch below.
				if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
					phoneType = TelephonyManager.PHONE_TYPE_GSM;
				}

				String lac = "";
				String cid = "";
				String mcc = "";
				String mnc = "";
				
				switch (phoneType) {
				case TelephonyManager.PHONE_TYPE_CDMA:
					try {
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
						if (null == cdmaCellLocation) {
							// This break leaves the switch, so all four codes are stored as empty
							// strings.
							break;
						}

						// On CDMA the network ID is stored as lac, the system ID as mnc and the
						// base station ID as cid, while mcc is the first three characters of the
						// operator string.
						lac = String.valueOf(cdmaCellLocation.getNetworkId());
						
	                    String tmpMcc = PrivacyTelephonyProxy.TelephonyProxy.getNetworkOperator(tm);
	                    mcc = tmpMcc == null || tmpMcc.equals("") ? "" : tmpMcc.substring(0, 3);
	                    
	                    String tmpMnc = String.valueOf(cdmaCellLocation.getSystemId());
	                    mnc = tmpMnc;
	                    cid = (String.valueOf(cdmaCellLocation.getBaseStationId()));
					
					} catch (Exception e) {
						e.fillInStackTrace();
					}
					break;
				case TelephonyManager.PHONE_TYPE_GSM:
					try {
						GsmCellLocation gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
                        if (null == gsmCellLocation) {
                            break;
                        }
                        String networkOperator = PrivacyTelephonyProxy.TelephonyProxy.getNetworkOperator(tm);
                        if (null != networkOperator && !networkOperator.equals("")) {
                            // The operator string is MCC followed by MNC, e.g. "31026" gives mcc
                            // "310" and mnc "26".
                            mcc = (PrivacyTelephonyProxy.TelephonyProxy.getNetworkOperator(tm).substring(0, 3));
                            mnc = (PrivacyTelephonyProxy.TelephonyProxy.getNetworkOperator(tm).substring(3, 5));
                        }
                        cid = (String.valueOf(gsmCellLocation.getCid()));
                        lac = (String.valueOf(gsmCellLocation.getLac()));
					} catch (Exception e) {
						e.fillInStackTrace();
					}
				}
				// Stored after the switch so both branches and their early breaks share one write;
				// any code not reached stays an empty string.
				info.setMcc(mcc);
				info.setMnc(mnc);
				info.setCid(cid);
				info.setLac(lac);
			} catch (Throwable t) {
			}
		}
		
		boolean gpsEnabled = false;
		// Longitude, latitude
		if (!PermissionChecker2.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
			try {
				// Network provider first
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// Only the network provider is read here, and gpsEnabled below becomes true
				// whenever a network fix is found.
				boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (locationEnabled) {
					EmptyLocationListener listener = new EmptyLocationListener();
					// The listener is registered and removed at once, so the coordinates come from
					// getLastKnownLocation, not from a callback to this listener.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL_MS,
							MINIMAL_LOCATION_CHANGE, 
								listener, Looper.getMainLooper());
					locationManager.removeUpdates(listener);
					Location location = PrivacyProxyCall.Proxy.getLastKnownLocation(locationManager, LocationManager.NETWORK_PROVIDER);
					
					if (null != location) {
						info.setLatitude("" + location.getLatitude());
						info.setLongitude("" + location.getLongitude());
						gpsEnabled = true;
					}
				}
				
				// Fall back to the CDMA base station position
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// The base station fallback runs only on CDMA phones when no network fix was
				// stored and latitude or longitude is still not valid.
				if (!gpsEnabled && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
					if (null != cdmaCellLocation && (!StringChecker.isValid(info.getLatitude()) ||
							!StringChecker.isValid(info.getLongitude()))) {
						// base station coordinates are in units of 0.25 seconds
						int lat = cdmaCellLocation.getBaseStationLatitude();
						int lng = cdmaCellLocation.getBaseStationLongitude();
						// Integer.MAX_VALUE marks an unavailable coordinate, so either one being
						// unknown skips the fallback.
						if (Integer.MAX_VALUE != lat && Integer.MAX_VALUE != lng) {
							// One degree is 3600 seconds, or 14400 quarter-seconds, so a raw
							// latitude of 576000 becomes 40.0 degrees.
							info.setLatitude("" + lat / 14400.0);
							info.setLongitude("" + lng / 14400.0);
						}
					}
				}
			} catch (Exception e) {
				e.fillInStackTrace();
			}
		}
		
		// network
		try {
			if (PermissionChecker2.isPermissionGranted(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
				ConnectivityManager ctx = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// networkConnected reflects only the Wi-Fi network type; a null NetworkInfo throws
				// here and also skips the Wi-Fi fields below, since both share one try block.
				NetworkInfo networkInfo = ctx.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				info.setNetworkConnected("" + networkInfo.isConnected());
			}
			
			if (PermissionChecker2.isPermissionGranted(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				if (PrivacyProxyCallJava.isWifiEnabled(wifi)) {
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					info.setBssid(PrivacyProxyCall.Proxy.getBSSID(wifiInfo));
					// The SSID is Base64-encoded with the URL-safe alphabet, which uses - and _ in
					// place of + and /.
					info.setSsid(Base64.encodeToString(PrivacyProxyCall.Proxy.getSSID(wifiInfo).getBytes(), Base64.URL_SAFE));
					info.setRssi("" + wifiInfo.getRssi());
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		
		try {
			// signal strength
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != telephonyManager) {
				// The listener fills signalStrength on a later callback and then unregisters
				// itself, so the value is usually not yet set when collect returns.
				telephonyManager.listen(new SignalListener(info, telephonyManager), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		} catch (Throwable t) {}
		
		return info;
	}

    /**
     * Uses the passed context rather than the stored one, and returns an empty string when Wi-Fi
     * is off or any call throws.
     */
    public String getIpAddress2(final Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null != wifiManager && PrivacyProxyCallJava.isWifiEnabled(wifiManager)) {
                final int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                // The int holds the address with its first octet in the low byte, e.g. 0x0100A8C0
                // gives 192.168.0.1.
                return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
            }
        } catch (final Exception e) {
        }
        return "";
    }
	
	/**
	 * Returns one map per scan result with keys wifiMac, ssid and rssi, where rssi is the level in
	 * dBm as a string; a missing context, manager or result list gives an empty list.
	 */
	public List<Map<String, String>> getScanResults() {
		List<Map<String, String>> scanResults = new ArrayList<Map<String, String>>();
		if (null == context) {
			return scanResults;
		}

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return scanResults;
		}

		List<ScanResult> wifiScanResults = PrivacyProxyCall.Proxy.getScanResults(wifiManager);
		if (null == wifiScanResults) {
			return scanResults;
		}

        for (ScanResult result : wifiScanResults) {
            Map<String, String> map = new HashMap<String, String>();
            // A null BSSID becomes an empty string, while the SSID is stored as returned.
            map.put("wifiMac", null == result.BSSID? "" : result.BSSID);
            map.put("ssid", result.SSID);
            map.put("rssi", "" + result.level);
            scanResults.add(map);
        }

        return scanResults;
	}
	
	public boolean isGpsEnabled() {
		if (null == context) {
			return false;
		}

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (null == locationManager) {
			return false;
		}

		// Reports only whether the GPS provider is enabled, not whether a fix is available.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	// If not a encrypted WiFi network, return false. Or else, return true.
	public boolean isWifiEncrypted() {
		if (null == context) {
			return false;
		}

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null == wifiInfo) {
			return false;
		}
		
		// Shadows the field with a local copy, and the WifiManager lookup below repeats the one
		// above.
		Context context = this.context;
		String wifiSSID = PrivacyProxyCall.Proxy.getSSID(wifiInfo);
		WifiConfiguration selectedWifiConfig = null;
		if (null != context && null != wifiSSID) {
			WifiManager wifiManager2 = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (null != wifiManager2) {
				List<WifiConfiguration> configs = PrivacyProxyCall.Proxy.getConfiguredNetworks(wifiManager2);
				if (null != configs) {
					for (WifiConfiguration config : configs) {
						// Matches the connected SSID against saved configurations by exact string
						// equality and takes the first match; no match returns false.
						if (config.SSID.equals(wifiSSID)) {
							selectedWifiConfig = config;
							break;
						}
					}
				}
			}
		}
		
		if (null == selectedWifiConfig) {
			return false;
		}
		
		// Modes are 2 for WPA-PSK, 3 for WPA-EAP or 802.1X, 1 when the first WEP key slot is set
		// and 0 otherwise; only 0 counts as unencrypted.
		int encryptionMode = 0;
		
		boolean keyMgmtEnabled = selectedWifiConfig.allowedKeyManagement.get(KeyMgmt.WPA_PSK);
		if (keyMgmtEnabled) {
			encryptionMode = 2;
		} else {
			keyMgmtEnabled = selectedWifiConfig.allowedKeyManagement.get(KeyMgmt.WPA_EAP) ||
					selectedWifiConfig.allowedKeyManagement.get(KeyMgmt.IEEE8021X);
			if (keyMgmtEnabled) {
				encryptionMode = 3;
			} else {
				encryptionMode = null != selectedWifiConfig.wepKeys[0] ? 1 : 0;
			}
		}
		
		return encryptionMode != 0;
	}
	
	private String mcc;
	private String mnc;
	private String lac;
	private String cid;
	private String longitude;
	private String latitude;
	private String networkConnected;
	private String rssi;
	private String bssid;
	private String ssid;
	/**
	 * Volatile so a write from the telephony callback thread is seen by hasSignal and
	 * getSignalStrength; 0 means no reading yet.
	 */
	private volatile int signalStrength = 0;
	/**
	 * Set only by collect; the query methods above return empty or false results while it is null.
	 */
	private Context context;
	
	private DeviceInfo() {}

	public boolean hasSignal() {
		// A reading of exactly 0 is treated the same as no reading at all.
		return signalStrength != 0;
	}

	public double getSignalStrength() {
		// The stored int, taken from getGsmSignalStrength by SignalListener, is widened to double.
		return signalStrength;
	}

	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getNetworkConnected() {
		return networkConnected;
	}

	public void setNetworkConnected(String networkConnected) {
		this.networkConnected = networkConnected;
	}
	public String getRssi() {
		return rssi;
	}
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
	public String getBssid() {
		return bssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}
	
	// COMMON SETTINGS
	public final static long LOCATION_UPDATE_INTERVAL_MS = 5 * 60 * 1000;
	/**
	 * Together with the interval above, 5 * 60 * 1000 = 300000 ms or five minutes, this is passed
	 * to requestLocationUpdates; a zero minimum distance sets no movement threshold.
	 */
	private final static int MINIMAL_LOCATION_CHANGE = 0;
}

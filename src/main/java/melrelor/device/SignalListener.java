/*
 * Receives a signal-strength update, stores its GSM value in the DeviceInfo it was built with, and
 * stops listening after the first callback.
 */
package melrelor.device;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

// INTERNAL CLASS
final class SignalListener extends PhoneStateListener {
	final DeviceInfo infoCollector;
	final TelephonyManager telephonyManager;
	SignalListener(DeviceInfo infoCollector, TelephonyManager telephonyManager) {
		this.infoCollector = infoCollector;
		this.telephonyManager = telephonyManager;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		if (null != signalStrength) {
			// A null SignalStrength leaves the stored value unchanged, but the listener still
			// unregisters below.
			infoCollector.setSignalStrength(signalStrength.getGsmSignalStrength());
		}
		// Passing 0 as the event mask unregisters this listener, so later changes are not
		// recorded.
		telephonyManager.listen(this, 0);
	}
}

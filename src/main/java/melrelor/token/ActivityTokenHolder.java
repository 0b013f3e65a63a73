package melrelor.token;

import android.os.IBinder;

/**
 * A launch message object that hands out the token of the activity it is about.
 */
public interface ActivityTokenHolder {
    IBinder getToken();
}

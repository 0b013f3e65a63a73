package framework.mediacreate;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;

/**
 * Starts the media creation SDK with the app's global creative config; the buyer's limits are then
 * applied by CreativeFacade from the config center.
 */
public final class MediaConfigurator {

    private MediaConfigurator() {
    }

    public static void init(Context context) {
        CreativeFacade.init(context, new CreativeConfig().setSelectMode(1));
    }
}

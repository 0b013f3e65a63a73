package framework.mediacreate;

import android.app.Application;
import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import com.jalnelix.android.lib.video.tx.app.TxVideoInitialize;

/**
 * Starts the media creation SDK with the app's global creative config; the buyer's limits are then
 * applied by CreativeFacade from the config center. The video core (the gallery that a feed's video
 * is picked, cut, edited and uploaded in) starts beside it, uploading to the same scope.
 */
public final class MediaConfigurator {

    private MediaConfigurator() {
    }

    public static void init(Context context) {
        CreativeConfig config = new CreativeConfig().setSelectMode(1);
        CreativeFacade.init(context, config);
        TxVideoInitialize.init((Application) context.getApplicationContext(), VideoCoreBuilder.create(config.getScope()));
    }
}

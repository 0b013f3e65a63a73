package framework.paster;

import com.jalnelix.android.lib.video.tx.edit.paster.PasterInfo;

import framework.sticker.GifSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated sticker of the older editor: the frames of its config played in a loop by the built
 * GifSticker. Keeps the folder it came from, which the editor hands to the SDK.
 */
public class AnimatedPasterElement extends GifSticker {

    public final String pasterFolder;
    public final PasterInfo pasterInfo;

    public AnimatedPasterElement(int width, int height, AnimatedPasterConfig config, String pasterFolder, PasterInfo info) {
        super(width, height, Math.max(1, config.count), Math.max(1, config.period),
                framePaths(config, pasterFolder + info.name + File.separator), null);
        this.pasterFolder = pasterFolder;
        this.pasterInfo = info;
        if (info.folderName == null) {
            info.folderName = info.name;
        }
    }

    private static List<String> framePaths(AnimatedPasterConfig config, String folder) {
        List<String> paths = new ArrayList<>();
        for (AnimatedPasterConfig.AnimatedPasterFrame frame : config.frameList) {
            paths.add(folder + frame.picture + ".png");
        }
        return paths;
    }

    public void start() {
        startAnimation();
    }

    public void pause() {
        pauseAnimation();
    }
}

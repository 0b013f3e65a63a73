package framework.paster;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated sticker's config.json: its size, its frames (one picture each) and how long one
 * round of them lasts (period, ms).
 */
public class AnimatedPasterConfig {

    public String name;
    public int count;
    public int period;
    public int width;
    public int height;
    public int keyframe;
    public List<AnimatedPasterFrame> frameList = new ArrayList<>();

    public static class AnimatedPasterFrame {
        public String picture;
    }
}

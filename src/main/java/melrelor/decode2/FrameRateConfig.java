/*
 * Stores a frame rate and passes its interval in milliseconds to FrameInterval; the builder
 * defaults to 30 fps.
 */
package melrelor.decode2;

/**
 * 帧率配置，只有帧率
 */
public class FrameRateConfig extends FrameInterval {
    private final int frameRate;

    private FrameRateConfig(int frameRate) {
        // Integer division: 30 fps gives 33 ms, and 0 fps throws ArithmeticException.
        super(1000 / frameRate);
        this.frameRate = frameRate;
    }

    public static final class Builder2 {
        public FrameRateConfig build() {
            return new FrameRateConfig(frameRate);
        }

        private int frameRate = 30;

        public Builder2 setFrameRate(int fps) {
            this.frameRate = fps;
            return this;
        }

    }

    public int getFrameRate() {
        return frameRate;
    }
}

/*
 * Mixes several equal-length buffers of 16-bit little-endian PCM into one buffer. Four strategies
 * are created through the static factories: clipped sum (the default), plain average,
 * magnitude-weighted average and per-source weights. Each strategy decodes every source into a
 * short array and combines the samples at each index across sources. It then writes the result
 * back into the first source's array and returns that array, so the caller's first buffer is
 * overwritten. Null or empty input, or sources whose byte lengths differ, give null.
 */
package melrelor.render3;

import android.util.Log;

import java.util.List;

import melrelor.image.ListUtils;

/** 音频混音接口 */
public abstract class AudioMixer {

    /**
     * The default is the clipped sum, so loud inputs saturate rather than being scaled down.
     */
    public static AudioMixer createDefault() {
        return createSum();
    }

    public static AudioMixer createSum() {
        return new SumMixer();
    }

    public static AudioMixer createAverage() {
        return new AverageMixer();
    }

    public static AudioMixer createPower() {
        return new PowerMixer();
    }

    /**
     * The weight at index k applies to sources[k], and the list is stored as given rather than
     * copied.
     */
    public static AudioMixer createWeighted(List<Float> weights) {
        return new WeightedMixer(weights);
    }

    /**
     * Implementations read two bytes per sample, low byte first, and write the mixed result into
     * sources[0], which they also return; a single source is returned unchanged.
     */
    public abstract byte[] mix(byte[][] sources);

    /**
     * Averages the samples at each index, weighting each by its own magnitude, so louder sources
     * dominate: the result is the sum of x·|x| divided by the sum of |x|. For samples 100 and -50
     * this is (10000 - 2500) / 150 = 50. The result never exceeds the largest input magnitude, so
     * it fits a short without clipping.
     */
    private static class PowerMixer extends AudioMixer {
        @Override
        public byte[] mix(byte[][] sources) {
            if (sources == null || sources.length == 0) {
                return null;
            }
            // data is both the first input and the output buffer.
            byte[] data = sources[0];
            // 当只有一个数据源时，直接返回输入数据的引用
            if (sources.length == 1) {
                return data;
            }
            // Index 0 compares with itself; any other length mismatch is logged and aborts the
            // whole mix.
            for (int i = 0; i < sources.length; i++) {
                if (sources[i].length != data.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            int size = sources.length;
            // With an odd byte length, the last byte is neither decoded nor rewritten.
            int sampleCount = data.length / 2;
            short[][] src = new short[size][sampleCount];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < sampleCount; j++) {
                    // Masking with 0xFF stops sign extension, and the cast to short restores the
                    // sign from the high byte, so bytes 0x38, 0xFF decode to -200.
                    src[i][j] = (short) ((sources[i][2 * j] & 0xFF) | ((sources[i][2 * j + 1] & 0xFF) << 8));
                }
            }
            short[] dst = new short[sampleCount];
            for (int i = 0; i < sampleCount; i++) {
                // down is zero only when every sample at this index is zero.
                double up = 0;
                double down = 0;
                for (int j = 0; j < size; j++) {
                    up += Math.pow(src[j][i], 2) * Math.signum(src[j][i]);
                    down += Math.abs(src[j][i]);
                }
                // 避免除以零
                dst[i] = down == 0 ? 0 : (short) (up / down);
            }
            for (int i = 0; i < sampleCount; i++) {
                // Encodes back low byte first, matching the decoding order.
                data[2 * i] = (byte) (dst[i] & 0x00FF);
                data[2 * i + 1] = (byte) ((dst[i] & 0xFF00) >> 8);
            }
            return data;
        }
    }

    /**
     * Multiplies each source by its weight, sums the products and clips the sum to the short
     * range; a missing or null weight mutes that source. With weights 0.5 and 2.0 and samples 1000
     * and 300, the result is 500 + 600 = 1100.
     */
    private static class WeightedMixer extends AudioMixer {

        private List<Float> weights;

        public WeightedMixer(List<Float> weights) {
            this.weights = weights;
        }

        @Override
        public byte[] mix(byte[][] sources) {
            // 检查 sources 是否为空
            if (sources == null || sources.length == 0) {
                return null;
            }
            // Without a weight list nothing is mixed, not even a single source.
            if (weights == null) {
                return null;
            }
            byte[] data = sources[0];
            // 处理单个数据源的情况
            if (sources.length == 1) {
                return data;
            }
            for (int i = 0; i < sources.length; i++) {
                if (sources[i].length != data.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            int size = sources.length;
            int sampleCount = data.length / 2;
            short[][] src = new short[size][sampleCount];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < sampleCount; j++) {
                    src[i][j] = (short) (sources[i][2 * j] & 0xFF | ((sources[i][2 * j + 1] & 0xFF) << 8));
                }
            }
            short[] dst = new short[sampleCount];
            for (int i = 0; i < sampleCount; i++) {
                int sum = 0;
                for (int k = 0; k < size; k++) {
                    // 越界或为 null 时权重取 0
                    Float weight = ListUtils.getOrNull(weights, k);
                    if (weight == null) {
                        weight = 0.0f;
                    }
                    // The compound assignment adds in float and truncates the running total back
                    // to int at every step.
                    sum += src[k][i] * weight;
                }
                // The sum is clipped to the short range before the cast.
                dst[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }
            for (int i = 0; i < sampleCount; i++) {
                data[2 * i] = (byte) (dst[i] & 0x00FF);
                data[2 * i + 1] = (byte) ((dst[i] & 0xFF00) >> 8);
            }
            return data;
        }
    }

    /**
     * Divides the integer sum by the number of sources, truncating toward zero: samples 101 and
     * 100 give 100, and -101 and -100 give -100. An average of shorts always fits a short, so no
     * clipping is needed.
     */
    private static class AverageMixer extends AudioMixer {
        @Override
        public byte[] mix(byte[][] sources) {
            // 检查 sources 是否为空
            if (sources == null || sources.length == 0) {
                return null;
            }
            byte[] data = sources[0];
            // 当只有一个数据源时，直接返回输入数据的引用
            if (sources.length == 1) {
                return data;
            }
            for (int i = 0; i < sources.length; i++) {
                if (sources[i].length != data.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            int size = sources.length;
            int sampleCount = data.length / 2;
            short[][] src = new short[size][sampleCount];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < sampleCount; j++) {
                    src[i][j] = (short) (sources[i][2 * j] & 0xFF | ((sources[i][2 * j + 1] & 0xFF) << 8));
                }
            }
            short[] dst = new short[sampleCount];
            for (int i = 0; i < sampleCount; i++) {
                int sum = 0;
                for (int k = 0; k < size; k++) {
                    sum += src[k][i];
                }
                dst[i] = (short) (sum / size);
            }
            for (int i = 0; i < sampleCount; i++) {
                data[2 * i] = (byte) (dst[i] & 0x00FF);
                data[2 * i + 1] = (byte) ((dst[i] & 0xFF00) >> 8);
            }
            return data;
        }
    }

    /**
     * Adds the samples at each index in an int and clamps to the short range, so loud mixes
     * saturate instead of wrapping around.
     */
    private static class SumMixer extends AudioMixer {
        @Override
        public byte[] mix(byte[][] sources) {
            // 检查 sources 是否为空
            if (sources == null || sources.length == 0) {
                return null;
            }
            byte[] data = sources[0];
            // 当只有一个数据源时，直接返回输入数据的引用
            if (sources.length == 1) {
                return data;
            }
            for (int i = 0; i < sources.length; i++) {
                if (sources[i].length != data.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            int size = sources.length;
            int sampleCount = data.length / 2;
            short[][] src = new short[size][sampleCount];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < sampleCount; j++) {
                    src[i][j] = (short) (sources[i][2 * j] & 0xFF | ((sources[i][2 * j + 1] & 0xFF) << 8));
                }
            }
            short[] dst = new short[sampleCount];
            for (int i = 0; i < sampleCount; i++) {
                int sum = 0;
                for (int k = 0; k < size; k++) {
                    sum += src[k][i];
                }
                // The sum is clipped, so 20000 plus 20000 gives 32767.
                dst[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }
            for (int i = 0; i < sampleCount; i++) {
                data[2 * i] = (byte) (dst[i] & 0x00FF);
                data[2 * i + 1] = (byte) ((dst[i] & 0xFF00) >> 8);
            }
            return data;
        }
    }


}

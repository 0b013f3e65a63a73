/*
 * Mixes several equally sized buffers of 16-bit little-endian PCM into one, with four strategies:
 * clipped sum, average, magnitude-weighted and per-input weights. Each mixer decodes every input
 * into shorts, combines the samples at each index and writes the result back into the first input
 * array, which is also what it returns. Null or empty input returns null, a single input is
 * returned as is, and a length mismatch logs an error and returns null. An odd trailing byte is
 * left untouched.
 */
package framework.render2;

import android.util.Log;

import framework.util2.ListUtils;

import java.util.List;

public abstract class AudioMixer {
    public abstract byte[] mix(byte[][] output);

    /**
     * The default strategy is the clipped sum.
     */
    public static AudioMixer createDefaultMixer() {
        return createSumMixer();
    }

    public static AudioMixer createSumMixer() {
        return new SumMixer();
    }

    public static AudioMixer createAverageMixer() {
        return new AverageMixer();
    }

    public static AudioMixer createEnergyMixer() {
        return new EnergyMixer();
    }

    /**
     * Entry j of the list weights input j.
     */
    public static AudioMixer createWeightedMixer(List<Float> weightedValues) {
        return new WeightedMixer(weightedValues);
    }

    private static class SumMixer extends AudioMixer {

        @Override
        public byte[] mix(byte[][] output) {
            if (output == null || output.length == 0) {
                return null;
            }

            // The first input doubles as the output buffer, so its contents are overwritten by the
            // mix.
            byte[] outpu = output[0];

            if (output.length == 1) {
                return outpu;
            }

            for (int i = 0; i < output.length; i++) {
                if (output[i].length != outpu.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            //每路音频一行

            short[][] shortMix = new short[output.length][outpu.length / 2];
            //转换
            for (int i = 0; i < output.length; i++) {
                // Little-endian decode: bytes 0x10 then 0xFF form 0xFF10, which as a short is
                // -240.
                for (int j = 0; j < shortMix[i].length; j++) {
                    shortMix[i][j] =
                        (short) (
                            (
                                output[i][j * 2 + 0] & 0xFF |
                                    (output[i][j * 2 + 1] & 0xFF) << 8
                            )
                        );
                }
            }


            //音频求和
            short[] mixSum = new short[shortMix[0].length];
            // Summing in int lets totals exceed the short range before the clip below.
            for (int i = 0; i < shortMix[0].length; i++) {
                int sum = 0;
                for (int j = 0; j < shortMix.length; j++) {
                    sum += shortMix[j][i];
                }
                // The sum is clipped: 30000 + 10000 = 40000 becomes 32767.
                mixSum[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }

            //short转有符号byte
            for (int i = 0; i < mixSum.length; i++) {
                // Bits 8 to 15 carry the high byte including the sign, so -240 is written back as
                // 0x10 then 0xFF.
                byte byte_L_8 = (byte) (mixSum[i] & 0xFF);
                byte byte_H_8 = (byte) ((mixSum[i] & 0xFF00) >> 8);
                outpu[i * 2 + 0] = byte_L_8;
                outpu[i * 2 + 1] = byte_H_8;
            }
            return outpu;
        }
    }

    /**
     * The result stays within the short range because it is a mean of shorts, so no clipping is
     * needed.
     */
    private static class AverageMixer extends AudioMixer {

        @Override
        public byte[] mix(byte[][] output) {
            if (output == null || output.length == 0) {
                return null;
            }

            byte[] outpu = output[0];

            if (output.length == 1) {
                return outpu;
            }

            for (int i = 0; i < output.length; i++) {
                if (output[i].length != outpu.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            //每路音频一行

            short[][] shortMix = new short[output.length][outpu.length / 2];
            //转换
            for (int i = 0; i < output.length; i++) {
                for (int j = 0; j < shortMix[i].length; j++) {
                    shortMix[i][j] =
                        (short) (
                            (
                                output[i][j * 2 + 0] & 0xFF |
                                    (output[i][j * 2 + 1] & 0xFF) << 8
                            )
                        );
                }
            }


            //音频求和
            short[] mixSum = new short[shortMix[0].length];
            for (int i = 0; i < shortMix[0].length; i++) {
                int sum = 0;
                for (int j = 0; j < shortMix.length; j++) {
                    sum += shortMix[j][i];
                }
                // Integer division truncates toward zero: 30000 and 10000 give 20000, while -3 and
                // 0 give -1.
                mixSum[i] = (short) (sum / shortMix.length);
            }

            //short转有符号byte
            for (int i = 0; i < mixSum.length; i++) {
                byte byte_L_8 = (byte) (mixSum[i] & 0xFF);
                byte byte_H_8 = (byte) ((mixSum[i] & 0xFF00) >> 8);
                outpu[i * 2 + 0] = byte_L_8;
                outpu[i * 2 + 1] = byte_H_8;
            }
            return outpu;
        }
    }

    /**
     * Weights each sample by its own magnitude, so louder inputs dominate and the result never
     * exceeds the largest input magnitude.
     */
    private static class EnergyMixer extends AudioMixer {

        @Override
        public byte[] mix(byte[][] output) {
            if (output == null || output.length == 0) {
                return null;
            }

            byte[] outpu = output[0];

            if (output.length == 1) {
                return outpu;
            }

            for (int i = 0; i < output.length; i++) {
                if (output[i].length != outpu.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            //每路音频一行

            short[][] shortMix = new short[output.length][outpu.length / 2];
            //转换
            for (int i = 0; i < output.length; i++) {
                for (int j = 0; j < shortMix[i].length; j++) {
                    shortMix[i][j] =
                        (short) (
                            (
                                output[i][j * 2 + 0] & 0xFF |
                                    (output[i][j * 2 + 1] & 0xFF) << 8
                            )
                        );
                }
            }


            //音频求和
            short[] mixSum = new short[shortMix[0].length];
            for (int i = 0; i < shortMix[0].length; i++) {
                double sum = 0;
                double weightSum = 0;
                for (int j = 0; j < shortMix.length; j++) {
                    // Sign times square over the sum of magnitudes: 1000 and -500 give (1000000 -
                    // 250000) / 1500 = 500.
                    sum += Math.pow(shortMix[j][i], 2) * Math.signum(shortMix[j][i]);
                    weightSum += Math.abs(shortMix[j][i]);
                }
                ;
                // All-zero samples give 0 instead of dividing by zero.
                mixSum[i] = weightSum == 0 ? 0 : (short) (sum / weightSum);
            }

            //short转有符号byte
            for (int i = 0; i < mixSum.length; i++) {
                byte byte_L_8 = (byte) (mixSum[i] & 0xFF);
                byte byte_H_8 = (byte) ((mixSum[i] & 0xFF00) >> 8);
                outpu[i * 2 + 0] = byte_L_8;
                outpu[i * 2 + 1] = byte_H_8;
            }
            return outpu;
        }
    }

    private static class WeightedMixer extends AudioMixer {

        private List<Float> weightedValues;

        public WeightedMixer(List<Float> weightedValues) {
            this.weightedValues = weightedValues;
        }

        @Override
        public byte[] mix(byte[][] output) {
            if (output == null || output.length == 0) {
                return null;
            }
            // A null weight list yields null even for a single input, since this check comes
            // before the single-input shortcut; otherwise a single input is returned unweighted.
            if (weightedValues == null) {
                return null;
            }

            byte[] outpu = output[0];

            if (output.length == 1) {
                return outpu;
            }

            for (int i = 0; i < output.length; i++) {
                if (output[i].length != outpu.length) {
                    Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                    return null;
                }
            }
            //每路音频一行

            short[][] shortMix = new short[output.length][outpu.length / 2];
            //转换
            for (int i = 0; i < output.length; i++) {
                for (int j = 0; j < shortMix[i].length; j++) {
                    shortMix[i][j] =
                        (short) (
                            (
                                output[i][j * 2 + 0] & 0xFF |
                                    (output[i][j * 2 + 1] & 0xFF) << 8
                            )
                        );
                }
            }


            //音频求和
            short[] mixSum = new short[shortMix[0].length];
            for (int i = 0; i < shortMix[0].length; i++) {
                int sum = 0;
                for (int j = 0; j < shortMix.length; j++) {
                    // A null weight counts as 0 and mutes that input.
                    Float weighted = ListUtils.get(weightedValues, j);
                    if (weighted == null) {
                        weighted = 0f;
                    }
                    // The compound assignment truncates to int: 1001 * 0.5 adds 500. The sum
                    // is clipped to the short range below, as in SumMixer.
                    sum += (shortMix[j][i] * weighted);
                }
                mixSum[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            }

            //short转有符号byte
            for (int i = 0; i < mixSum.length; i++) {
                byte byte_L_8 = (byte) (mixSum[i] & 0xFF);
                byte byte_H_8 = (byte) ((mixSum[i] & 0xFF00) >> 8);
                outpu[i * 2 + 0] = byte_L_8;
                outpu[i * 2 + 1] = byte_H_8;
            }
            return outpu;
        }
    }
}

/*
 * Changes the tempo and sample rate of interleaved 16-bit PCM audio held in short arrays. Callers
 * push frames with putSamples, pull finished frames with receiveSamples, and call flush at the end
 * to drain what is still buffered. Each push runs adjustSamples, which time-stretches input into
 * the output buffer by finding a pitch period and then dropping or repeating periods with
 * crossfades. It then resamples only the frames produced by that push, passing them through the
 * mid buffer. Counts and capacities are in frames of one sample per channel, so array indexes
 * multiply by channels.
 */
package com.jalnelix.android.lib.media.mediakit.camera.recorder.audio;

import java.nio.ShortBuffer;
import java.util.Arrays;

final class AudioTimeStretcher {

    private final int sampleRate; // 采样率
    private final int channels; // 通道数量
    private final float tempo;
    /**
     * Combined with tempo: stretching uses tempo / rate and resampling uses sampleRatio * rate, so
     * rate moves work from one stage to the other.
     */
    private final float rate;
    /**
     * Shortest and longest pitch periods searched, in frames: sampleRate / 400 and sampleRate /
     * 65, e.g. 110 and 678 at 44100 Hz.
     */
    private final int minPeriod;
    private final int maxPeriod;
    private final int overlapLength; // 重叠长度
    private final short[] decimatedBuffer; // 下采样缓冲区
    /**
     * Capacities are in frames; each backing array holds capacity * channels shorts.
     */
    private int inputCapacity;
    private int outputCapacity;
    private int midCapacity;
    /**
     * Frames currently stored from index 0 of inputBuffer, outputBuffer and midBuffer
     * respectively.
     */
    private int inputCount;
    private int outputCount; // 输出缓冲区中有多少可用的样本
    private int midCount;
    /**
     * Frames still to copy straight from input to output before the next period search; set by
     * compressSegment and expandSegment, consumed by drainPending and cleared by flush.
     */
    private int pendingSkip;
    private short[] inputBuffer;
    private short[] outputBuffer;
    /**
     * Output frames waiting for resampling; changeRate leaves the last frame here as the left
     * neighbour for its next call.
     */
    private short[] midBuffer;
    private final float sampleRatio;
    /**
     * Resampling phase kept across calls: slotIndex counts input frames modulo the reduced rate
     * and fracPos counts output frames modulo the reduced scaled rate.
     */
    private int slotIndex;
    private int fracPos;
    /**
     * Raw period and average difference from the previous search, which isPeriodStable compares
     * against.
     */
    private int prevPeriod;
    private int prevDiffAvg;
    /**
     * Written by findPitchPeriod as by-products: the average per-frame difference at the best lag
     * and at the worst lag.
     */
    private int avgDiff;
    private int altDiff;

    private static final int MIN_PERIOD_DIVISOR = 400;
    private static final int MAX_PERIOD_DIVISOR = 65;
    private static final int DECIMATE_RATE_LIMIT = 4000; // 如果大于这个采样率数值，降低采样率进行查找

    public AudioTimeStretcher(int sampleRate, int channels, float tempo, float mult, int maxInputRatio) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.minPeriod = sampleRate / MIN_PERIOD_DIVISOR;
        this.maxPeriod = sampleRate / MAX_PERIOD_DIVISOR;

        // Two maximum periods, so findPitchPeriod can compare a maxPeriod window with the one
        // after it; 1356 frames at 44100 Hz.
        this.overlapLength = this.maxPeriod * 2;
        // Sized for a full window at decimation factor 1, the largest amount decimateInto writes.
        this.decimatedBuffer = new short[overlapLength];

        this.inputCapacity = overlapLength;
        this.inputBuffer = new short[inputCapacity * channels];

        this.outputCapacity = overlapLength;
        this.outputBuffer = new short[outputCapacity * channels];

        this.midCapacity = overlapLength;
        this.midBuffer = new short[midCapacity * channels];

        this.slotIndex = 0;
        this.fracPos = 0;
        this.prevPeriod = 0;

        this.tempo = tempo;
        this.rate = mult;
        this.sampleRatio = (float) sampleRate / maxInputRatio;
    }

    public void putSamples(ShortBuffer inputBuffer) {
        // Each call appends after the frames already buffered and then processes what it can,
        // keeping the unprocessed tail for the next call.
        int numSamples = inputBuffer.remaining() / channels;
        ensureInputCapacity(numSamples);
        inputBuffer.get(this.inputBuffer, this.inputCount * channels, channels * numSamples * 2 / 2);
        this.inputCount += numSamples;
        adjustSamples();
    }

    public void receiveSamples(ShortBuffer outputBuffer) {
        // Copies at most what fits in the caller's buffer, then shifts the remaining frames down
        // so output always starts at index 0.
        int frameCount = Math.min(outputBuffer.remaining() / channels, outputCount);
        outputBuffer.put(this.outputBuffer, 0, frameCount * channels);
        this.outputCount -= frameCount;
        System.arraycopy(this.outputBuffer, frameCount * channels,
                this.outputBuffer, 0, outputCount * channels);
    }

    public void flush() {
        int remainingSamples = inputCount;
        // Expected final output is the frames already out, plus the leftover input divided by the
        // stretch factor tempo / rate, plus the mid frames, all divided by the resampling factor
        // and rounded. E.g. tempo 2, rate 1, sampleRatio 1, 1000 leftover frames and no mid frames
        // add 500.
        float s = sampleRatio * rate;
        int expectedOutputSamples = outputCount + (int) ((remainingSamples / (tempo / rate) + midCount) / s + 0.5F);

        // Add enough silence to flush both input and internal buffers.
        ensureInputCapacity(remainingSamples + 2 * overlapLength);
        // Zeroing is needed because shifted-down or grown arrays can still hold old samples past
        // inputCount.
        for (int xSample = 0; xSample < 2 * overlapLength * channels; xSample++) {
            inputBuffer[remainingSamples * channels + xSample] = 0;
        }
        inputCount += 2 * overlapLength;
        adjustSamples();

        // Throw away any extra samples we generated due to the silence we added.
        if (outputCount > expectedOutputSamples) {
            // Only the count is lowered; the surplus frames stay in the array but are no longer
            // readable and are overwritten later.
            outputCount = expectedOutputSamples;
        }
        // Empty internal buffers.
        inputCount = midCount = 0;
        pendingSkip = 0;
    }

    public int getAvailableSamples() {
        return outputCount;
    }

    /**
     * 确保输出缓冲区有足够的容量来存储下一批样本。如果需要，将重新分配它。
     */
    private void ensureOutputCapacity(int sampleCount) {
        int minCapacity = outputCount + sampleCount;
        if (minCapacity > outputCapacity) {
            // Grows by half the current capacity plus the request, which covers outputCount +
            // sampleCount because outputCount never exceeds the old capacity; e.g. 1356 with a
            // request of 500 becomes 1356 + 678 + 500 = 2534.
            outputCapacity += outputCapacity / 2 + sampleCount;
            outputBuffer = Arrays.copyOf(outputBuffer, outputCapacity * channels);
        }
    }

    /**
     * 确保输入缓冲区有足够的容量来存储下一批样本。如果需要，将重新分配它。
     */
    private void ensureInputCapacity(int sampleCount) {
        int minCapacity = inputCount + sampleCount;
        if (minCapacity > inputCapacity) {
            // Same growth rule as ensureOutputCapacity; Arrays.copyOf keeps the existing frames
            // and zero-fills the new tail.
            inputCapacity += (inputCapacity / 2 + sampleCount);
            inputBuffer = Arrays.copyOf(inputBuffer, inputCapacity * channels);
        }
    }

    /**
     * 从输入缓冲区开头移除count个已处理的样本。
     */
    private void removeInputSamples(int count) {
        // Leaves the unprocessed frames at index 0 so the next putSamples appends after them.
        int newSize = inputCount - count;
        System.arraycopy(inputBuffer, count * channels,
                inputBuffer, 0, newSize * channels);
        this.inputCount = newSize;
    }

    /**
     * 将提供的样本添加到输出缓冲区中。
     */
    private void appendOutput(short[] buffer, int offset, int count) {
        ensureOutputCapacity(count);
        System.arraycopy(buffer, offset * channels,
                outputBuffer, outputCount * channels, count * channels);
        outputCount += count;
    }

    /**
     * 将inputBuffer中从offset开始的待跳过样本（最多overlapLength个）直接追加到输出缓冲区
     */
    private int drainPending(int offset) {
        // Copies at most overlapLength frames per call so processTempo rechecks its window bound
        // between chunks; the return value is how far the input position advances.
        int chunkCount = Math.min(overlapLength, pendingSkip);
        appendOutput(inputBuffer, offset, chunkCount);
        pendingSkip -= chunkCount;
        return chunkCount;
    }

    /**
     * 按downSampleFactor对输入降采样（对各通道及相邻样本取平均），结果存入decimatedBuffer。
     */
    private void decimateInto(short[] input, int index, int downSampleFactor) {
        // Each value is the mean of downSampleFactor consecutive frames across all channels; e.g.
        // factor 11 in stereo averages 22 shorts. Factor 1 just mixes the channels to mono, and
        // 1356 / 11 = 123 values are written at 44100 Hz.
        int numSamples = overlapLength / downSampleFactor;
        int stride = downSampleFactor * this.channels;
        int startIndex = index * this.channels;

        for (int i = 0; i < numSamples; i++) {
            int total = 0;
            for (int j = 0; j < stride; j++) {
                total += input[i * stride + startIndex + j];
            }
            int decimatedValue = total / stride;
            decimatedBuffer[i] = (short) decimatedValue;
        }
    }

    /**
     * 在[minPeriod, maxPeriod]范围内寻找与下一段差异最小的周期，同时记录差异最大的周期。
     */
    private int findPitchPeriod(short[] buffer, int first, int minPeriod, int maxPeriod) {
        int i;
        // Callers pass either mono input, where channels is 1, or decimatedBuffer with first 0, so
        // this is a plain frame offset.
        int firstBufferPos = first * this.channels;
        int minDiff = 1;
        int maxDiff = 0;
        int minRepeat = 0;
        int maxRepeat = 255;

        // For each lag, sums the absolute differences between the window starting at first and the
        // window right after it; reads extend to first + 2 * maxPeriod frames, which is
        // overlapLength.
        for (int position = minPeriod; position <= maxPeriod; position++) {
            int totalDiff = 0;
            int secondBufferPos = firstBufferPos + position;

            for (i = 0; i < position; i++) {
                totalDiff += Math.abs(buffer[firstBufferPos + i] - buffer[secondBufferPos + i]);
            }

            // 通过交叉相乘比较平均差异，避免除法。
            if (totalDiff * minRepeat < minDiff * position) {
                // minRepeat starts at 0, so the first lag is always taken; later lags win only
                // with a strictly smaller average difference.
                minRepeat = position;
                minDiff = totalDiff;
            }

            // maxRepeat starts at 255 with maxDiff 0, so any lag with a nonzero total can replace
            // it; this tracks the lag with the largest average difference.
            if (totalDiff * maxRepeat > maxDiff * position) {
                maxRepeat = position;
                maxDiff = totalDiff;
            }
        }

        // Per-frame averages, e.g. a total of 2200 over lag 110 gives 20.
        this.avgDiff = minDiff / minRepeat;
        this.altDiff = maxDiff / maxRepeat;

        return minRepeat;
    }

    /**
     * 判断是否可以重复使用上一期。
     */
    private boolean isPeriodStable(int avgDiff, int altDiff, boolean isForward) {
        // Without a previous period, or when the best match is exact, the new estimate is always
        // used.
        if (avgDiff == 0 || this.prevPeriod == 0) {
            return false;
        }

        if (isForward) {
            // 差异最大值明显大于最小值时，新周期足够可靠。
            if (altDiff > avgDiff * 3) {
                return false;
            }
            // 检查最后一个周期的相似度。
            else if (avgDiff * 2 <= this.prevDiffAvg * 3) {
                return false;
            }
        } else {
            // 新候选不比上一次差时使用新周期。
            if (avgDiff <= this.prevDiffAvg) {
                return false;
            }
        }

        // Reaching here means the new estimate looks weak, so estimatePeriod returns prevPeriod
        // instead.
        return true;
    }

    /**
     * 寻找最匹配的样本，找到音频的基本音。
     */
    private int estimatePeriod(short[] samples, int index, boolean searchForward) {
        int pitchPeriod;
        // Above 4000 Hz the search first runs on a decimated copy: at 44100 Hz the factor is 11,
        // so lags 10 to 61 are searched over 123 averaged values.
        int decimationFactor = 1;

        if (this.sampleRate > DECIMATE_RATE_LIMIT) {
            decimationFactor = this.sampleRate / DECIMATE_RATE_LIMIT;
        }

        if (this.channels == 1 && decimationFactor == 1) {
            pitchPeriod = findPitchPeriod(samples, index, this.minPeriod, this.maxPeriod);
        } else {
            decimateInto(samples, index, decimationFactor);

            int periodMin = this.minPeriod / decimationFactor;
            int periodMax = this.maxPeriod / decimationFactor;
            pitchPeriod = findPitchPeriod(this.decimatedBuffer, 0, periodMin, periodMax);

            if (decimationFactor != 1) {
                // Scales the coarse lag back to frames and refines it within 4 decimated steps
                // either side, clamped to [minPeriod, maxPeriod]; e.g. at factor 11, coarse lag 20
                // becomes 220 and is refined over 176 to 264.
                pitchPeriod *= decimationFactor;
                int minIndex = pitchPeriod - (4 * decimationFactor);
                int maxIndex = pitchPeriod + (4 * decimationFactor);

                if (minIndex < this.minPeriod) {
                    minIndex = this.minPeriod;
                }

                if (maxIndex > this.maxPeriod) {
                    maxIndex = this.maxPeriod;
                }

                if (this.channels == 1) {
                    pitchPeriod = findPitchPeriod(samples, index, minIndex, maxIndex);
                } else {
                    // Multichannel refinement runs on a full-rate channel mix.
                    decimateInto(samples, index, 1);
                    pitchPeriod = findPitchPeriod(this.decimatedBuffer, 0, minIndex, maxIndex);
                }
            }
        }

        // The returned value may be the previous period, but prevPeriod always records the fresh
        // estimate, so the next stability check compares against the newest search.
        int resultPeriod = pitchPeriod;
        if (isPeriodStable(this.avgDiff, this.altDiff, searchForward)) {
            resultPeriod = this.prevPeriod;
        }

        this.prevDiffAvg = this.avgDiff;
        this.prevPeriod = pitchPeriod;

        return resultPeriod;
    }

    /**
     * 将输出缓冲区中outputIndex之后的样本移到中间缓冲区。
     */
    private void moveToMid(int outputIndex) {
        // The delta frames from outputIndex to the end move to the mid buffer, which grows by the
        // same rule as the other buffers.
        int delta = outputCount - outputIndex;

        int newSize = midCount + delta;
        if (newSize > midCapacity) {
            midCapacity += midCapacity / 2 + delta;
            midBuffer = Arrays.copyOf(midBuffer, midCapacity * channels);
        }

        System.arraycopy(outputBuffer, outputIndex * channels,
                midBuffer, midCount * channels, delta * channels);
        outputCount = outputIndex;
        midCount += delta;
    }

    /**
     * 从中间缓冲区移除numSamples有效样本。
     */
    private void removeMid(int numSamples) {
        if (numSamples == 0) {
            return;
        }
        System.arraycopy(midBuffer, numSamples * channels,
                midBuffer, 0, (midCount - numSamples) * channels);
        midCount -= numSamples;
    }

    /**
     * 按当前重采样位置在相邻两个样本之间线性插值。
     */
    private short interpolate(short[] samples, int index, int numSamples, int denomSamples) {
        short sample0 = samples[index];
        short sample1 = samples[index + this.channels];

        // leftWeight / scaledRate is the fractional distance from the output position to input
        // frame slotIndex + 1, so sample0 gets that share and sample1 gets the rest; rightWeight
        // always reduces to scaledRate.
        int leftToInterpolate = numSamples * this.fracPos;
        int rightToInterpolate = denomSamples * (this.slotIndex + 1);

        int leftWeight = rightToInterpolate - leftToInterpolate;
        int rightWeight = rightToInterpolate - (denomSamples * this.slotIndex);
        return (short) ((leftWeight * sample0 + (rightWeight - leftWeight) * sample1) / rightWeight);
    }

    /**
     * 对输出缓冲区中inputIndex之后新生成的样本重采样。
     */
    private void changeRate(float mult, int inputIndex) {
        if (this.outputCount == inputIndex) {
            return;
        }

        int newRate = this.sampleRate;
        // E.g. sampleRate 8000 and mult 2 give scaledRate 4000, so output positions advance two
        // input frames at a time and the frame count halves.
        int scaledRate = (int) (newRate / mult);

        // Halving both keeps their ratio close while bounding the phase counters and the products
        // formed from them.
        while (scaledRate > 16384 || newRate > 16384) {
            scaledRate /= 2;
            newRate /= 2;
        }

        moveToMid(inputIndex); // 将待重采样的样本移到中间缓冲区。

        int index = 0;
        // Stops one frame short because interpolate reads the following frame at index + channels.
        while (index < this.midCount - 1) {
            // Emits each output frame whose position lies before input frame slotIndex + 1. With
            // newRate 8000 and scaledRate 4000, slot 0 emits fracPos 0, slot 1 emits nothing, slot
            // 2 emits fracPos 1, and so on.
            while ((this.slotIndex + 1) * scaledRate > this.fracPos * newRate) {
                ensureOutputCapacity(1);

                for (int channelIndex = 0; channelIndex < this.channels; channelIndex++) {
                    this.outputBuffer[this.outputCount * this.channels + channelIndex] =
                            interpolate(this.midBuffer, this.channels * index + channelIndex,
                                    newRate, scaledRate);
                }

                this.fracPos++;
                this.outputCount++;
            }

            this.slotIndex++;
            // After newRate input frames, exactly scaledRate output frames must have been
            // produced; both counters restart, and a mismatch throws.
            if (this.slotIndex == newRate) {
                this.slotIndex = 0;
                if (this.fracPos != scaledRate) {
                    throw new IllegalStateException();
                }
                this.fracPos = 0;
            }

            index += 1;
        }

        // Keeps only the final frame, which becomes the left neighbour on the next call.
        removeMid(this.midCount - 1);
    }

    /**
     * 加速：将当前周期与下一个周期交叉淡化后输出，从而跳过一个周期。
     */
    private int compressSegment(short[] input, int index, float ratio, int period) {
        int unchanged;

        // At ratio 2 or above, the crossfade lasts period / (ratio - 1) frames and the caller
        // advances by period plus that; e.g. ratio 3 and period 100 consume 150 and emit 50. Below
        // 2, the fade spans a whole period and pendingSkip copies more unchanged; e.g. ratio 1.5
        // and period 100 emit 100 for 200, then copy 100, so 300 in and 200 out.
        if (ratio >= 2.0f) {
            unchanged = (int) (period / (ratio - 1.0f));
        } else {
            unchanged = period;
            this.pendingSkip = (int) (period * (2.0f - ratio) / (ratio - 1.0f));
        }

        ensureOutputCapacity(unchanged);
        // Fades from the current period into the one after it, so one period is dropped from the
        // output.
        crossfade(unchanged, this.channels, this.outputBuffer, this.outputCount,
                input, index, input, index + period);
        this.outputCount += unchanged;

        return unchanged;
    }

    /**
     * 减速：原样输出一个周期，再追加一段交叉淡化的重复周期。
     */
    private int expandSegment(short[] input, int index, float ratio, int period) {
        int unchanged;
        int added;

        // Below ratio 0.5, emits the period plus added crossfaded frames but consumes only added;
        // e.g. ratio 0.25 and period 120 emit 160 for 40. Otherwise added is a full period and
        // pendingSkip adds unchanged frames; e.g. ratio 0.75 and period 100 emit 200 for 100, then
        // copy 200, so 300 in and 400 out.
        if (ratio < 0.5f) {
            added = (int) (period * ratio / (1.0f - ratio));
            unchanged = period + added;
        } else {
            added = period;
            unchanged = added + period;
            this.pendingSkip = (int) (period * (2.0f * ratio - 1.0f) / (1.0f - ratio));
        }

        ensureOutputCapacity(unchanged);
        System.arraycopy(input, index * this.channels,
                this.outputBuffer, this.outputCount * this.channels, period * this.channels);
        // The added part fades from the following period back to the start of this one, so the
        // repeat follows the copied period smoothly.
        crossfade(added, this.channels, this.outputBuffer, this.outputCount + period,
                input, index + period, input, index);
        this.outputCount += unchanged;

        return added;
    }

    /**
     * 按tempo比率处理输入缓冲区中的样本，并移除已处理的部分。
     */
    private void processTempo(float ratio) {
        int numSamples = this.inputCount;
        // Needs at least overlapLength frames, the span that a period search reads.
        if (numSamples < this.overlapLength) {
            return;
        }

        int pos = 0;
        int samplesGenerated;

        // Each step either drains pending frames or estimates a period and compresses or expands.
        // It repeats while a full overlap window remains past pos.
        do {
            if (this.pendingSkip > 0) {
                samplesGenerated = drainPending(pos);
            } else {
                int period = estimatePeriod(this.inputBuffer, pos, true);
                // The value added to pos counts input frames consumed; for compression that is the
                // skipped period plus the crossfade.
                if (ratio > 1.0) {
                    samplesGenerated = period + compressSegment(this.inputBuffer, pos, ratio, period);
                } else {
                    samplesGenerated = expandSegment(this.inputBuffer, pos, ratio, period);
                }
            }

            pos += samplesGenerated;
        } while (pos + this.overlapLength <= numSamples);

        removeInputSamples(pos);
    }

    /**
     * 以一定的速度处理所有可用的样本的包装函数，更新输出缓冲区以适当地包含音频。
     */
    private void adjustSamples() {
        int initialOutputCount = this.outputCount;
        // E.g. tempo 1 and rate 2 with sampleRatio 1 first expand to twice the length, then
        // resample by 2, so the overall frame count stays unchanged.
        float tempoValue = this.tempo / this.rate;
        float sampleRateValue = this.sampleRatio * this.rate;

        // Within 0.00001 of 1, stretching is skipped and all buffered input passes through
        // unchanged.
        if (tempoValue > 1.00001 || tempoValue < 0.99999) {
            processTempo(tempoValue);
        } else {
            appendOutput(this.inputBuffer, 0, this.inputCount);
            this.inputCount = 0;
        }

        // Only frames added during this call are resampled; earlier output has already been
        // resampled.
        if (sampleRateValue != 1.0f) {
            changeRate(sampleRateValue, initialOutputCount);
        }
    }

    /**
     * 通过样本或样本之间的渐淡将样本混合在一起。
     */
    private static void crossfade(int mixingSamples, int channels, short[] outputBuffer,
                                  int outputOffset, short[] inputBuffer1, int inputOffset1, short[] inputBuffer2,
                                  int inputOffset2) {
        for (int channel = 0; channel < channels; channel++) {
            int outputPos = outputOffset * channels + channel;
            int inputPos1 = inputOffset1 * channels + channel;
            int inputPos2 = inputOffset2 * channels + channel;

            // Linear fade: output starts equal to input1 and each step moves 1 / mixingSamples of
            // the weight toward input2, e.g. weights 4:0, 3:1, 2:2, 1:3 over 4 frames. With
            // mixingSamples 0, nothing is written.
            for (int sample = 0; sample < mixingSamples; sample++) {
                outputBuffer[outputPos] = (short) ((inputBuffer1[inputPos1] * (mixingSamples - sample)
                        + inputBuffer2[inputPos2] * sample) / mixingSamples);
                outputPos += channels;
                inputPos1 += channels;
                inputPos2 += channels;
            }
        }
    }
}

/*
 * Chains child filters, passing each successful output to the next filter as its input. It borrows
 * temporary buffers from the renderer's pool and keeps each only as long as it is needed. The list
 * may change from other threads, and every pass works on a copy taken at its start. The result is
 * true when any child drew or a pass-through draw happened, and false for an empty list.
 */
package com.jalnelix.android.lib.media.mediakit.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 依次应用所有filter：除最后一个外，每个filter输出到一个临时缓冲区，作为下一个filter的输入；
 * 最后一个filter直接输出到outputBuffer。
 * 某个filter未处理时，如果outputBuffer是默认帧缓冲(id为0)，则把当前输入直接绘制到outputBuffer。
 */
public class FilterGroup extends AbstractFilter {

    private final List<AbstractFilter> filters = new CopyOnWriteArrayList<>();
    private final AbstractFilter passThroughFilter = new ImageFilter();
    private final List<Frame> intermediateBuffers = new ArrayList<>(); //处理过程中的临时的缓冲区

    @Override
    protected boolean onProcess(Frame inputBuffer, Frame outputBuffer) {
        boolean filtered = false;
        // Works on a snapshot, so a filter added or removed during this pass applies only from the
        // next pass.
        final List<AbstractFilter> snapshot = new ArrayList<>(filters);
        for (int index = 0; index < snapshot.size(); ++index) {
            AbstractFilter filter = snapshot.get(index);
            Frame bufferToUse;
            final boolean hasNextFilter = index < snapshot.size() - 1;
            if (hasNextFilter) {
                // Each temporary buffer takes the size of the current input, which after the first
                // step is the previous temporary buffer.
                bufferToUse = renderer.obtainBuffer(inputBuffer.getWidth(), inputBuffer.getHeight());
                intermediateBuffers.add(bufferToUse);
            } else {
                bufferToUse = outputBuffer;
            }
            // Example with A, B and C: A draws to t1; B reads t1 and draws to t2, after which t1
            // is recycled; C reads t2 and draws to outputBuffer, and t2 is returned by
            // releaseIntermediate. If B returns false, t2 is recycled and C reads t1 instead.
            if (filter.process(inputBuffer, bufferToUse)) {
                filtered = true;
                if (intermediateBuffers.contains(inputBuffer)) {
                    renderer.recycleBuffer(inputBuffer);
                    intermediateBuffers.remove(inputBuffer);
                }
                inputBuffer = bufferToUse;
            } else if (outputBuffer.getFramebufferId() == 0) {
                passThroughFilter.process(inputBuffer, outputBuffer);
                filtered = true;
            } else {
                if (intermediateBuffers.contains(bufferToUse)) {
                    renderer.recycleBuffer(bufferToUse);
                    intermediateBuffers.remove(bufferToUse);
                }
            }
        }
        releaseIntermediate();
        return filtered;
    }

    /**
     * Returns every temporary buffer still held, including the last one read, to the renderer's
     * cache.
     */
    private void releaseIntermediate() {
        for (Frame buffer : intermediateBuffers) {
            renderer.recycleBuffer(buffer);
        }
        intermediateBuffers.clear();
    }

    public void addFilterAt(int index, AbstractFilter filter) {
        filters.add(index, filter);
    }

    public int indexOfFilter(AbstractFilter filter) {
        return filters.indexOf(filter);
    }

    public void addFilter(AbstractFilter filter) {
        filters.add(filter);
    }

    public void removeFilter(AbstractFilter filter) {
        filters.remove(filter);
    }

    public boolean containsFilter(AbstractFilter filter) {
        return filters.contains(filter);
    }

    public int getFilterCount() {
        return filters.size();
    }

    public boolean isEmpty() {
        return filters.size() == 0;
    }
}

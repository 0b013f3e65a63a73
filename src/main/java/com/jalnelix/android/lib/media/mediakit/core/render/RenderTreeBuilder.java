/*
 * Walks a render tree once per frame and fills a NodeState for each node with what that node needs
 * at that time: transform params, main filter, other filter items, masks, and each item's elapsed
 * and total time. buildFrame starts the recursive buildLayer at the root. Each node clears its
 * state, evaluates the keyframes whose span holds the local time, then recurses into its children.
 * For a NodeTree it finally writes the active transition range onto the first child involved.
 * States persist in nodeStates across frames, and FilterParams made for one frame are pooled and
 * handed out again on the next.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 渲染树遍历时，持有所有数据，构建每个{@link RenderNode}中需要使用的所有数据
 */
class RenderTreeBuilder {

    // 每个渲染节点的渲染信息，如变换矩阵
    private final Map<RenderNode, NodeState> nodeStates = new HashMap<>();
    /**
     * Target of each RenderParams interpolation. Its values are copied into the node's own params
     * right away, so one instance serves every node.
     */
    private final RenderParams scratchParams = new RenderParams();
    /**
     * Pool of FilterParams left from a node's previous build, handed out by poll() when a keyframe
     * yields FilterParams; it is never cleared.
     */
    private final LinkedList<FilterParams> recycledItems = new LinkedList<>();
    // 用于interpolate计算
    private final PurpleVGiftSession defaultWriter = new PurpleVGiftSession();
    /**
     * Default transition for FilterParams keyframes that carry no transition of their own.
     */
    private final ParamWriter defaultParamWriter = new ParamWriter();
    private final Timeline2 root;
    /**
     * Scratch lists for buildTransitions, cleared both at its start and at its end.
     */
    private final List<RenderNode> activeLayers = new ArrayList<>();
    private final List<NodeTree.Range> activeRanges = new ArrayList<>();
    // 用于double filter复用
    private final RenderParams2 rangeHolder = new RenderParams2();
    /**
     * A single item appended to a node's children when a range covers only one layer. It is shared
     * by all trees, so each use rewrites its first and second path or value.
     */
    private final RenderData overrideItem = new RenderData();
    /**
     * Makes reset() take effect only once.
     */
    private boolean released;

    public RenderTreeBuilder(Timeline2 root) {
        this.root = root;
    }

    /**
     * Example: time 500 with a root start of 100 calls buildLayer(600), whose localTime is then
     * 600 - 100 = 500.
     */
    public void buildFrame(int time) {
        // 遍历渲染树
        // time is relative to the root's start, and buildLayer subtracts that start again.
        buildLayer(time + root.getStartTime(), root);
    }

    private void buildLayer(int time, RenderNode layer) {
        // Items from this node's last build are pooled before the lists are cleared. Only
        // FilterParams are pooled, because only they are created by this class.
        NodeState state = getNodeState(layer);
        // 回收关键帧属性
        for (RenderData item : state.children) {
            // 回收渲染数据
            if (item instanceof FilterParams) {
                recycledItems.add((FilterParams) item);
            }
        }
        // 清空关键帧属性
        state.children.clear();
        state.masks.clear();

        // time is in the parent's coordinates; subtracting this node's start gives the time inside
        // the node.
        int localTime = time - layer.getStartTime();

        // 初始化 每一个渲染节点的变换信息
        initLayerTransform(localTime, layer, state);

        // 初始化layer基础参数，默认值在layer.defaultParams中
        initLayerBase(localTime, layer, state);

        // 轨道关键帧计算
        for (int i = 0; i < layer.getKeyframeCount(); i++) {
            // 遍历每个关键帧
            Keyframe2 keyframe = layer.getKeyframe(i);
            // 开始时间
            int keyframeStartTime = keyframe.getStartTime();
            // 结束时间，-1表示到layer结尾
            int keyframeEndTime;
            if (keyframe.getEndTime() != -1) {
                keyframeEndTime = keyframe.getEndTime();
            } else {
                // Example: a keyframe starting at 200 with end -1 on a 1000-long layer ends at
                // 1000 and gets duration 800. At localTime 500, its keyframeTime is 300.
                keyframeEndTime = layer.getDuration();
            }

            // The duration is stored even for keyframes that are skipped below, and a negative
            // span is clamped to 0.
            keyframe.setDuration(Math.max(keyframeEndTime - keyframeStartTime, 0));
            // 当前帧不在关键帧的时间范围中则跳过
            if (localTime < keyframeStartTime ||
                    localTime > keyframeEndTime) {
                // Both bounds are inclusive, so a frame exactly on the boundary between two
                // keyframes falls into both.
                continue;
            }
            // 当前帧所在的关键帧持续时长
            int keyframeDuration = keyframe.getLocalDuration();
            RenderData item = keyframe.getItem();
            // 当前的“关键帧在Layer上的局部时间”
            int keyframeTime = localTime - keyframeStartTime;

            keyframe.reset();
            if (item == null) {
                continue;
            }
            // The instanceof order picks the branch for an item that matches several types. When
            // several RenderParams keyframes are active at once, each overwrites the same params,
            // so the last in keyframe order wins. The same holds for RenderParams2.
            if (item instanceof RenderParams) {
                RenderParams params = state.params;
                Transition2 transition = keyframe.getTransition();
                if (transition == null) {
                    // 默认transition
                    transition = defaultWriter;
                }
                // 当前layer的局部时间localTime下，在关键帧keyframe中，满足过渡要求transition下，写数据到scratchParams
                transition.interpolate(localTime, keyframe, scratchParams);

                // Copy into easy-to-use form
                copyParams(params, scratchParams);
                // 记录关键帧已经过的时间和持续时长
                state.putStartTime(params, keyframeTime);
                state.putEndTime(params, keyframeDuration);

                // A value of -1 in the interpolated result means unset, and the layer default is
                // used instead.
                if (params.getFitMode() == -1) {
                    params.setFitMode(layer.getDefaultFitMode());
                }

                if (params.getMirrorType() == -1) {
                    params.setMirrorType(layer.getDefaultMirrorType());
                }
            } else if (item instanceof RenderParams2) {
                // 主RenderParams2,记录mainFilter
                state.mainFilter = (RenderParams2) item;
                // The keyframe's own object replaces the default main filter, so this state shares
                // it with the keyframe.
                state.putStartTime(item, keyframeTime);
                state.putEndTime(item, keyframeDuration);

            } else if (item instanceof MaskNode) {
                state.masks.add((MaskNode) item);
                state.putStartTime(item, keyframeTime);
                state.putEndTime(item, keyframeDuration);
            } else if (item instanceof FilterParams) {
                // 其他滤镜参数,复用
                FilterParams other = recycledItems.poll();
                if (other == null) {
                    other = new FilterParams();
                }
                // 当前keyframe中的过渡条件
                Transition2 transition = keyframe.getTransition();
                if (transition == null) {
                    // 默认transition
                    transition = defaultParamWriter;
                }
                // 插值，计算出属性值到other
                transition.interpolate(localTime, keyframe, other);

                // The pooled or newly created object goes into children, not the keyframe's item,
                // and it carries the interpolated values.
                state.children.add(other);
                state.putStartTime(other, keyframeTime);
                state.putEndTime(other, keyframeDuration);
            } else {
                // 其他渲染数据直接加入
                state.children.add(item);
                // Any other type of item is the keyframe's own object, so the pooling step at the
                // next build passes it over.
                state.putStartTime(item, keyframeTime);
                state.putEndTime(item, keyframeDuration);
            }
        }

        // Leaf nodes stop here; only a CompositeNode has children to visit.
        if (!(layer instanceof CompositeNode)) {
            return;
        }

        CompositeNode composite = (CompositeNode) layer;

        // 递归处理，当前CompositeNode的每一个子树
        final int childCount = composite.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RenderNode clip = composite.getChild(i);
            // time - composite.getStartTime() equals the composite's localTime, which each child
            // then reduces by its own start.
            buildLayer(time - composite.getStartTime(), clip);
        }

        if (composite instanceof NodeTree) {
            // Runs after all children are built. Building a child clears its children list and
            // resets its mainFilter, which would wipe the transition data written here.
            buildTransitions(localTime, (NodeTree) composite);
        }
    }

    /***
     * 构建transition，多个range之间的过渡
     */
    private void buildTransitions(int time, NodeTree tree) {
        activeLayers.clear();
        activeRanges.clear();

        // 收集当前时间下生效的range，以及range开始时所在的layer
        final int childCount = tree.getChildCount();
        // A layer and a range are collected when the range holds time, both ends inclusive, and
        // starts inside the layer's span [start, start + duration]. Both lists are deduplicated
        // and keep first-seen order.
        for (int i = 0; i < childCount; i++) {
            RenderNode layer1 = tree.getChild(i);
            for (NodeTree.Range range : tree.ranges) {
                // 当前时间在range上， [range.startTime time range.endTime ]
                int rangeStart = range.getStartTime();
                int rangeEnd = range.getEndTime();
                if ( rangeStart <= time && time <= rangeEnd) {
                    int layerStart = layer1.getStartTime();
                    int layerEnd = layerStart + layer1.getDuration();
                    if ( layerStart <= rangeStart && rangeStart <= layerEnd) {  // range从layer1开始
                        if (!activeLayers.contains(layer1)) {
                            activeLayers.add(layer1);
                        }

                        if (!activeRanges.contains(range)) {
                            activeRanges.add(range);
                        }
                    }
                }
            }
        }

        // Ranges are gathered in child order, so the last entry is the last range first seen, not
        // necessarily the latest-starting one. Only the first active layer in child order receives
        // transition data.
        if (activeRanges.size() >= 1 && activeLayers.size() >= 1) {
            // 取最后一个生效的range
            NodeTree.Range rangeNow = activeRanges.get(activeRanges.size() - 1);
            // gather state
            NodeState firstState = getNodeState(activeLayers.get(0));

            // 仅仅有一个layer参与过渡
            if (activeLayers.size() == 1) {
                // 初始化overrideItem
                if (!TextUtils.isEmpty(rangeNow.getStartPath())) {
                    overrideItem.setFirstPath(rangeNow.getStartPath());
                } else {
                    overrideItem.setFirstPath(null);
                    overrideItem.setFirstValue(rangeNow.getStartValue());
                }

                if (!TextUtils.isEmpty(rangeNow.getEndPath())) {
                    overrideItem.setSecondPath(rangeNow.getEndPath());
                } else {
                    overrideItem.setSecondPath(null);
                    overrideItem.setSecondValue(rangeNow.getEndValue());
                }

                // Place on top overriding master 使 overrideItem在firstState.children最上面的位置
                firstState.children.add(overrideItem);
                // range的局部时间rangeTime
                int rangeTime = time - rangeNow.getStartTime();
                // Example: a range from 1000 to 1500 at time 1200 gives a rangeTime of 200 and a
                // duration of 500.
                firstState.putStartTime(overrideItem, rangeTime);
                // range的持续时间
                firstState.putEndTime(overrideItem,
                        rangeNow.getEndTime() - rangeNow.getStartTime());
            }

            // 两个及以上layer参与过渡
            if (activeLayers.size() >= 2) {
                // 本次收集就填充到 rangeHolder，RenderParams2
                rangeHolder.setBlendEnabled(true); // 激活
                // 层对应的mainFilter
                RenderParams2 mainFilter = firstState.mainFilter;

                // 设置mainFilter和rangeNow的属性到rangeHolder，并且再重新设置给 firstState.mainFilter
                if (!TextUtils.isEmpty(mainFilter.getFirstPath())) {
                    rangeHolder.setFirstPath(mainFilter.getFirstPath());
                } else {
                    rangeHolder.setFirstPath(null);
                    rangeHolder.setFirstValue(mainFilter.getFirstValue());
                }

                if (!TextUtils.isEmpty(mainFilter.getSecondPath())) {
                    rangeHolder.setSecondPath(mainFilter.getSecondPath());
                } else {
                    rangeHolder.setSecondPath(null);
                    rangeHolder.setSecondValue(mainFilter.getSecondValue());
                }

                // Always override start/end
                if (!TextUtils.isEmpty(rangeNow.getStartPath())) {
                    // An empty start or end path sets only the value and leaves whatever path
                    // rangeHolder held before.
                    rangeHolder.setStartPath(rangeNow.getStartPath());
                } else {
                    rangeHolder.setStartValue(rangeNow.getStartValue());
                }

                if (!TextUtils.isEmpty(rangeNow.getEndPath())) {
                    rangeHolder.setEndPath(rangeNow.getEndPath());
                } else {
                    rangeHolder.setEndValue(rangeNow.getEndValue());
                }

                // rangeHolder is one shared instance, so the node's mainFilter points at it until
                // the node is built again.
                firstState.mainFilter = rangeHolder;

                int rangeTime = time - rangeNow.getStartTime();
                firstState.putStartTime(rangeHolder, rangeTime);
                firstState.putEndTime(rangeHolder,
                        rangeNow.getEndTime() - rangeNow.getStartTime());
            }
        }

        activeLayers.clear();
        activeRanges.clear();
    }


    /**
     * Copies the twelve fields one by one, so state.params keeps its identity as a key in
     * startTimes and endTimes.
     */
    private void copyParams(RenderParams to, RenderParams from) {
        to.setOpacity(from.getOpacity());
        to.setTranslateX(from.getTranslateX());
        to.setTranslateY(from.getTranslateY());
        to.setTranslateZ(from.getTranslateZ());
        to.setScaleX(from.getScaleX());
        to.setScaleY(from.getScaleY());
        to.setScaleZ(from.getScaleZ());
        to.setRotationX(from.getRotationX());
        to.setRotationY(from.getRotationY());
        to.setRotationZ(from.getRotationZ());
        to.setFitMode(from.getFitMode());
        to.setMirrorType(from.getMirrorType());
    }

    /***
     * 节点的变换信息
     */
    private void initLayerTransform(int localOffset, RenderNode layer, NodeState state) {
        // 重置参数
        RenderParams params = state.params;
        // Resets params to what applyTransform writes. The stored elapsed time is the node's
        // localTime and the total is its duration.
        defaultWriter.applyTransform(0.0f, layer.size, layer.size, params);

        state.putStartTime(params, localOffset);
        state.putEndTime(params, layer.getDuration());
    }

    /**
     * 初始化layer的基础信息，设置默认值
     * 从layer.defaultParams中取
     */
    private void initLayerBase(int localOffset, RenderNode layer,
                               NodeState state) {
        // Each build starts from the node's defaultParams object, which a RenderParams2 keyframe
        // or a transition may then replace.
        state.mainFilter = layer.defaultParams;

        state.putStartTime(state.mainFilter, localOffset);
        state.putEndTime(state.mainFilter, layer.getDuration());
    }

    /**
     * Returns null for null. Otherwise it returns the state for the node, created on the first
     * request and kept across frames; lookup goes through RenderNode's equals and hashCode.
     */
    public NodeState getNodeState(RenderNode node) {
        if (node == null) {
            return null;
        }

        NodeState ctx = nodeStates.get(node);
        if (ctx != null) {
            return ctx;
        }

        ctx = new NodeState(node);
        nodeStates.put(node, ctx);

        return ctx;
    }

    /**
     * Clears all states on the first call only, and later calls return at once. buildFrame still
     * works afterwards and creates fresh states.
     */
    public void reset() {
        if (released) {
            return;
        }
        released = true;
        nodeStates.clear();
    }

    /**
     * 单个渲染节点在当前帧的渲染状态
     */
    static class NodeState {

        public NodeState(RenderNode node) {
            layer = node;
        }

        // 核心渲染属性
        RenderParams params = new RenderParams();
        // 主滤镜属性
        RenderParams2 mainFilter;
        // 其他滤镜属性
        List<RenderData> children = new ArrayList<>();

        RenderNode layer;

        List<MaskNode> masks = new ArrayList<>();

        /**
         * Elapsed time of each item within its keyframe or range. An entry is overwritten when the
         * same object is recorded again, but entries are never removed.
         */
        Map<RenderData, Integer> startTimes = new HashMap<>();

        Map<RenderData, Integer> endTimes = new HashMap<>();

        public RenderNode getLayer() {
            return layer;
        }

        public void putStartTime(RenderData item, int startTime) {
            startTimes.put(item, startTime);
        }

        public void putEndTime(RenderData item, int endTime) {
            endTimes.put(item, endTime);
        }

        /**
         * Returns 0 for an item with no recorded time, and getEndTime does the same.
         */
        public int getStartTime(RenderData item) {
            Integer startTime = startTimes.get(item);
            if (startTime == null) {
                return 0;
            }
            return startTime;
        }

        public int getEndTime(RenderData item) {
            Integer endTime = endTimes.get(item);
            if (endTime == null) {
                return 0;
            }
            return endTime;
        }
    }
}

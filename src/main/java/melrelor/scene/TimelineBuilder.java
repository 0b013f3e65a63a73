/*
 * Turns a TemplateMaterial into a Timeline2 render tree. The constructor creates the timeline and
 * its fixed nodes: primary and secondary composite nodes under the root node, plus a separate
 * paster track. buildTimeline reads the template's tracks and materials only when it is called.
 * Template changes from appendAudioMaterial and applyMutablePaths therefore take effect only if
 * they come first. buildTimeline sends each track by type to addSegments, addFilters, addFxs or
 * addTransitions, which resolve material ids through findMaterial and attach nodes through
 * addElementToTrack. It also records the latest end time among mutable elements and the last audio
 * clip.
 */
package melrelor.scene;

import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.theme.KeyframesResBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialInfo;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialShaderBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MediaBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MutableMaterialsBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.PasterBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.SegmentsBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.TracksBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.TransformBean;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderNode;
import com.jalnelix.android.lib.media.mediakit.core.render.CompositeNode;
import com.jalnelix.android.lib.media.mediakit.core.render.NodeTree;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.Sequence;
import com.jalnelix.android.lib.media.mediakit.core.render.FilterParams;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.media2.MediaFile;

public class TimelineBuilder {

    /**
     * Ends with a separator, so relative material and shader paths from the template are appended
     * directly.
     */
    private final String downloadDir;
    private TemplateMaterial template;
    private Timeline2 rootTrack;
    /**
     * Receives filter, audio and transition tracks, plus video, image and fx tracks whose flag is
     * neither 0 nor 1.
     */
    private NodeTree mainTrack;
    private CompositeNode primaryTrack;
    private CompositeNode secondaryTrack;
    /**
     * Paster tracks go here, as a separate timeline track added with addTrack rather than as a
     * child of the root node.
     */
    private CompositeNode pasterTrack;

    /**
     * The largest end time among elements built from mutable materials; it stays 0 when there are
     * none, which leaves the template duration untouched.
     */
    private int maxDuration;

    /**
     * Overwritten by every audio material built as a TrimmableClip, so the last one in track order
     * is kept; it is null until buildTimeline finds one.
     */
    private TrimmableClip audioElement;
    private MusicModel musicModel;

    /**
     * Material ids are divided by this to get a leading type number; for example, 7000000042 /
     * 1000000000 = 7, and integer division drops the remainder.
     */
    private final long typeDivisor = 1000000000;

    public TimelineBuilder(TemplateMaterial template) {
        this.template = template;
        // The timeline takes the template's size and duration; buildTimeline may later shorten the
        // duration.
        rootTrack = new Timeline2(template.getWidth(), template.getHeight());
        rootTrack.setDuration(template.getDuration());
        mainTrack = rootTrack.getRootNode();

        primaryTrack = new CompositeNode();
        mainTrack.addChild(primaryTrack);

        secondaryTrack = new CompositeNode();
        mainTrack.addChild(secondaryTrack);

        pasterTrack = new CompositeNode();
        // Added with addTrack, so pasters sit outside the root node that holds primaryTrack and
        // secondaryTrack.
        rootTrack.addTrack(pasterTrack);

        downloadDir = template.getDownloadPath() + File.separator;
    }

    public TrimmableClip getAudioElement() {
        return audioElement;
    }

    public MusicModel getMusicModel() {
        return musicModel;
    }

    public Timeline2 buildTimeline() {
        List<TracksBean> tracksBeans = template.getTracks();
        // A template without tracks throws in debuggable builds; otherwise it returns the timeline
        // with only its fixed nodes.
        if (tracksBeans == null) {
            if (ApplicationCompat.isDebuggable()) {
                throw new AndroidRuntimeException("影集:" + template.getTitle() + ",获取轨道失败getTracks failed.");
            }
            return rootTrack;
        }


        for (TracksBean tracksBean : tracksBeans) {
            List<SegmentsBean> segments = tracksBean.getSegments();
            // Flag 0 selects primaryTrack, flag 1 selects secondaryTrack and any other flag
            // selects the root node. Only video, image and fx tracks use this choice; the other
            // types have fixed parents.
            CompositeNode parent = mainTrack;
            if (tracksBean.getFlag() == 0) {
                parent = primaryTrack;
            } else if (tracksBean.getFlag() == 1) {
                parent = secondaryTrack;
            }
            // Unknown track types match no case and are skipped.
            switch (tracksBean.getType()) {
                case "video":
                case "image":
                    addSegments(segments, parent);
                    break;
                case "fx":
                    addFxs(segments, parent);
                    break;
                case "filter":
                    addFilters(segments, mainTrack);
                    break;
                case "audio":
                    addSegments(segments, mainTrack);
                    break;
                case "paster":
                    addSegments(segments, pasterTrack);
                    break;
                case "transition":
                    addTransitions(segments, mainTrack);
                    break;
            }
        }
        // Without mutable repeat, the preview stops at the last mutable element. For example, a
        // 15000 template with mutable clips ending at 9000 gets duration 9000. If no mutable clip
        // was built, maxDuration is 0 and nothing changes.
        if (!template.getMutableRepeat()) {
            if (maxDuration < rootTrack.getDuration() && maxDuration > 0) {
                //裁剪预览视图
                rootTrack.setDuration(maxDuration);
            }
        }
        return rootTrack;
    }

    public void applyMutablePaths(List<String> paths) {
        // Without mutable repeat, duplicates are dropped and the first occurrence is kept, so [a,
        // b, a] becomes [a, b] and later paths move to lower indexes.
        if (!template.getMutableRepeat()) {
            //去重
            List<String> filteredPaths = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (!filteredPaths.contains(paths.get(i))) {
                    filteredPaths.add(paths.get(i));
                }
            }
            paths = filteredPaths;
        }

        List<MutableMaterialsBean> mutableRes = template.getMutable_materials();
        if (mutableRes != null) {
            // Path i goes to every mutable material whose index is i; materials with a larger
            // index keep their path. A null list of mutable materials changes nothing.
            for (int i = 0; i < paths.size(); i++) {
                for (int j = 0; j < mutableRes.size(); j++) {
                    MutableMaterialsBean mutMatBean = mutableRes.get(j);
                    if (mutMatBean.getIndex() == i) {
                        mutMatBean.setPath(paths.get(i));
                    }
                }
            }
        }
    }

    private void addSegments(List<SegmentsBean> segments, CompositeNode parent) {
        for (SegmentsBean segmentsBean : segments) {
            // A segment that holds its own track becomes a composite node filled recursively from
            // the nested segments. It is then placed in parent through addElementToTrack like a
            // single clip, with no material lookup.
            if (segmentsBean.getTrack() != null && segmentsBean.getTrack().getSegments() != null) {
                CompositeNode compositeNode = new CompositeNode();
                addSegments(segmentsBean.getTrack().getSegments(), compositeNode);

                addElementToTrack(segmentsBean, compositeNode, parent);
                continue;
            }

            long materialId = segmentsBean.getMaterial_id();
            MaterialInfo materialBean = findMaterial(materialId);
            // Segments whose material cannot be resolved, for example with a missing file and no
            // cache entry, are dropped.
            if (materialBean == null) {
                continue;
            }
            // buildElement has already added the element to parent; the steps below only record
            // builder state.
            RenderNode element = buildElement(materialBean, segmentsBean, parent);

            // Only mutable materials raise maxDuration; for example, end times 3000 and 8000 leave
            // 8000.
            if (materialBean.isMutable() && element != null) {
                maxDuration = Math.max(maxDuration, element.getEndTime());
            }

            String type = materialBean.getType();

            // 提取音乐信息
            if (type != null && type.equals("audio") && element != null) {
                if (element instanceof TrimmableClip) {
                    audioElement = (TrimmableClip) element;
                    musicModel = new MusicModel();
                    musicModel.setEffectId(materialId);
                }
            }

        }
    }

    private RenderNode buildElement(MaterialInfo materialBean, SegmentsBean segmentsBean, CompositeNode parent) {
        RenderNode element = null;
        // Pasters with paster type 2 become a frame Sequence; every other material, audio
        // included, becomes a TrimmableClip.
        if (!TextUtils.isEmpty(materialBean.getType()) && materialBean.getType().equals("paster") && materialBean.getPasterType() == 2) {
            element = new Sequence();
        } else {
            element = new TrimmableClip();
        }
        fillBasicInfo(element, materialBean);
        if (element instanceof Sequence) {
            fillPasterFrames((Sequence) element, materialBean);
        } else if (element instanceof TrimmableClip) {
            fillAudioVolume((TrimmableClip) element, segmentsBean, materialBean);
        }
        // The element is attached only after its source or frames are filled.
        addElementToTrack(segmentsBean, element, parent);
        return element;
    }

    private void fillBasicInfo(RenderNode element, MaterialInfo materialBean) {
        // Only video, image and paster materials get blend mode, mode and aspect ratio; audio is
        // left as built.
        if (!TextUtils.isEmpty(materialBean.getType()) && (materialBean.getType().equals("video") || materialBean.getType().equals("image") || materialBean.getType().equals("paster"))) {
            switch (materialBean.getType()) {
                case "video":
                case "image":
                case "paster":
                    element.setBlendMode(materialBean.getBlendMode());
                    element.setMode(materialBean.getMode());
                    break;
            }

            // The aspect ratio is width over height, so 1080x1920 gives 0.5625; a zero or missing
            // size skips it and avoids dividing by zero.
            if (materialBean.getWidth() > 0 && materialBean.getHeight() > 0) {
                float aspectRatio = (float) materialBean.getWidth() / materialBean.getHeight();
                element.setAspectRatio(aspectRatio);
            }
        }
    }

    private void fillPasterFrames(Sequence element, MaterialInfo materialBean) {
        int frameCount = 0;
        String localDirPath = materialBean.getPath();
        // With no path there are no frames and no frame duration.
        if (TextUtils.isEmpty(localDirPath)) {
            return;
        }
        File localDir = new File(localDirPath);
        // If the path is not an existing directory, frames come from the cached PasterMaterial's
        // local paths, in list order, keeping only files that exist.
        if (!localDir.exists() || !localDir.isDirectory()) {
            //直接使用素材盒中的数据
            long materialId = materialBean.getId();
            com.jalnelix.android.lib.media.materialbox.model.Material material = (com.jalnelix.android.lib.media.materialbox.model.Material) MaterialBoxManager.getInstance().finerMaterialLocalCache(materialId);
            if (material != null && material instanceof PasterMaterial) {
                List<String> filePathList = ((PasterMaterial) material).getLocalPaths();
                if (filePathList != null && filePathList.size() > 0) {
                    for (String filePath : filePathList) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            frameCount++;
                            MediaFile frameFile = new MediaFile(file.getAbsolutePath());
                            element.addItem(frameFile);
                        }
                    }
                }
            }
        } else {
            File[] files = localDir.listFiles();
            // Frames are expected as 0.png, 1.png and so on. The directory's entry count sets how
            // many names are tried, and each name is added unless it is a directory.
            for (int i = 0; i < files.length; i++) {
                File imageFile = new File(localDir.getAbsolutePath(), i + ".png");
                if (imageFile.isDirectory()) {
                    continue;
                }
                frameCount++;
                MediaFile frameFile = new MediaFile(imageFile.getAbsolutePath());
                element.addItem(frameFile);

            }
        }

        // Each frame gets an equal share of the material duration; for example, 2000 over 40
        // frames gives 50. With no frames, the duration is not set here.
        if (frameCount > 0) {
            element.setDuration(materialBean.getDuration() / frameCount);
        }
    }

    private void fillAudioVolume(TrimmableClip element, SegmentsBean segmentsBean, MaterialInfo materialBean) {
        // Not-mutable materials of id type 7 or 3 with no path of their own take their source from
        // the material box cache; all others use the resolved path.
        long materialType = materialBean.getId() / typeDivisor;
        if ((materialType == 7 || materialType == 3) && TextUtils.isEmpty(materialBean.getPath()) && !materialBean.isMutable()) {
            long materialId = materialBean.getId();
            addAudioFile(element, materialId);
        } else {
            String audioPath = materialBean.getPath();
            MediaFile mediaFile = new MediaFile(audioPath);
            element.setSource(mediaFile);
        }

        //添加音量
        Float volume = segmentsBean.getVolume();
        // A positive segment volume is passed to setSpeed along with setMuted(true); zero or below
        // gives speed 0 with setMuted(false).
        if (volume != null) {
            if (volume > 0) {
                element.setSpeed(volume);
                element.setMuted(true);
            } else {
                element.setMuted(false);
                element.setSpeed(0f);
            }
        } else {
            // Without a segment volume, audio and video materials get setMuted(true) with speed 1,
            // and every other type gets setMuted(false) with speed 0.
            if (TextUtils.equals(materialBean.getType(), "audio") || TextUtils.equals(materialBean.getType(), "video")) {
                element.setMuted(true);
                element.setSpeed(1);
            } else {
                element.setMuted(false);
                element.setSpeed(0f);
            }
        }
    }

    private void addAudioFile(TrimmableClip element, long materialId) {
        Material object = (Material) MaterialBoxManager.getInstance().finerMaterialLocalCache(materialId);
        // A cached PasterMaterial uses its path if that file exists, then its local path, then its
        // absolute path. A MusicMaterial uses its path. Any other object, or an empty result,
        // leaves the clip without a source.
        if (object instanceof PasterMaterial) {
            PasterMaterial pasterMaterial = (PasterMaterial) object;
            String audioPath = null;
            if (pasterMaterial != null) {
                if (new File(pasterMaterial.getPath()).exists()) {
                    audioPath = pasterMaterial.getPath();
                } else {
                    audioPath = pasterMaterial.getLocalPath();
                    if (TextUtils.isEmpty(audioPath)) {
                        audioPath = pasterMaterial.getAbsPath();
                    }
                }
            }
            if (!TextUtils.isEmpty(audioPath)) {
                MediaFile mediaFile = new MediaFile(audioPath);
                element.setSource(mediaFile);
            }
        } else if (object instanceof MusicMaterial) {
            MusicMaterial musicMaterial = (MusicMaterial) object;
            if (musicMaterial != null && !TextUtils.isEmpty(musicMaterial.getPath())) {
                String audioPath = musicMaterial.getPath();
                MediaFile mediaFile = new MediaFile(audioPath);
                element.setSource(mediaFile);
            }
        }
    }

    private void addElementToTrack(SegmentsBean segmentsBean, RenderNode element, CompositeNode parent) {
        // Source trimming applies only to TrimmableClip elements; composite nodes and sequences
        // keep just their target range.
        if (segmentsBean.getSource_timerange() != null && element instanceof TrimmableClip) {
            TrimmableClip TrimmableClip = (TrimmableClip) element;
            TrimmableClip.setStartTrim(segmentsBean.getSource_timerange().getStart());
            TrimmableClip.setEndTrim(segmentsBean.getSource_timerange().getEnd());
        }
        if (segmentsBean.getTarget_timerange() != null) {
            element.setStartTime(segmentsBean.getTarget_timerange().getStart());
            element.setEndTime(segmentsBean.getTarget_timerange().getEnd());
        }

        // Keyframes for this segment are grouped by type from the template's video keyframes, so
        // the template must have a keyframes object.
        HashMap<String, List<KeyframesResBean>> timymap = SceneBuilder.groupKeyframesByType(template.getKeyframes().getVideos(),segmentsBean);

        List<TrimmableClip> otherElements = new ArrayList<>();

        List<KeyframesResBean> keyframesResBeans = timymap.get("transform");
        applyTransform(segmentsBean, keyframesResBeans, element);

        // Each referenced material goes through buildMaterialRef. Only those that return a clip
        // are collected; the rest change element in place.
        if (segmentsBean.getMaterials_ref() != null && segmentsBean.getMaterials_ref().size() > 0) {
            List<Long> materialsRef = segmentsBean.getMaterials_ref();
            if (materialsRef != null) {
                for (Long materialId : materialsRef) {
                    TrimmableClip TrimmableClip = buildMaterialRef(materialId, segmentsBean, timymap, element, parent);
                    if (TrimmableClip != null) {
                        otherElements.add(TrimmableClip);
                    }
                }
            }
        }

        CompositeNode compositeNode = null;
        // If there are extra clips, they and element share one composite node. It copies element's
        // start and end, which were set above, and this wrapper takes the render index and goes
        // into parent in element's place.
        if (otherElements.size() > 0) {
            compositeNode = new CompositeNode();
            compositeNode.setStartTime(element.getStartTime());
            compositeNode.setEndTime(element.getEndTime());

            compositeNode.addChild(element);
            for (TrimmableClip TrimmableClip : otherElements) {
                compositeNode.addChild(TrimmableClip);
            }
        }
        if (compositeNode != null) {
            element = compositeNode;
        }
        if (segmentsBean.getRender_index() != null) {
            element.setRenderIndex(segmentsBean.getRender_index());
        }
        parent.addChild(element);
    }

    private void applyTransform(SegmentsBean segmentsBean, List<KeyframesResBean> timing, RenderNode element) {

        TransformBean transformBean = segmentsBean.getTransform();
        // Transform keyframes take precedence; the static transform applies only when the segment
        // has none.
        if (timing != null && timing.size() > 0) {
            //keyframe
            SceneBuilder.addKeyframeTransitions(downloadDir, "videos", timing, segmentsBean, null, element);
        } else if (transformBean != null) {
            SceneBuilder.applyTransform(transformBean, element);
        }
    }

    private TrimmableClip buildMaterialRef(Long materialId, SegmentsBean segmentsBean, HashMap<String, List<KeyframesResBean>> timymap, RenderNode element, CompositeNode parent) {

        // The switch uses the id's leading type number; for example, 10000000005 / 1000000000 =
        // 10. Only case 4 can return a clip; cases 10 and 16 change element, and other types are
        // ignored.
        int type = (int) (materialId / typeDivisor);
        switch (type) {
            case 4:
                //特效
                List<KeyframesResBean> fxsTiming = SceneBuilder.getKeyframeGroup(timymap, materialId + "");
                return SceneBuilder.addFxKeyframes(downloadDir, materialId, fxsTiming, segmentsBean, template.getMaterials().getFxs(), element);
            case 10:
                // 动画
                SceneBuilder.addAnimationKeyframes(downloadDir, materialId, segmentsBean, template.getMaterials().getAnimations(), element);
                break;
            case 16:
                SceneBuilder.applyMediaColorOrBlur(materialId, segmentsBean, template.getMaterials().getCanvas(), element);
                break;
        }
        return null;
    }

    private void addFilters(List<SegmentsBean> segments, CompositeNode parent) {
        for (SegmentsBean segmentsBean : segments) {
            // Every filter segment goes to the given parent, which buildTimeline always sets to
            // the root node.
            addFilter(segmentsBean, parent);
        }
    }

    private void addFilter(SegmentsBean segmentsBean, CompositeNode parent) {
        List<MaterialShaderBean> filterBeans = template.getMaterials().getFilters();
        // Every filter material whose id equals the segment's material id is applied, so a
        // repeated id is applied more than once.
        for (MaterialShaderBean m : filterBeans) {
            if (m.getId() == segmentsBean.getMaterial_id()) {
                long materialId = m.getId();
                long typeId = materialId / typeDivisor;
                FilterMaterial filterMaterial = null;
                // For type 1 ids without a template path, the cached FilterMaterial's resource
                // becomes a video layer sized by the template's width and height.
                if (typeId == 1 && TextUtils.isEmpty(m.getPath())) {
                    filterMaterial = (FilterMaterial) MaterialBoxManager.getInstance().finerMaterialLocalCache(materialId);
                    if (filterMaterial != null && !TextUtils.isEmpty(filterMaterial.getResourcePath())) {
                        TrimmableClip sequence = SceneBuilder.buildVideoLayer(filterMaterial.getResourcePath(), segmentsBean, template.getWidth(), template.getHeight());
                        parent.addChild(sequence);
                    }
                }
                // Keyframe references take precedence. Otherwise the cached filter path is used
                // when present, and if not, the template path under downloadDir.
                if (segmentsBean.getKeyframe_ref() != null && segmentsBean.getKeyframe_ref().size() > 0) {
                    //keyframe ref
                    SceneBuilder.addKeyframeTransitionsByRef(downloadDir, "filter", segmentsBean, m, template.getKeyframes().getFilters(), parent);
                } else if (filterMaterial != null && !TextUtils.isEmpty(filterMaterial.getPath())) {
                    Keyframe2 filterTrack = SceneBuilder.buildFilterSegment(segmentsBean, m, filterMaterial.getPath());
                    if (filterTrack != null) {
                        parent.addEffect(filterTrack);
                    }
                }else {
                    Keyframe2 filterTrack = SceneBuilder.buildFilterSegment(segmentsBean, m, downloadDir + m.getPath());
                    parent.addEffect(filterTrack);
                }
            }
        }
    }

    private void addTransitions(List<SegmentsBean> segments, CompositeNode parent) {
        for (SegmentsBean segmentsBean : segments) {
            addTransition(segmentsBean, parent);
        }
    }

    private void addTransition(SegmentsBean segmentsBean, CompositeNode parent) {
        List<MaterialShaderBean> filterBeans = template.getMaterials().getTransitions();
        // Transitions need the segment's target range and take shader paths under downloadDir.
        // They are added only when parent is a NodeTree, which the root node passed by
        // buildTimeline is.
        for (MaterialShaderBean m : filterBeans) {
            if (m.getId() == segmentsBean.getMaterial_id()) {
                NodeTree.Transition transitionTrack = new NodeTree.Transition();
                transitionTrack.setFragmentShaderPath(downloadDir + m.getFshPath());
                int start = segmentsBean.getTarget_timerange().getStart();
                int end = segmentsBean.getTarget_timerange().getEnd();
                transitionTrack.setStartTime(start);
                transitionTrack.setEndTime(end);
                if (parent instanceof NodeTree) {
                    ((NodeTree) parent).addTransition(transitionTrack);
                }
            }
        }
    }

    private void addFxs(List<SegmentsBean> segments, CompositeNode parent) {
        for (SegmentsBean segmentsBean : segments) {
            addFx(segmentsBean, parent);
        }
    }

    private void addFx(SegmentsBean segmentsBean, CompositeNode parent) {
        List<MaterialShaderBean> fxBeans = template.getMaterials().getFxs();
        for (MaterialShaderBean m : fxBeans) {
            if (m.getId() == segmentsBean.getMaterial_id()) {
                // With keyframe references, fx materials that have a path are skipped, and
                // pathless ones become keyframe transitions.
                if (segmentsBean.getKeyframe_ref() != null && segmentsBean.getKeyframe_ref().size() > 0) {
                    //keyframe ref
                    if (!TextUtils.isEmpty(m.getPath())) {
                        continue;
                    }
                    SceneBuilder.addKeyframeTransitionsByRef(downloadDir, "fxs", segmentsBean, m, template.getKeyframes().getFxs(), parent);
                } else if (TextUtils.isEmpty(m.getPath())) {
                    // Without references, a pathless fx becomes a shader effect over the segment's
                    // target range, with fragment and vertex shaders set only when given.
                    Keyframe2<FilterParams> fxTrack = new Keyframe2<>();
                    FilterParams params = new FilterParams();
                    if (!TextUtils.isEmpty(m.getFshPath())) {
                        params.setFragmentShaderPath(downloadDir + m.getFshPath());
                    }
                    if (!TextUtils.isEmpty(m.getVshPath())) {
                        params.setVertexShaderPath(downloadDir + m.getVshPath());
                    }
                    int start = segmentsBean.getTarget_timerange().getStart();
                    int end = segmentsBean.getTarget_timerange().getEnd();
                    fxTrack.setParams(params);
                    fxTrack.setStartTime(start);
                    fxTrack.setEndTime(end);
                    parent.addEffect(fxTrack);
                } else {
                    // An fx with a path becomes a child layer of parent instead of an effect.
                    TrimmableClip materialTrack = SceneBuilder.buildMaterialLayer(downloadDir, segmentsBean, m);
                    parent.addChild(materialTrack);
                }
            }
        }
    }

    private MaterialInfo findMaterial(long materialId) {
        // One MaterialInfo is reused across all searches. Fields copied from a match whose file is
        // missing carry into later searches and into the final cache check.
        MaterialInfo materialBean = new MaterialInfo();
        // Lists are searched in order: videos, pasters, audios, then mutable materials, and the
        // first match whose file exists wins. Video and mutable matches go through refineMaterial;
        // paster and audio matches do not.
        List<MediaBean> videos = template.getMaterials().getVideos();
        if (videos != null) {
            for (MediaBean s : videos) {
                if (s.getId() == materialId) {
                    materialBean.setId(s.getId());
                    materialBean.setWidth(s.getWidth());
                    materialBean.setHeight(s.getHeight());
                    materialBean.setType(s.getType());
                    materialBean.setBlendMode(s.getBlendMode());
                    materialBean.setMode(s.getMode());
                    if (resolveLocalPath(materialBean, s.getPath())) {
                        return refineMaterial(materialBean);
                    }
                }
            }
        }
        List<PasterBean> pasters = template.getMaterials().getPasters();
        if (pasters != null) {
            for (PasterBean s : pasters) {
                if (s.getId() == materialId) {
                    materialBean.setId(s.getId());
                    materialBean.setDuration(s.getDuration());
                    materialBean.setWidth(s.getWidth());
                    materialBean.setHeight(s.getHeight());
                    materialBean.setType(s.getType());
                    materialBean.setMode(s.getMode());
                    materialBean.setBlendMode(s.getBlendMode());
                    materialBean.setPasterType(s.getPasterType());
                    if (resolveLocalPath(materialBean, s.getPath())) {
                        return materialBean;
                    }
                }
            }
        }
        List<MediaBean> audios = template.getMaterials().getAudios();
        if (audios != null) {
            for (MediaBean a : audios) {
                if (a.getId() == materialId) {
                    materialBean.setId(a.getId());
                    materialBean.setWidth(a.getWidth());
                    materialBean.setHeight(a.getHeight());
                    materialBean.setType(a.getType());
                    materialBean.setMode(a.getMode());
                    if (resolveLocalPath(materialBean, a.getPath())) {
                        return materialBean;
                    }
                }
            }
        }
        // Mutable paths are absolute and override size only when positive. A resolved mutable
        // match is marked mutable, which later lets it raise maxDuration.
        List<MutableMaterialsBean> mutable = template.getMutable_materials();
        if (mutable != null) {
            for (MutableMaterialsBean s : mutable) {
                if (s.getId() == materialId) {
                    if (s.getWidth() > 0) {
                        materialBean.setWidth(s.getWidth());
                    }
                    if (s.getHeight() > 0) {
                        materialBean.setHeight(s.getHeight());
                    }
                    if (resolveAbsolutePath(materialBean, s.getPath())) {
                        materialBean = refineMaterial(materialBean);
                        materialBean.setMutable(true);
                        return materialBean;
                    }
                }
            }
        }

        // A match with no file still resolves if its copied id has type 7, 3 or 1 and the material
        // box cache holds it; the result then carries no path.
        long typeId = materialBean.getId() / typeDivisor;
        if ((typeId == 7 || typeId == 3 || typeId == 1) && !materialBean.isMutable()) {
            Material material = (Material) MaterialBoxManager.getInstance().finerMaterialLocalCache(materialBean.getId());
            if (material != null) {
                return materialBean;
            }
        }
        return null;
    }

    private boolean resolveLocalPath(MaterialInfo materialBean, String path) {
        // The path is relative to downloadDir. The material takes the joined path only when that
        // file exists; false tells findMaterial to keep searching.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (new File(downloadDir + path).exists()) {
            materialBean.setPath(downloadDir + path);
            return true;
        }
        return false;
    }

    private boolean resolveAbsolutePath(MaterialInfo materialBean, String path) {
        // Works like resolveLocalPath, except that the path is used as given.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (new File(path).exists()) {
            materialBean.setPath(path);
            return true;
        }
        return false;
    }

    /**
     * 刷素材的宽高
     */
    private MaterialInfo refineMaterial(MaterialInfo materialBean) {
        int mode = materialBean.getMode();
        // Only mode 99 is refined, from the media file's size. A portrait file such as 1080x1920
        // gets mode 3 and the template's size. A landscape or square file gets mode 2 and keeps
        // its size. An unreadable size leaves mode 99.
        if (mode == 99) {
            MediaFile mediaFile = new MediaFile(materialBean.getPath());
            if (mediaFile.getWidth() > 0 && mediaFile.getHeight() > 0) {
                int fitType = 2;
                int width = mediaFile.getWidth();
                if (mediaFile.getHeight() > width) {
                    fitType = 3;
                    materialBean.setWidth(template.getWidth());
                    materialBean.setHeight(template.getHeight());
                }
                materialBean.setMode(fitType);
            }
        }
        return materialBean;
    }

    public static void appendAudioMaterial(TemplateMaterial template, long audioMaterialId) {
        // Negative ids add nothing.
        if (audioMaterialId < 0) {
            return;
        }
        TracksBean tracksBean = new TracksBean();
        // Flag 0 has no effect on placement, because buildTimeline always puts audio tracks under
        // the root node.
        tracksBean.setFlag(0);
        tracksBean.setType("audio");
        List<SegmentsBean> segmentsBeans = new ArrayList<>();
        SegmentsBean segmentsBean = new SegmentsBean();
        segmentsBean.setId(audioMaterialId);
        segmentsBean.setMaterial_id(audioMaterialId);
        segmentsBeans.add(segmentsBean);
        tracksBean.setSegments(segmentsBeans);

        MediaBean mediaBean = new MediaBean();
        mediaBean.setId(audioMaterialId);
        mediaBean.setType("audio");
        // The audio MediaBean is added even if the cache lookup below fails. It has no path, so
        // findMaterial can resolve this id only through the mutable entry.
        template.getMaterials().getAudios().add(mediaBean);

        MusicMaterial m = (MusicMaterial) MaterialBoxManager.getInstance().finerMaterialLocalCache(audioMaterialId);
        // The mutable entry and the audio track are added only when the cache holds the music.
        // With index 100, applyMutablePaths replaces this path only when given at least 101 paths.
        // Call this before buildTimeline.
        if(m != null) {
            MutableMaterialsBean mutable = new MutableMaterialsBean();
            mutable.setId(audioMaterialId);
            mutable.setPath(m.getPath());
            mutable.setIndex(100);
            template.getMutable_materials().add(mutable);
            template.getTracks().add(tracksBean);
        }
    }
}

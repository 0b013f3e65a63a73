/*
 * A picture template filled from JSON by updateMaterial. That method parses a fresh instance and
 * copies its parts into this one, converting older formats (a background string, an images list, a
 * single image layout) into backgroundInfo, imageInfo and imageTemplates. The setters for
 * captions, music, pasters and filter push this material's current downloadPath into those child
 * materials, so downloadPath must be set first. fillDownloadPath does the same recursively for
 * nested templates, and convertLocalPath resolves background paths against downloadPath.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureTemplateMaterial extends Material implements Serializable {

    public static final int TYPE_NORMAL = 0;    // 普通 picTemplate素材
    public static final int TYPE_BACKGROUND = 1;// 背景bg picTemplate素材
    private static final long serialVersionUID = -5257521204203697739L;

    private List<PicTemplateBubbleMaterial> captions;

    private MusicMaterial music;
    private List<PictureTemplateMaterial> imageTemplates;       // 多张动画
    private PicTmpImageInfo imageInfo;                          // 单张动画
    private PicTemplateLayoutInfo layoutInfo;                   // 布局
    private PicTemplateBackgroundInfo backgroundInfo;           // 背景
    private List<PicTemplatePasterMaterial> pasters;
    /**
     * This stays 0 when the JSON has no crop ratio.
     */
    private float cropRatio;
    private int picTmpType;
    /**
     * updateMaterial does not copy this flag; only setOriginal changes it.
     */
    private boolean isOriginal;                                 // 是否原图

    /**
     * The deprecated fields below hold the old JSON layout. updateMaterial reads them to build the
     * newer fields.
     */
    @Deprecated
    private String background;                                  // 背景
    @Deprecated
    private List<PicTmpImageInfo> images;
    @Deprecated
    private FilterMaterial filter;
    @Deprecated
    private ImageLayoutInfo image;

    public List<PicTemplateBubbleMaterial> getCaptions() {
        return captions;
    }

    /**
     * Each caption is stamped with the downloadPath current at this call. A later change to
     * downloadPath is not pushed down.
     */
    public void setCaptions(List<PicTemplateBubbleMaterial> captions) {
        this.captions = captions;

        if (captions != null) {
            for (PicTemplateBubbleMaterial item : captions) {
                if (item.getCaption() != null) {
                    item.getCaption().setDownloadPath(this.getDownloadPath());
                }
            }
        }
    }

    public MusicMaterial getMusic() {
        return music;
    }

    /**
     * The music's own download path is overwritten with this material's.
     */
    public void setMusic(MusicMaterial music) {
        this.music = music;
        if (music != null) {
            music.setDownloadPath(this.getDownloadPath());
        }
    }

    public List<PictureTemplateMaterial> getImageTemplates() {
        return imageTemplates;
    }

    public void setImageTemplates(List<PictureTemplateMaterial> imageTemplates) {
        this.imageTemplates = imageTemplates;
    }

    public PicTmpImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(PicTmpImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public PicTemplateLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(PicTemplateLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public PicTemplateBackgroundInfo getBackgroundInfo() {
        return backgroundInfo;
    }

    public void setBackgroundInfo(PicTemplateBackgroundInfo backgroundInfo) {
        this.backgroundInfo = backgroundInfo;
    }

    public List<PicTemplatePasterMaterial> getPasters() {
        return pasters;
    }

    public void setPasters(List<PicTemplatePasterMaterial> pasters) {
        this.pasters = pasters;
        if (pasters != null) {
            for (PicTemplatePasterMaterial pasterMaterial : pasters) {
                if (pasterMaterial.getPaster() != null) {
                    // 给贴纸赋值素材本地路径
                    pasterMaterial.getPaster().setDownloadPath(this.getDownloadPath());
                }
            }
        }
    }

    public FilterMaterial getFilter() {
        return filter;
    }

    /**
     * The filter's download path is always overwritten here, even if it was already set.
     */
    public void setFilter(FilterMaterial filter) {
        this.filter = filter;
        if (filter != null) {
            this.filter.setDownloadPath(this.getDownloadPath());
        }
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
    }

    public ImageLayoutInfo getImage() {
        return image;
    }

    public void setImage(ImageLayoutInfo image) {
        this.image = image;
    }

    /**
     * The background is resolved on every read. setBackground stores the raw value.
     */
    public String getBackground() {
        return convertLocalPath(background);
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getPicTmpType() {
        return picTmpType;
    }

    public void setPicTmpType(int picTmpType) {
        this.picTmpType = picTmpType;
    }

    public List<PicTmpImageInfo> getImages() {
        return images;
    }

    public void setImages(List<PicTmpImageInfo> images) {
        this.images = images;
    }


    /**
     * Null content is ignored. Any parse error or exception is printed and swallowed. Fields
     * already copied before the failure stay updated, so the instance can end up partly refreshed.
     */
    @Override
    public void updateMaterial(String content) {
        if (content == null) {
            return;
        }
        PictureTemplateMaterial newMaterial = null;
        try {
            newMaterial = JSON.parseObject(content, PictureTemplateMaterial.class);

            // These setters run on this instance, so children are stamped with this object's
            // downloadPath, not the parsed one's.
            this.setCaptions(newMaterial.getCaptions());
            this.setFilter(newMaterial.getFilter());
            this.setPasters(newMaterial.getPasters());
            this.setMusic(newMaterial.getMusic());
            this.setPicTmpType(newMaterial.getPicTmpType());
            this.setCropRatio(newMaterial.getCropRatio());
            this.setBackground(newMaterial.getBackground());

            // 旧样式，单张图片，One Image One BackgroundImage
            if (newMaterial.getBackgroundInfo() == null) {
                PicTemplateBackgroundInfo backgroundInfo = new PicTemplateBackgroundInfo();

                if (newMaterial.getBackground() != null) {
                    backgroundInfo.setPath(this.getBackground());
                } else {    // 指定默认颜色
                    backgroundInfo.setColor("0xFFFFFFFF");
                }
                this.setBackgroundInfo(backgroundInfo);

                // 旧样式 单图资源
                if (newMaterial.getImages() != null) {
                    // Exactly one image becomes this imageInfo. Its movable flag comes from the
                    // window layout, which shares the image's own layout info when
                    // fillWindowLayout creates it.
                    if (newMaterial.getImages().size() == 1) {  // 单张动画
                        PicTmpImageInfo originPicTmpImageInfo = newMaterial.getImages().get(0);
                        fillWindowLayout(originPicTmpImageInfo);
                        originPicTmpImageInfo.getImage().setMovable(originPicTmpImageInfo.getWindowLayout().getLayoutInfo().isMovable());
                        this.setImageInfo(originPicTmpImageInfo);
                    } else {    // 多张
                        // More than one image, or an empty list, lands here. Each image is wrapped
                        // in its own sub-template, and zero images give an empty list.
                        List<PictureTemplateMaterial> pictureTemplates = new ArrayList<>();

                        for (PicTmpImageInfo pictureTemplateImage : newMaterial.getImages()) {
                            // 新增一个
                            PictureTemplateMaterial picMaterial = createMaterialWithPicInfo(pictureTemplateImage);
                            pictureTemplates.add(picMaterial);
                        }

                        // The list is stored on the parsed object so the common path below picks
                        // it up. Any imageTemplates that came from the JSON are replaced.
                        newMaterial.setImageTemplates(pictureTemplates);
                        this.setImageInfo(null);
                    }
                } else if (newMaterial.getImage() != null) {    // 旧素材类型兼容
                    // The oldest form, a single image layout, is converted together with the
                    // filter and this downloadPath.
                    this.setImageInfo(PicTmpImageInfo.create(newMaterial.getImage(), newMaterial.getFilter(), this.getDownloadPath()));
                }
            } else { // 新样式 One Image One BackgroundInfo
                // In the new format, the background path is resolved against this downloadPath
                // before it is stored.
                newMaterial.getBackgroundInfo().setPath(convertLocalPath(newMaterial.getBackgroundInfo().getPath()));
                this.setBackgroundInfo(newMaterial.getBackgroundInfo());
            }

            // 新样式，单张图样式
            if (newMaterial.getImageInfo() != null) {
                fillWindowLayout(newMaterial.getImageInfo());
                this.setImageInfo(newMaterial.getImageInfo());
            }

            // 忽略旧样式，images
            fillDownloadPath(newMaterial.getImageTemplates());
            this.setImageTemplates(newMaterial.getImageTemplates());
            this.setLayoutInfo(newMaterial.getLayoutInfo());

            // The image's download path is always replaced. Its filter's path is filled only when
            // it was unset.
            if (getImageInfo() != null) {
                ImageInfo info = getImageInfo().getImage();
                if (info != null) {
                    info.setDownloadPath(this.getDownloadPath());

                    if (info.getFilter() != null && info.getFilter().getDownloadPath() == null) {
                        info.getFilter().setDownloadPath(this.getDownloadPath());
                    }
                }
            }

            // This loop covers only direct templates. Images inside deeper nested templates are
            // not stamped here.
            if (imageTemplates != null) {
                for (PictureTemplateMaterial template : imageTemplates) {
                    if (template.getImageInfo() != null) {
                        ImageInfo info = template.getImageInfo().getImage();
                        if (info != null) {
                            info.setDownloadPath(this.getDownloadPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An existing window layout is kept. A new one shares the same layout info object as the image
     * and copies the image's crop ratio, which requires getImage() to be non-null.
     */
    private void fillWindowLayout(PicTmpImageInfo imageInfo) {
        if (imageInfo.getWindowLayout() != null) {
            return;
        }
        ImageWindowLayout info = new ImageWindowLayout();
        info.setLayoutInfo(imageInfo.getLayoutInfo());
        imageInfo.setWindowLayout(info);

        // 缩放信息转换到窗口布局里面
        info.setCropRatio(imageInfo.getImage().getCropRatio());
    }

    /**
     * 单张图片创建对象
     */
    private PictureTemplateMaterial createMaterialWithPicInfo(PicTmpImageInfo pictureTemplateImage) {
        // 新增一个
        PictureTemplateMaterial picMaterial = new PictureTemplateMaterial();

        // PicTmpImageInfo
        picMaterial.setImageInfo(pictureTemplateImage);

        // This layout info is read for the sub-template and then changed below.
        PicTemplateLayoutInfo oldLayoutInfo = pictureTemplateImage.getLayoutInfo();

        // A window layout created here shares oldLayoutInfo. The position reset further down
        // therefore changes the same position object.
        if (pictureTemplateImage.getWindowLayout() == null) {
            ImageWindowLayout ws = new ImageWindowLayout();
            ws.setLayoutInfo(oldLayoutInfo);
            pictureTemplateImage.setWindowLayout(ws);
        }

        // PicTemplateLayoutInfo
        PicTemplateLayoutInfo newLayoutInfo = new PicTemplateLayoutInfo();
        // The image's layer, angle and position move to the sub-template, which is fixed as not
        // movable. x, y and w are copied into a new PositionF before the shared position is reset;
        // height is not copied.
        newLayoutInfo.setLayer(oldLayoutInfo.getLayer());
        newLayoutInfo.setAngle(oldLayoutInfo.getAngle());
        newLayoutInfo.setMovable(false);
        PositionF pos = new PositionF();
        pos.setX(oldLayoutInfo.getPosition().getX());
        pos.setY(oldLayoutInfo.getPosition().getY());
        pos.setW(oldLayoutInfo.getPosition().getW());
        newLayoutInfo.setPosition(pos);
        picMaterial.setLayoutInfo(newLayoutInfo);

        // Inside the sub-template the image is unrotated and its window fills the template. For
        // example, an image at x 0.2, y 0.3, w 0.5, angle 30 gives a template layout with those
        // values and an image at 0, 0, w 1, angle 0, when the window layout shares the position.
        oldLayoutInfo.setAngle(0);
        PositionF position = pictureTemplateImage.getWindowLayout().getLayoutInfo().getPosition();
        position.setW(1f);
        position.setX(0);
        position.setY(0);

        // The crop ratio goes to both the template and its window layout. The image's movable flag
        // comes from the old layout, which is separate from the template layout set to false
        // above.
        picMaterial.setCropRatio(pictureTemplateImage.getImage().getCropRatio());
        picMaterial.imageInfo.getWindowLayout().setCropRatio(pictureTemplateImage.getImage().getCropRatio());
        pictureTemplateImage.getImage().setMovable(oldLayoutInfo.isMovable());

        // PicTemplateBackgroundInfo
        PicTemplateBackgroundInfo backgroundInfo = new PicTemplateBackgroundInfo();
        // Each generated template gets its own background info with a fixed color string.
        backgroundInfo.setColor("0xffffff");
        picMaterial.setBackgroundInfo(backgroundInfo);

        Log.i(TAG, " createMaterialWithPicInfo: " + picMaterial);
        TransformItem transformItem = new TransformItem();
        transformItem.setZ(oldLayoutInfo.getAngle());
        PicTemplateTransform transform = new PicTemplateTransform();
        transform.setRotation(transformItem);
        return picMaterial;
    }

    /**
     * A null or empty list is a no-op. Every template, and its pasters and captions, receives this
     * material's downloadPath. Background paths are resolved, so "bg.png" with an existing "/d"
     * becomes "/d/bg.png".
     */
    private void fillDownloadPath(List<PictureTemplateMaterial> pictureTemplates) {
        if (pictureTemplates != null && pictureTemplates.size() > 0) {
            for (PictureTemplateMaterial pictureTemplate : pictureTemplates) {
                pictureTemplate.setDownloadPath(this.getDownloadPath());

                if (pictureTemplate.getPasters() != null && pictureTemplate.getPasters().size() > 0) {
                    for (PicTemplatePasterMaterial info : pictureTemplate.getPasters()) {
                        if (info.getPaster() != null) {
                            info.getPaster().setDownloadPath(this.getDownloadPath());
                        }
                    }
                }

                if (pictureTemplate.getCaptions() != null && pictureTemplate.getCaptions().size() > 0) {
                    for (PicTemplateBubbleMaterial info : pictureTemplate.getCaptions()) {
                        if (info.getCaption() != null) {
                            info.getCaption().setDownloadPath(this.getDownloadPath());
                        }
                    }
                }

                if (pictureTemplate.getBackgroundInfo() != null) {
                    pictureTemplate.getBackgroundInfo().setPath(convertLocalPath(pictureTemplate.getBackgroundInfo().getPath()));
                }

                if (pictureTemplate.getImageTemplates() != null) {
                    // Recursion stays on this top-level object, so templates at every depth get
                    // the same downloadPath.
                    fillDownloadPath(pictureTemplate.getImageTemplates());
                }
            }
        }
    }

    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    @Override
    public String toString() {
        // fastjson serializes through the getters, so the printed background and icon are the
        // resolved paths.
        return JSON.toJSONString(this);
    }
}

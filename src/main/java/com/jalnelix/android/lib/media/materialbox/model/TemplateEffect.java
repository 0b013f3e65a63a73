/*
 * Serializable description of one template effect: an id, start and end times, optional child
 * effects and points, sizes, a rotation, and a root resource directory. Setting the resource
 * directory through setEffectResPath pushes a non-empty path down to every child and then loads
 * this effect's config. The config is the Content.json inside a folder named after effectId, and
 * it is parsed into a TemplateEffectInfo whose effect path points at that folder. Since the lookup
 * uses effectId, the id must be set before the path; changing the id later does not reload the
 * info.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.graphics.PointF;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;

public class TemplateEffect implements Serializable {
    private static final long serialVersionUID = -147705063568188336L;

    private long effectId;
    private long startTime;
    private long endTime;
    /**
     * Child effects of the same kind. They receive this effect's resource path in
     * setEffectResPath, and each one resolves its own effectId under that same root.
     */
    private List<TemplateEffect> effects;
    private List<PointF> points;
    /**
     * Only stored and printed in toString; config lookup goes through effectResPath, not this
     * field.
     */
    private String parentPath;

    private TemplateEffectInfo templateEffectInfo;

    /**
     * 在特效配置中，标记当前特效需要进行混合
     */
    private boolean mix;

    //表示这个特效走的插槽位。
    private int slot = -1;
    /**
     * 当前特效的路径
     */
    private String effectResPath = null;


    private int width;
    private int height;

    /**
     * The video size and rotation are kept apart from width and height; nothing in this class
     * derives one pair from the other.
     */
    private int videoWidth;
    private int videoHeight;
    private int rotation;

    public boolean isMix() {
        return mix;
    }

    public void setMix(boolean mix) {
        this.mix = mix;
    }

    public String getEffectResPath() {
        return effectResPath;
    }

    /**
     * The path is stored even when null or empty. In that case no child is touched, and the load
     * below returns at once, so any earlier templateEffectInfo is kept.
     */
    public void setEffectResPath(String effectResPath) {
        this.effectResPath = effectResPath;
        if (effectResPath != null && !TextUtils.isEmpty(effectResPath)){
            // Each child's setEffectResPath runs the same steps, so a deeper tree is filled
            // recursively, and every child loads its own Content.json.
            if (effects != null && effects.size() > 0){//如果同一个东西中有多个effects,其实是可以把effectResPath都给了
                for (TemplateEffect effect : effects) {
                    effect.setEffectResPath(effectResPath);
                    updateTemplateEffectInfo();
                }
            }
        }
        // Loads this effect's own config after the children have theirs.
        updateTemplateEffectInfo();

    }

    /**
     * Reads the file at <effectResPath>/<effectId>/Content.json. With effectResPath "/res" and
     * effectId 42, the file read is "/res/42/Content.json". It returns quietly when the path is
     * empty, is not an existing directory, or has no such file. Read errors are printed, not
     * thrown.
     */
    public void updateTemplateEffectInfo(){
        if (effectResPath == null || TextUtils.isEmpty(effectResPath)) {
            return;
        }


        File templateFilePath = new File(effectResPath);

        // A missing root or a plain file leaves templateEffectInfo as it was instead of clearing
        // it.
        if (!templateFilePath.exists() || !templateFilePath.isDirectory()){
            return;
        }

        String configPath = getEffectId() + File.separator + "Content.json";
        File configFile = new File(templateFilePath,configPath);
        StringBuilder result = new StringBuilder();
        if (configFile.exists()) {
            BufferedReader br = null;
            try {
                // The InputStreamReader uses the platform default charset. The loop joins lines
                // with no separator, so line breaks in the JSON are dropped.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
                String s = null;
                while ((s = br.readLine()) != null) {
                    result.append(s);
                }
                // An empty file is skipped, and the previous info stays in place.
                if (!result.toString().isEmpty()){
                    setTemplateEffectInfo(JSONObject.parseObject(result.toString(), TemplateEffectInfo.class));
                    // Gives the same folder whether or not the root ends in "/": both "/res" and
                    // "/res/" with id 42 produce "/res/42".
                    String packagePath = effectResPath.endsWith("/")? effectResPath + getEffectId(): effectResPath + File.separator+getEffectId();
                    templateEffectInfo.setEffectPath(packagePath);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the stream in finally releases the file handle even when reading or
                // parsing fails.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    public TemplateEffectInfo getTemplateEffectInfo() {
        return templateEffectInfo;
    }

    public void setTemplateEffectInfo(TemplateEffectInfo templateEffectInfo) {
        this.templateEffectInfo = templateEffectInfo;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<TemplateEffect> getEffects() {
        return effects;
    }

    public void setEffects(List<TemplateEffect> effects) {
        this.effects = effects;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getAbsolutePath(){
        return null;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "TemplateEffect{" +
                "effectId=" + effectId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", effects=" + effects +
                ", points=" + points +
                ", parentPath='" + parentPath + '\'' +
                ", templateEffectInfo=" + templateEffectInfo +
                ", mix=" + mix +
                ", width=" + width +
                ", height=" + height +
                ", slot=" + slot +
                ", effectResPath='" + effectResPath + '\'' +
                ", rotation=" + rotation +
                '}';
    }
}

package com.jalnelix.android.lib.media.materialbox.model.theme;

/**
 * Unlike the theme beans, this class is not Serializable. A Serializable object that holds one as
 * a field fails Java serialization.
 */
public class MaterialInfo {

    private long id;
    private int type;
    private String name;
    private String cover;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

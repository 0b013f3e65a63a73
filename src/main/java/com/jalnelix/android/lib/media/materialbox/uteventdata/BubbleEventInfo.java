package com.jalnelix.android.lib.media.materialbox.uteventdata;

/**
 * One applied text bubble in an edit event: material id and title, the text, rotation in degrees,
 * position, and the colours, font and italic angle the bubble was styled with (left unset when
 * the material has none).
 */
public class BubbleEventInfo implements UtEventData {
    private long id;
    private String name;
    private String text;
    private int rotation;
    private int position;
    private String bgColor;
    private String textColor;
    private String strokeColor;
    private String shadowColor;
    private String font;
    private float italicAngle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public float getItalicAngle() {
        return italicAngle;
    }

    public void setItalicAngle(float italicAngle) {
        this.italicAngle = italicAngle;
    }
}

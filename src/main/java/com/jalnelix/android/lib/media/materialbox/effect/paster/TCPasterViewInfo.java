/*
 * Holds the on-screen state of one placed sticker: edit rectangle, scale, size, rotation, offsets,
 * text, material and layer data, plus movable and segment flags. The state travels through a
 * Parcel, and writeToParcel and readFromParcel share one field order. The reader treats the last
 * three fields as optional and fills defaults when they cannot be read. Equality covers geometry,
 * text and the segment flag.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.materialbox.datacompat.StickerElementLayer;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;

public class TCPasterViewInfo implements IPasterContext {
  private static final long serialVersionUID = -934758980857565111L;

  private Rect editRect;
  private float imageScale;
  private float width;
  private float height;
  private float rotate;
  private PasterMaterial tcPasterInfo;
  private StickerElementLayer layerInfo;
  /**
   * Defaults to true, and readFromParcel also restores true when the flag cannot be read.
   */
  private boolean movable = true;
  private float movex;
  private float movey;
  private String text;
  private boolean segmentEnable;

  public TCPasterViewInfo() {

  }

  protected TCPasterViewInfo(Parcel in) {
    readFromParcel(in);
  }

  public float getImageScale() {
    return this.imageScale;
  }

  public void setImageScale(float imageScale) {
    this.imageScale = imageScale;
  }

  public void setTcPasterInfo(PasterMaterial tcPasterInfo) {
    this.tcPasterInfo = tcPasterInfo;
  }

  public PasterMaterial getTcPasterInfo() {
    return this.tcPasterInfo;
  }

  public float getWidth() {
    return this.width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public float getHeight() {
    return this.height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public Rect getEditRect() {
    return this.editRect;
  }

  public void setEditRect(Rect editRect) {
    this.editRect = editRect;
  }

  public float getRotate() {
    return this.rotate;
  }

  public void setRotate(float rotate) {
    this.rotate = rotate;
  }

  public void setSegmentEnable(boolean segmentEnable) {
    this.segmentEnable = segmentEnable;
  }

  public boolean isSegmentEnable() {
    return segmentEnable;
  }

  public float getMovex() {
    return movex;
  }

  public void setMovex(float movex) {
    this.movex = movex;
  }

  public float getMovey() {
    return movey;
  }

  public void setMovey(float movey) {
    this.movey = movey;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public StickerElementLayer getLayerInfo() {
    return layerInfo;
  }

  public void setLayerInfo(StickerElementLayer layerInfo) {
    this.layerInfo = layerInfo;
  }

  public boolean isMovable() {
    return movable;
  }

  public void setMovable(boolean movable) {
    this.movable = movable;
  }

  /**
   * Compares size, offsets, rotation, scale, segment flag, text and editRect, while material,
   * layer and movable play no part. If this instance's editRect is null, the call throws and the
   * catch returns false, even when both rectangles are null.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null || !(obj instanceof TCPasterViewInfo)) {
      return false;
    }

    TCPasterViewInfo other = (TCPasterViewInfo) obj;

    try {
      return height == other.height && width == other.width && movex == other.movex && movey == other.movey
              && rotate == other.rotate && imageScale == other.imageScale && segmentEnable == other.segmentEnable
              && TextUtils.equals(text, other.text) && editRect.equals(other.editRect);
    } catch (NullPointerException exception) {
      return false;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order here is the wire format, and readFromParcel must read the same sequence. The
   * last three values are the ones the reader treats as optional.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.editRect, flags);
    dest.writeFloat(this.imageScale);
    dest.writeFloat(this.width);
    dest.writeFloat(this.height);
    dest.writeFloat(this.rotate);
    dest.writeFloat(this.movex);
    dest.writeFloat(this.movey);
    dest.writeString(this.text);
    dest.writeSerializable(this.tcPasterInfo);
    dest.writeSerializable(this.layerInfo);
    dest.writeValue(movable);
    dest.writeValue(segmentEnable);
  }

  public void readFromParcel(Parcel source) {
    this.editRect = source.readParcelable(Rect.class.getClassLoader());
    this.imageScale = source.readFloat();
    this.width = source.readFloat();
    this.height = source.readFloat();
    this.rotate = source.readFloat();
    this.movex = source.readFloat();
    this.movey = source.readFloat();
    this.text = source.readString();
    this.tcPasterInfo = (PasterMaterial) source.readSerializable();

      // 数据中可能没有以下字段，读取失败时使用默认值并回退到原位置
    int pos1 = source.dataPosition();
    // On an exception or a null layer, the position saved just above is restored. The movable read
    // then starts from the same bytes the layer read began at.
    try {
      this.layerInfo = (StickerElementLayer) source.readSerializable();
    } catch (Exception e) {
      this.layerInfo = new StickerElementLayer(5);
      source.setDataPosition(pos1);
    }
    if (this.layerInfo == null) {
      this.layerInfo = new StickerElementLayer(5);
      source.setDataPosition(pos1);
    }

    int pos2 = source.dataPosition();
    try {
      // readValue returns an Object and the cast unboxes it. A null or non-Boolean value therefore
      // throws and lands in the catch, which leaves movable true.
      this.movable = (boolean) source.readValue(Boolean.class.getClassLoader());
    } catch (Exception e) {
      this.movable = true;
      source.setDataPosition(pos2);
    }

    int pos3 = source.dataPosition();
    try {
      // Follows the same pattern as movable, but the fallback is false.
      this.segmentEnable = (boolean) source.readValue(Boolean.class.getClassLoader());
    } catch (Exception e) {
      this.segmentEnable = false;
      source.setDataPosition(pos3);
    }
  }

  /**
   * Builds instances through the protected constructor, which delegates to readFromParcel.
   */
  public static final Parcelable.Creator<TCPasterViewInfo> CREATOR = new Parcelable.Creator<TCPasterViewInfo>() {
    @Override
    public TCPasterViewInfo createFromParcel(Parcel in) {
      return new TCPasterViewInfo(in);
    }

    @Override
    public TCPasterViewInfo[] newArray(int size) {
      return new TCPasterViewInfo[size];
    }
  };
}

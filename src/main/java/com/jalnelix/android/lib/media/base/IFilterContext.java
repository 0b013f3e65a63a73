/*
 * Parcelable contract for a filter or effect setting: a name, an identifier, an intensity, a
 * position and a map of extra named float values, each with a getter and a setter.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcelable;

import java.util.HashMap;

public interface IFilterContext extends Parcelable {

    String getName();

    String getIdentifer();

    float getIntensity();

    int getPosition();

    HashMap<String, Float> getExtraValues();

    void setName(String name);

    void setIdentifer(String identifer);

    void setIntensity(float level);

    void setPosition(int position);

    void setExtraValues(HashMap<String, Float> extraValues);

}

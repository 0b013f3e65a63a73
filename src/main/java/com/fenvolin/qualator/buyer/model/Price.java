/*
 * Holds a serializable price as a value string and an optional unit, e.g. value "9.90" with unit
 * "¥" gives the full form "¥9.90", or just "9.90" when the unit is empty.
 */
package com.fenvolin.qualator.buyer.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Price  implements Serializable{

	private static final long serialVersionUID = 7853773916577048047L;

	private String value;

	private String unit;
	
	public Price(String value,String unit){
		this.value = value;
		this.unit = unit;
	}
	public String getValue(){
		return value;
	}
	
	/**
	 * Throws NumberFormatException when value is not a parsable float, and NullPointerException
	 * when it is null.
	 */
	public float getFloatValue() throws NumberFormatException{
		return Float.parseFloat(value);
	}
	public String getUnit(){
		return unit;
	}
	
	public String getFullValue(){
		return TextUtils.isEmpty(unit)?value:unit+value;
	}
	public String toString(){
		return getFullValue();
	}
}

/*
 * Base for detail-page sections. Subclasses set type from the constants, and position alone drives
 * equality, hashing and ordering.
 */
package com.fenvolin.qualator.buyer.model.commodity;

public class CommodityDetailBaseGroup implements Comparable<CommodityDetailBaseGroup>{

	public static final int COMMODITY_COMMENT_TYPE = 0;
	public static final int COMMODITY_DETAIL_PIC_TYPE = 1;
	public static final int RECOMMEND_COMMODITY_TYPE = 2;
	public static final int COMMODITY_ADVISER_TYPE = 3;
	public static final int GROUP_TOTAL_TYPE = 4;


	public String title;
	public int type;
	private int position;//用于排序
	public CommodityDetailBaseGroup(int position) {
		this.position = position;
	}

	/**
	 * Two groups of the same class are equal when their positions match, whatever their title or
	 * type.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CommodityDetailBaseGroup that = (CommodityDetailBaseGroup) o;

		if (position != that.position) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return position;
	}

	/**
	 * Sorts ascending by position, so 2 comes before 5, and null sorts first. Equal positions
	 * compare as 0 even across subclasses, where equals returns false.
	 */
	@Override
	public int compareTo(CommodityDetailBaseGroup another) {
		if(this == another) return 0;
		if(another == null) return 1;
		if(position > another.position) return 1;
		if(position < another.position) return -1;
		return 0;
	}
}

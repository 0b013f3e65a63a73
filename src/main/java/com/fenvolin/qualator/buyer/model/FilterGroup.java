/*
 * Holds one group of filter options as a serializable bean: a display name, a column count that
 * defaults to 3, flags for multi-select and title display, and the list of Filter entries. The
 * public fields and the getter/setter pairs read and write the same state, so either route may be
 * used. getName and setName map onto level1Name, and getFilters and setFilters map onto item.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class FilterGroup implements Serializable
{
    /**
     * 版本号
     */
    private static final long serialVersionUID = 8132996539334364138L;
    /**
     * 是否多选
     */
    public boolean shouldMultSelect;
    /**
     * 是否显示标题
     */
    public boolean showTitle = true;
    /**
     * 筛选项名字
     */
    public String level1Name = "";
    /**
     * 渲染列数，默认3列
     */
    public int columns = 3;
    /**
     * 筛选项内容
     */
    public List<Filter> item;

    static
    {
        if (Boolean.FALSE)
        {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public String toString()
    {
        // Builds a debug string from the name, the column count and the filter list. A null list
        // prints as null, and the multi-select and title flags are left out.
        return "[ name="+this.level1Name
                +", columns="+this.columns
                + ", filters="+ item +"]";
    }

    /**
     * @return 筛选项内容
     */
    public List<Filter> getFilters()
    {
        return item;
    }

    /**
     * 设置筛选项内容
     */
    public void setFilters(List<Filter> filters)
    {
        // Stores the caller's list reference as it is, so later changes to that list show through
        // getFilters.
        this.item = filters;
    }

    /**
     * @return the columns
     */
    public int getColumns()
    {
        return columns;
    }

    /**
     * @param columns the columns to set
     */
    public void setColumns(int columns)
    {
        this.columns = columns;
    }

    /**
     * @return 名字
     */
    public String getName()
    {
        return level1Name;
    }

    /**
     * @param name 设置名字
     */
    public void setName(String name)
    {
        this.level1Name = name;
    }

    /**
     * @return 是否多选
     */
    public boolean isShouldMultSelect()
    {
        return shouldMultSelect;
    }

    /**
     * @param isMultSelect 设置是否多选
     */
    public void setShouldMultSelect(boolean isMultSelect)
    {
        this.shouldMultSelect = isMultSelect;
    }

    public boolean isShowTitle()
    {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle)
    {
        this.showTitle = showTitle;
    }
}

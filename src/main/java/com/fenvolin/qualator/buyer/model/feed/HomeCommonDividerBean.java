/*
 * Home feed bean for a shared divider whose content is one separator image.
 */
package com.fenvolin.qualator.buyer.model.feed;

//通用分割线
public class HomeCommonDividerBean extends BaseFeedBean {
    public CommonDividerBean feed;

    public static class CommonDividerBean {
        public String separateImg;
    }
}

/*
 * Serializable holder for a link's address, preview image and title strings.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

public class DetailLinkBean implements Serializable {
    public String url;//链接地址
    public String urlImage;//链接图像
    public String urlTitle;//链接地址标题
}

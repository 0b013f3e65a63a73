package com.jalnelix.android.wdb.goods.bean.description;

import java.util.List;

/**
 * Album of pictures of the description.
 */
public class DescriptionImgAlbum extends BaseDescriptionBean {
    public List<DescriptionImgBean> imgs;
}

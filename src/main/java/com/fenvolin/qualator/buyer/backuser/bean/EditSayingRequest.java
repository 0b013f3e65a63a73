package com.fenvolin.qualator.buyer.backuser.bean;

import com.jalnelix.vap.android.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说编辑请求
 */
public class EditSayingRequest extends BaseRequest {

    //   说说ID
    public long sayingId;
    //   说说图片
    public List<String> imgList = new ArrayList<>();
    //   说说商品ID
    public List<String> itemIdList = new ArrayList<>();
}

/*
 * Serializable public-field payload with a new circle's name, logo image and introduction text.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqCreateGroup implements Serializable {
    public String name;//圈名称
    public String logo;//圈logo图片
    public String description;//圈介绍
}

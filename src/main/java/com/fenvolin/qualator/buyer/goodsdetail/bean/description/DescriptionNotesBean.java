/*
 * Diary-note section of a description, carrying the note's id, title, image, like and click
 * counts, and the address opened on tap.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

public class DescriptionNotesBean extends BaseDescriptionBean {
    // 日记id
    public String diaryId;
    //标题
    public String diaryTitle;
    //图片
    public String diaryImg;
    //点赞
    public int likeNum;
    //点击量
    public int clickNum;
    //点击跳转url
    public String diaryUrl;

    public DescriptionNotesBean() {

    }
}

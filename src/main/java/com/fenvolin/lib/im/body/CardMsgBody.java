/*
 * A card message body whose card type, picture URL, title, text, jump URL, scheme and data are
 * kept as detail attributes. Every setter skips null or empty values, and the media and show types
 * are fixed at 8 for the show type.
 */
package com.fenvolin.lib.im.body;

import android.text.TextUtils;

import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

public class CardMsgBody extends AbsMsgBody {

    private static final String CARD_TYPE = "card_type";
    private static final String PIC_URL = "pic_url";
    private static final String TITLE = "title";
    private static final String TEXT = "text";
    private static final String JUMP_URL = "jump_url";
    private static final String SCHEME = "scheme";
    private static final String DATA = "data";

    public void setCardType(String card_type){
        // A null or empty value is ignored. An earlier value stays, and no null is put into the
        // Hashtable the base class creates.
        if (!TextUtils.isEmpty(card_type))
            addAttributeToDetail(CARD_TYPE, card_type);
    }

    public void setPicUrl(String pic_url){
        if (!TextUtils.isEmpty(pic_url))
            addAttributeToDetail(PIC_URL, pic_url);
    }

    public void setTitle(String title){
        if (!TextUtils.isEmpty(title))
            addAttributeToDetail(TITLE, title);
    }

    public void setText(String text){
        if (!TextUtils.isEmpty(text))
            addAttributeToDetail(TEXT, text);
    }

    public void setJumpUrl(String jump_url){
        if (!TextUtils.isEmpty(jump_url))
            addAttributeToDetail(JUMP_URL, jump_url);
    }

    public void setData(String data){
        if (!TextUtils.isEmpty(data))
            addAttributeToDetail(DATA, data);
    }

    public void setScheme(String scheme){
        if (!TextUtils.isEmpty(scheme))
            addAttributeToDetail(SCHEME, scheme);
    }

    /**
     * Starts with no attributes; the setters fill the detail map.
     */
    public CardMsgBody(){

    }

    public CardMsgBody(Map<String, Object> userData, String msgBody, Map<String, Object> detailAttributes,
                       Map<String, Object> extraAttributes) {
        super(userData, msgBody, detailAttributes, extraAttributes);
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_CARD.getValue();
    }

    @Override
    public int getShowType() {
        return 8;
    }
}

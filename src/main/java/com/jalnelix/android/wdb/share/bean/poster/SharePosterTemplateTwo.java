package com.jalnelix.android.wdb.share.bean.poster;

/**
 * 海报模板二 (postType 2)。
 */
public class SharePosterTemplateTwo extends SharePosterBean {
}

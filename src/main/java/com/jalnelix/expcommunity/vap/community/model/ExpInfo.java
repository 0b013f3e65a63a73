/*
 * Serializable bean for one expert post as returned to the client. It holds author, circle and
 * topic identifiers, counts, status, a list of typed content blocks and an array of picture
 * strings, all as public fields. toString lists every field for logging, and the nested content
 * blocks print through their own toString. Numeric fields hold 0 and object fields hold null until
 * they are assigned.
 */
package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * description :返回的专家信息对象bean
 */
public class ExpInfo  implements Serializable{
    public String appId;
    public String appType;
    public String authorId;
    public String authorNick;
    public String authorPic;
    public String introduction;
    public String authorType;
    public String circleId;
    public int commentCount;
    /**
     * Ordered content blocks; when the bean is printed, each block appears as its own
     * "contentInfo{...}" text.
     */
    public List<ContentInfo> content;
    public String features;
    public String gmtCreate;
    public String gmtModified;
    /**
     * An int, yet toString prints it inside quotes like the string fields.
     */
    public int id;
    public String pic;
    public int popularCount;
    public int praiseCount;
    public String reason;
    public String source;
    public String sourceId;
    public String sourceUrl;
    public int status;
    public String title;
    public int topicId;
    /**
     * Printed under the label isInFavour in toString.
     */
    public boolean inFavour;
    public String topicTitle;
    /**
     * An array, so toString uses Arrays.toString to list its elements; plain concatenation would
     * print only the array's type and hash.
     */
    public String[] pics;
    public int leftCount;
    public String expertIcon;
    public boolean authorIsExpert;

    @Override public String toString() {
        return "ExpInfo{"
                + "appId='"
                + appId
                + '\''
                + ", appType='"
                + appType
                + '\''
                + ", authorId='"
                + authorId
                + '\''
                + ", authorNick='"
                + authorNick
                + '\''
                + ", authorPic='"
                + authorPic
                + '\''
                + ", introduction='"
                + introduction
                + '\''
                + ", authorType='"
                + authorType
                + '\''
                + ", circleId='"
                + circleId
                + '\''
                + ", commentCount="
                + commentCount
                + ", content="
                + content
                + ", features='"
                + features
                + '\''
                + ", gmtCreate='"
                + gmtCreate
                + '\''
                + ", gmtModified='"
                + gmtModified
                + '\''
                + ", id='"
                + id
                + '\''
                + ", pic='"
                + pic
                + '\''
                + ", popularCount="
                + popularCount
                + ", praiseCount="
                + praiseCount
                + ", reason='"
                + reason
                + '\''
                + ", source='"
                + source
                + '\''
                + ", sourceId='"
                + sourceId
                + '\''
                + ", sourceUrl='"
                + sourceUrl
                + '\''
                + ", status="
                + status
                + ", title='"
                + title
                + '\''
                + ", topicId="
                + topicId
                + ", isInFavour="
                + inFavour
                + ", topicTitle='"
                + topicTitle
                + '\''
                + ", pics="
                + Arrays.toString(pics)
                + ", leftCount="
                + leftCount
                + ", expertIcon='"
                + expertIcon
                + '\''
                + ", authorIsExpert="
                + authorIsExpert
                + '}';
    }

    /**
     * One content block as a type/value string pair; static, so it can be created and serialized
     * without an ExpInfo.
     */
    public static class ContentInfo implements Serializable{
      public String type;
      public String value;

       @Override public String toString() {
          return "contentInfo{"
                  + "type='"
                  + type
                  + '\''
                  + ", value='"
                  + value
                  + '\''
                  + '}';
        }
    }


}

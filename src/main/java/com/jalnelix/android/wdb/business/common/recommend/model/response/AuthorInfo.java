package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;

/** The author of a recommended feed card. */
public class AuthorInfo implements Serializable {
    public String authorId;
    public String authorName;
    public String authorLogo;
    public TalentInfo talentInfo;

    public static class TalentInfo implements Serializable {
        /** True for a recognised expert author. */
        public boolean ifTalent;
        /** The talent line shown under the author, e.g. a field of expertise. */
        public String info;
    }
}

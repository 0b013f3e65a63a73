/*
 * Serializable list of user relations plus an invitation url; the constructor starts the list
 * empty, so iteration needs no null check.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewFriendListResponse implements Serializable {

    public List<UserRel> userRelList;
    public String invitationUrl;

    public NewFriendListResponse() {
        userRelList = new ArrayList<>();
    }


    /**
     * Each relation holds two ids, a nickname, two logo fields and a reason string.
     */
    public static final class UserRel implements Serializable{

        public String userId;
        public String employeesLogo;
        public String logo;
        public String reason;
        public String nickName;
        public String uid;
    }
}

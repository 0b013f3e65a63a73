package com.jalnelix.android.wdb.my.thor.model.my;

import java.io.Serializable;
import java.util.List;

/**
 * The users asked for by id. checkAgreement tells whether the user has already confirmed the
 * settings agreement, which turns the settings reminder off.
 */
public class MedusaUserInfo implements Serializable {
    public List<User> users;

    public static class User implements Serializable {
        public String userId;
        public boolean checkAgreement;
    }
}

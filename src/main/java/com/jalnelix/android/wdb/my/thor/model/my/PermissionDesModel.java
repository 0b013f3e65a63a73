package com.jalnelix.android.wdb.my.thor.model.my;

import java.io.Serializable;

/**
 * One system permission the privacy settings list: its type (the detail page's key), name, a
 * one-line sub text, the longer description, the Android permissions it stands for, and whether
 * they are all granted now.
 */
public class PermissionDesModel implements Serializable {
    public int type;
    public String name;
    public String sub;
    public String des;
    public String[] p;
    public boolean hasAllow;
}

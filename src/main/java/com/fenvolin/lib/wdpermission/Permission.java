package com.fenvolin.lib.wdpermission;

/**
 * A permission asked for and how the user answered: granted, and whether the system would still
 * show a rationale for it (false after "never ask again").
 */
public class Permission {
    public final String name;
    public boolean granted;
    public boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}

/*
 * Identifies a target class by its package name and class name. The constructors and setters
 * require both to be non-empty and throw RuntimeException otherwise. equals and hashCode depend on
 * both strings, so changing a field through a setter while the instance is stored in a hash-based
 * collection can make it unfindable there.
 */
package com.jalnelix.android.messager.common;

import android.text.TextUtils;

public final class TargetName {
   /**
    * A shared zero-length array for returning no targets without allocating a new one.
    */
   public static final TargetName[] EMPTY_ARRAY = new TargetName[0];
    private String className;
    private String packageName;

    public TargetName(Class<?> clz) {
        this(TargetNames.getPackageName(clz), TargetNames.getClassName(clz));
    }

    public TargetName(String packageName, String className) {
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("package name is empty!");
        }
        if (TextUtils.isEmpty(className)) {
            throw new RuntimeException("class name is empty!");
        }
        this.packageName = packageName;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        if (TextUtils.isEmpty(className)) {
            throw new RuntimeException("class name is empty!");
        }
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("package name is empty!");
        }
        this.packageName = packageName;
    }

    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return super.hashCode();
        }
        // The hash is the sum of the two string hashes. For example, ("a", "b") and ("b", "a")
        // hash alike, but equals still tells them apart.
        return packageName.hashCode() + className.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The classes must match exactly, and because TargetName is final, a subclass instance can
        // never compare equal.
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        TargetName name = (TargetName) obj;
        // String.valueOf turns a null field into "null", so this comparison cannot throw.
        return String.valueOf(packageName).equals(String.valueOf(name.packageName)) &&
                String.valueOf(className).equals(String.valueOf(name.className));
    }

    @Override
    public String toString() {
        return "TargetName{" +
                "className='" + className + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}

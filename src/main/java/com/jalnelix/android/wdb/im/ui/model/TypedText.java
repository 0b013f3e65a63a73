/*
 * Holds a text together with an integer kind; TYPE_ONE and TYPE_TWO are the named kinds.
 */
package com.jalnelix.android.wdb.im.ui.model;

public class TypedText {

    public final static int TYPE_ONE=1;
    public final static int TYPE_TWO=2;

    public String text;
    public int kind;

    public TypedText(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }
}

// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.badlogic.gdx.utils;

/** Float list: a holds the values, b is how many count. */
public class v {

    public float[] a;
    public int b;

    public v(int capacity) {
        a = new float[capacity];
    }

    /** Sets the size, growing the storage as needed. */
    public float[] d(int newSize) {
        if (newSize > a.length) {
            float[] grown = new float[newSize];
            System.arraycopy(a, 0, grown, 0, b);
            a = grown;
        }
        b = newSize;
        return a;
    }

    public float a(int index) {
        if (index >= b) {
            throw new IndexOutOfBoundsException("index " + index + " >= size " + b);
        }
        return a[index];
    }
}

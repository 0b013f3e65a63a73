package com.jalnelix.android.wdb.my.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits text by weight: a character outside Latin-1 (such as a Chinese character) weighs 2,
 * any other 1. Input that would pass the limit is cut to what still fits.
 */
public class ByteLengthInputFilter implements InputFilter {
    private final int maxLength;

    public ByteLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    /** The number of characters above U+00FF, each of which weighs one more than its length. */
    public static int countDoubleByteChars(CharSequence text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                count++;
            }
        }
        return count;
    }

    private static int weight(CharSequence text) {
        return text.length() + countDoubleByteChars(text);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int kept = weight(dest) - weight(dest.subSequence(dstart, dend));
        int room = maxLength - kept;
        CharSequence insert = source.subSequence(start, end);
        if (weight(insert) <= room) {
            return null;
        }
        int cut = 0;
        int used = 0;
        while (cut < insert.length()) {
            int w = insert.charAt(cut) > 0xFF ? 2 : 1;
            if (used + w > room) {
                break;
            }
            used += w;
            cut++;
        }
        return insert.subSequence(0, cut);
    }
}

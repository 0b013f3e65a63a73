/*
 * Package-private class whose only content is a static initializer guarded by Boolean.FALSE.
 */
package com.fenvolin.qualator.buyer.fragment;

import com.android.internal.util.Predicate;

class ProductTemplateFragment$1 {
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}

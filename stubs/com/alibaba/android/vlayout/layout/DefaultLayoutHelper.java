// Stand-in for vlayout (com.alibaba.android.vlayout): the helper used when an adapter names none (a plain list).
package com.alibaba.android.vlayout.layout;

public class DefaultLayoutHelper extends LinearLayoutHelper {
}

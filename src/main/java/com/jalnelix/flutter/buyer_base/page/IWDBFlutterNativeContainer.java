package com.jalnelix.flutter.buyer_base.page;

/** A native container (activity or fragment) of a Flutter page in this app. */
public interface IWDBFlutterNativeContainer {
    /** Whether the page may be closed by sliding it to the right. */
    boolean supportSlideBack();
}

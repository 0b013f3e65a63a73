package com.jalnelix.flutter.buyer_assemble.view.model;

/**
 * The live room index the card reads (live info with its status and play urls); the same answer
 * the live pages read.
 */
public class LiveIndexBean extends com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean {
}

/*
 * Declares an activity screen that adds nothing to BaseActivity.
 */
package com.fenvolin.qualator.buyer.activity;

public class HotFoodsActivity extends BaseActivity {
}

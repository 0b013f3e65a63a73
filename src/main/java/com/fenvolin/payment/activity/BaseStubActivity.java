package com.fenvolin.payment.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Empty FragmentActivity subclass that adds no behaviour of its own.
 */
public class BaseStubActivity extends FragmentActivity {
}

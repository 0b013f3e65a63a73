/*
 * Empty FragmentActivity subclass that adds no behavior of its own.
 */
package com.fenvolin.payment.activity;

import androidx.fragment.app.FragmentActivity;

public class BaseStubActivity extends FragmentActivity {
}

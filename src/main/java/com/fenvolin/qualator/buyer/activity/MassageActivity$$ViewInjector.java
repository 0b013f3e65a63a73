/*
 * Links MassageActivity's tab group and pager fields to views found by id, and routes one view's
 * clicks to onBack; reset clears both fields and leaves the listener in place.
 */
package com.fenvolin.qualator.buyer.activity;

import androidx.viewpager.widget.ViewPager;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

public class MassageActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, MassageActivity paramMassageActivity, Object paramObject)
  {
    paramMassageActivity.rgMessage = ((RadioGroup)paramFinder.findRequiredView(paramObject, 2131296374, "field 'rgMessage'"));
    paramMassageActivity.viewPager = ((ViewPager)paramFinder.findRequiredView(paramObject, 2131296350, "field 'viewPager'"));
    ((android.view.View) paramFinder.findRequiredView(paramObject, 2131296311, "method 'onBack'")).setOnClickListener(new MassageBackClickListener(paramMassageActivity));
  }

  public static void reset(MassageActivity paramMassageActivity)
  {
    paramMassageActivity.rgMessage = null;
    paramMassageActivity.viewPager = null;
  }
}

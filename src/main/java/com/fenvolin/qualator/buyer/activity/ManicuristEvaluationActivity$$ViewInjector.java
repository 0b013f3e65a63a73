/*
 * Connects ManicuristEvaluationActivity's annotated view fields and click methods to the views of
 * the given source through ButterKnife's Finder. inject looks up each view by id with
 * findRequiredView, casts it to the field's type, and sets click listeners that forward to onBack
 * and makeOrder through small listener classes that hold the activity. reset sets the 17 fields
 * back to null and does not remove the listeners.
 */
package com.fenvolin.qualator.buyer.activity;

import androidx.viewpager.widget.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.widget.tag.TagView;

public class ManicuristEvaluationActivity$$ViewInjector
{
  /**
   * paramObject is the source the views are searched in. ButterKnife's findRequiredView throws
   * when an id is not found, and the quoted field or method name goes into that error message.
   */
  public static void inject(ButterKnife.Finder paramFinder, ManicuristEvaluationActivity paramManicuristEvaluationActivity, Object paramObject)
  {
    paramManicuristEvaluationActivity.ivManicurist = ((SimpleDraweeView)paramFinder.findRequiredView(paramObject, 2131296336, "field 'ivManicurist'"));
    paramManicuristEvaluationActivity.textName = ((TextView)paramFinder.findRequiredView(paramObject, 2131296337, "field 'textName'"));
    paramManicuristEvaluationActivity.ratingBar = ((RatingBar)paramFinder.findRequiredView(paramObject, 2131296338, "field 'ratingBar'"));
    paramManicuristEvaluationActivity.textDistance = ((TextView)paramFinder.findRequiredView(paramObject, 2131296339, "field 'textDistance'"));
    paramManicuristEvaluationActivity.textServeTimes = ((TextView)paramFinder.findRequiredView(paramObject, 2131296343, "field 'textServeTimes'"));
    paramManicuristEvaluationActivity.textAccurate = ((TextView)paramFinder.findRequiredView(paramObject, 2131296340, "field 'textAccurate'"));
    paramManicuristEvaluationActivity.textTechnique = ((TextView)paramFinder.findRequiredView(paramObject, 2131296341, "field 'textTechnique'"));
    paramManicuristEvaluationActivity.textService = ((TextView)paramFinder.findRequiredView(paramObject, 2131296342, "field 'textService'"));
    paramManicuristEvaluationActivity.tagView = ((TagView)paramFinder.findRequiredView(paramObject, 2131296344, "field 'tagView'"));
    paramManicuristEvaluationActivity.rgComment = ((RadioGroup)paramFinder.findRequiredView(paramObject, 2131296345, "field 'rgComment'"));
    paramManicuristEvaluationActivity.rbCommentAll = ((RadioButton)paramFinder.findRequiredView(paramObject, 2131296346, "field 'rbCommentAll'"));
    paramManicuristEvaluationActivity.rbCommentGood = ((RadioButton)paramFinder.findRequiredView(paramObject, 2131296347, "field 'rbCommentGood'"));
    paramManicuristEvaluationActivity.rbCommentNormal = ((RadioButton)paramFinder.findRequiredView(paramObject, 2131296348, "field 'rbCommentNormal'"));
    paramManicuristEvaluationActivity.rbCommentBad = ((RadioButton)paramFinder.findRequiredView(paramObject, 2131296349, "field 'rbCommentBad'"));
    paramManicuristEvaluationActivity.viewPager = ((ViewPager)paramFinder.findRequiredView(paramObject, 2131296350, "field 'viewPager'"));
    // progressView is stored without a cast because the field is declared as a plain View.
    paramManicuristEvaluationActivity.progressView = paramFinder.findRequiredView(paramObject, 2131296351, "field 'progressView'");
    paramManicuristEvaluationActivity.textTitle = ((TextView)paramFinder.findRequiredView(paramObject, 2131296325, "field 'textTitle'"));
    ((android.view.View) paramFinder.findRequiredView(paramObject, 2131296311, "method 'onBack'")).setOnClickListener(new ManicuristBackClickListener(paramManicuristEvaluationActivity));
    ((android.view.View) paramFinder.findRequiredView(paramObject, 2131296327, "method 'makeOrder'")).setOnClickListener(new ManicuristOrderClickListener(paramManicuristEvaluationActivity));
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay on their views.
   */
  public static void reset(ManicuristEvaluationActivity paramManicuristEvaluationActivity)
  {
    paramManicuristEvaluationActivity.ivManicurist = null;
    paramManicuristEvaluationActivity.textName = null;
    paramManicuristEvaluationActivity.ratingBar = null;
    paramManicuristEvaluationActivity.textDistance = null;
    paramManicuristEvaluationActivity.textServeTimes = null;
    paramManicuristEvaluationActivity.textAccurate = null;
    paramManicuristEvaluationActivity.textTechnique = null;
    paramManicuristEvaluationActivity.textService = null;
    paramManicuristEvaluationActivity.tagView = null;
    paramManicuristEvaluationActivity.rgComment = null;
    paramManicuristEvaluationActivity.rbCommentAll = null;
    paramManicuristEvaluationActivity.rbCommentGood = null;
    paramManicuristEvaluationActivity.rbCommentNormal = null;
    paramManicuristEvaluationActivity.rbCommentBad = null;
    paramManicuristEvaluationActivity.viewPager = null;
    paramManicuristEvaluationActivity.progressView = null;
    paramManicuristEvaluationActivity.textTitle = null;
  }
}

/*
 * Fills the eight fields of a ManicuristAdapter row holder: photo, name, distance, rating bar,
 * service-count text, tag view, selection icon and info area. inject finds each view by id in the
 * source, casts it to the field's type and stores it in field order. reset nulls the same eight
 * fields so the holder drops its references.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.widget.tag.TagView;

public class ManicuristAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ManicuristAdapter$ViewHolder target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, and the quoted description names the field that
    // was not found.
    view = finder.findRequiredView(source, 2131296336, "field 'ivManicurist'");
    target.ivManicurist = (SimpleDraweeView) view;
    view = finder.findRequiredView(source, 2131296337, "field 'textManicurist'");
    target.textManicurist = (TextView) view;
    view = finder.findRequiredView(source, 2131296339, "field 'textManicuristDistance'");
    target.textManicuristDistance = (TextView) view;
    view = finder.findRequiredView(source, 2131296338, "field 'ratingBar'");
    target.ratingBar = (RatingBar) view;
    view = finder.findRequiredView(source, 2131296343, "field 'textManicuristServeTimes'");
    target.textManicuristServeTimes = (TextView) view;
    view = finder.findRequiredView(source, 2131296344, "field 'tagView'");
    target.tagView = (TagView) view;
    view = finder.findRequiredView(source, 2131296468, "field 'ivManicuristSelection'");
    target.ivManicuristSelection = (ImageView) view;
    view = finder.findRequiredView(source, 2131296469, "field 'manicuristInfoView'");
    target.manicuristInfoView = view;
  }

  public static void reset(ManicuristAdapter$ViewHolder target) {
    target.ivManicurist = null;
    target.textManicurist = null;
    target.textManicuristDistance = null;
    target.ratingBar = null;
    target.textManicuristServeTimes = null;
    target.tagView = null;
    target.ivManicuristSelection = null;
    target.manicuristInfoView = null;
  }
}

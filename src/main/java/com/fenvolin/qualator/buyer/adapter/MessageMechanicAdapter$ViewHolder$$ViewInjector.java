/*
 * Binds the six widgets of a mechanic row, an avatar image view and five text views, to the
 * holder's fields through the ButterKnife finder, casting each one; reset sets every field back to
 * null so the holder drops its view references.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.facebook.drawee.view.SimpleDraweeView;

public class MessageMechanicAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup is required, so a layout without one of these views fails here, with the quoted
   * field name in the message.
   */
  public static void inject(Finder finder, final MessageMechanicAdapter.ViewHolder target, Object source) {
    target.ivMechanic = (SimpleDraweeView) finder.findRequiredView(source, 2131296353, "field 'ivMechanic'");
    target.textMechanicName = (TextView) finder.findRequiredView(source, 2131296354, "field 'textMechanicName'");
    target.textMechanicState = (TextView) finder.findRequiredView(source, 2131296478, "field 'textMechanicState'");
    target.textMechanicInfo = (TextView) finder.findRequiredView(source, 2131296355, "field 'textMechanicInfo'");
    target.textMechanicIntro = (TextView) finder.findRequiredView(source, 2131296357, "field 'textMechanicIntro'");
    target.textMechanicDistance = (TextView) finder.findRequiredView(source, 2131296479, "field 'textMechanicDistance'");
  }

  public static void reset(MessageMechanicAdapter.ViewHolder target) {
    target.ivMechanic = null;
    target.textMechanicName = null;
    target.textMechanicState = null;
    target.textMechanicInfo = null;
    target.textMechanicIntro = null;
    target.textMechanicDistance = null;
  }
}

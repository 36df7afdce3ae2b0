/*
 * A TextView that sets its typeface from the asset "b.ttf" in both constructors, so every instance
 * loads the font file from assets again.
 */
package com.dorrabex.stepbysteppolicesuit.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    public MyTextView(final Context context) {
        super(context);
      setCustomFont();
    }
  public MyTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setCustomFont();
  }

  private void setCustomFont() {
    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "b.ttf");
    setTypeface(tf);
  }
}

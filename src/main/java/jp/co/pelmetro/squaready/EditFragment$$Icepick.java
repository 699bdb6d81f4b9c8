/*
 * Copies EditFragment's seven @State fields into a Bundle on save and back out on restore, each
 * under its field name, through the helper H, which is built with this class's name and the
 * BUNDLERS map. restore returns at once for a null Bundle, so the fields keep their initial
 * values.
 */
package jp.co.pelmetro.squaready;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class EditFragment$$Icepick<T extends EditFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("jp.co.pelmetro.squaready.EditFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mFilePath = H.getString(state, "mFilePath");
    target.mImageWidth = H.getInt(state, "mImageWidth");
    target.mImageHeight = H.getInt(state, "mImageHeight");
    target.mViewHeight = H.getInt(state, "mViewHeight");
    target.mViewWidth = H.getInt(state, "mViewWidth");
    target.mClippingRect = H.getParcelable(state, "mClippingRect");
    target.mExifSw = H.getBoolean(state, "mExifSw");
    // This class's fields are set before the parent injector's restore runs, while save calls the
    // parent first.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mFilePath", target.mFilePath);
    H.putInt(state, "mImageWidth", target.mImageWidth);
    H.putInt(state, "mImageHeight", target.mImageHeight);
    H.putInt(state, "mViewHeight", target.mViewHeight);
    H.putInt(state, "mViewWidth", target.mViewWidth);
    H.putParcelable(state, "mClippingRect", target.mClippingRect);
    H.putBoolean(state, "mExifSw", target.mExifSw);
  }

}

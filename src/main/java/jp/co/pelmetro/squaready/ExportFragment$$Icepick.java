/*
 * Copies ExportFragment's mViewHeight and mSendFile into a Bundle on save and back onto the
 * fragment on restore, through helper H and its BUNDLERS map. Icepick reaches these methods from
 * the fragment's onSaveInstanceState and onCreate.
 */
package jp.co.pelmetro.squaready;

import android.net.Uri;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ExportFragment$$Icepick<T extends jp.co.pelmetro.squaready.ExportFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("jp.co.pelmetro.squaready.ExportFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle leaves both fields at their current values.
    if (state == null) {
      return;
    }
    target.mViewHeight = H.getInt(state, "mViewHeight");
    target.mSendFile = H.getParcelable(state, "mSendFile");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mViewHeight", target.mViewHeight);
    H.putParcelable(state, "mSendFile", target.mSendFile);
  }
}

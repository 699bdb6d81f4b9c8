/*
 * An EditTextPreference that tells an optional listener each time its dialog closes.
 */
package jp.co.pelmetro.squaready;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class MyEditTextPreference extends EditTextPreference {
    /**
     * ログ用のタグ。
     */
    private static final String TAG = "MyEditTextPreference";

    /**
     * 自分自身の参照。
     */
    @SuppressWarnings("unused")
    private final MyEditTextPreference self = this;

    /**
     * Optional; null means no callback.
     */
    private OnCancelListener _onCancelListener;


    public interface OnCancelListener {
        @SuppressWarnings("EmptyMethod")
        void onCancel();
    }

    public MyEditTextPreference(Context context) {
        super(context);
    }

    public MyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        _onCancelListener = listener;
    }

    /**
     * Calls the superclass first, so an accepted edit is already saved when the listener fires;
     * the listener then runs on every close, accepted or cancelled.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        LogUtil.d(TAG, "onDialogClosed()");

        super.onDialogClosed(positiveResult);

        if (_onCancelListener != null) {
            _onCancelListener.onCancel();
        }
    }

}

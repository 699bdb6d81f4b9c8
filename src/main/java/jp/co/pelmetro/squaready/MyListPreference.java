/*
 * A ListPreference whose dialog commits a choice as soon as an item is tapped, with no OK button.
 * The tap handler records the index, tells OnChosenListener, then closes the dialog with a
 * positive result. onDialogClosed stores the matching entry value if the change listener allows
 * it, and then calls OnCancelListener on every close.
 */
package jp.co.pelmetro.squaready;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MyListPreference extends ListPreference {
    /**
     * ログ用のタグ。
     */
    private static final String TAG = "MyListPreference";

    /**
     * 自分自身の参照。
     */
    @SuppressWarnings("unused")
    private final MyListPreference self = this;

    /**
     * Index of the last tapped item, kept between dialog openings; Java starts it at 0.
     */
    private int _selectedEntryIndex;

    public interface OnChosenListener {
        @SuppressWarnings("EmptyMethod")
        void onChosen(int index, String entry, String value);
    }

    public interface OnCancelListener {
        @SuppressWarnings("EmptyMethod")
        void onCancel();
    }

    private OnChosenListener _onChosenListener;
    private OnCancelListener _onCancelListener;

    public MyListPreference(Context context) {
        super(context);
    }

    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChosenListener(OnChosenListener listener) {
        _onChosenListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        _onCancelListener = listener;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // Both arrays are needed: entries label the rows, and entryValues give the stored value at
        // the same index.
        final CharSequence[] entries = super.getEntries();
        final CharSequence[] entryValues = super.getEntryValues();

        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "MyListPreference requires an entries array and an entryValues array.");
        }

        // The current value's index pre-checks its row; findIndexOfValue gives -1 when nothing
        // matches, which leaves every row unchecked.
        builder.setSingleChoiceItems(entries, super.findIndexOfValue(super.getValue()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // この値を使ってonDialogCloseでコールバックする
                        _selectedEntryIndex = which;

                        LogUtil.d(TAG, "onClick(which=" + which + ")");

                        // onChosen fires before the value is stored, so reading the preference
                        // inside it still gives the old value.
                        if (_onChosenListener != null) {
                            _onChosenListener.onChosen(
                                    which, MyListPreference.super.getEntries()[which].toString(),
                                    MyListPreference.super.getEntryValues()[which].toString());
                        }

                        // BUTTON_POSITIVE makes the superclass record a positive result, and
                        // onDialogClosed then saves the clicked value.
                        MyListPreference.super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
        // With the OK button removed, tapping an item is the only way to reach a positive result.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        LogUtil.d(TAG, "onDialogClosed()");
        super.onDialogClosed(positiveResult);

        final CharSequence[] values = super.getEntryValues();
        // Cancelされた場合はvaluesは返さない
        if (positiveResult && _selectedEntryIndex >= 0 && values != null) {
            final String value = values[_selectedEntryIndex].toString();
            // callChangeListener lets a registered change listener veto the value; when it returns
            // false, nothing is stored.
            if (callChangeListener(value)) {
                super.setValue(value);
            }
        }

        // Runs on every close, after any value has been stored, not only on cancel.
        if (_onCancelListener != null) {
            _onCancelListener.onCancel();
        }
    }

}

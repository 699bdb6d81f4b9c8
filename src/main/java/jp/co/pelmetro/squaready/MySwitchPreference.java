/*
 * Passes the two platform constructors straight through to SwitchPreference and adds no behaviour
 * of its own, so it can stand wherever a SwitchPreference would.
 */
package jp.co.pelmetro.squaready;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class MySwitchPreference extends SwitchPreference {
    /**
     * ログ用のタグ。
     */
    private static final String TAG = "MySwitchPreference";

    /**
     * 自分自身の参照。
     */
    @SuppressWarnings("unused")
    private final MySwitchPreference self = this;

    public MySwitchPreference(Context context) {
        super(context);
    }

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package jp.co.pelmetro.squaready;

import android.util.Log;

/**
 * ログ出力のラッパークラス
 */
public class LogUtil {

    /** ロギングフラグ */
    private static boolean enable;

    /**
     * デバッグログを書き出す
     * @param className クラス名
     * @param log ログメッセージ
     */
    public static void d(String className, String log) {
        // enable is a static flag that starts false; all three methods write to Log only while it
        // is true.
        if (enable) {
            Log.d(className, log);
        }
    }

    /**
     * 警告ログを書き出す
     * @param className クラス名
     * @param log ログメッセージ
     */
	public static void w(String className, String log) {
		if (enable) {
			Log.w(className, log);
		}
	}

    /**
     * エラーログを書き出す
     * @param className クラス名
     * @param log ログメッセージ
     */
	public static void e(String className, String log) {
		if (enable) {
			Log.e(className, log);
		}
	}

}

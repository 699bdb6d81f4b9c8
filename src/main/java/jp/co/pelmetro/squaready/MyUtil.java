/*
 * Static helpers for finding files on disk, deleting media-store rows by path, fetching a remote
 * configuration XML into shared preferences, and checking the network and app version.
 * httpGetConfigXML() opens the URL on a new thread and passes the stream to readConfigXML().
 * readConfigXML() stores the chosen message's attributes and text under preference keys and then
 * signals through MyInterfaceCallback. The context given to those two methods must implement
 * MyInterfaceCallback because it is cast to that type, and the callback may fire on the worker
 * thread.
 */
package jp.co.pelmetro.squaready;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyUtil {
	
	private static final String TAG = MyUtil.class.getSimpleName();
	private final MyUtil self = this;

    /**
     * ディレクトリ内のファイルを再帰的に検索.
     * @param path 検索するフォルダのパス
     * @param filter ファイル名のフィルタ文字列(正規表現)。
     * nullの場合はフィルタリングしない
     * @param isRecursive 再帰的に検索するか。trueの場合サブフォルダも検索する
     * @return 検索結果のリスト
     */
    public static ArrayList<String> searchFiles(
    		String path,
    		String filter,
    		boolean isRecursive) {
    	
    	File dir = new File(path);
    	ArrayList<String> list = new ArrayList<String>();

    	// ディレクトリ内のファイル・ディレクトリ一覧
    	File files[] = dir.listFiles();
    	
    	// listFiles returns null when the path is not a readable directory, so a missing folder
    	// yields an empty list rather than an exception.
    	if (files == null)
    		return list;
    	
    	for (int i = 0; i < files.length; i++) {
    		// Anything that is not a plain file is either searched with the same filter and flag
    		// or skipped.
    		if (files[i].isFile() == false){
    			// ファイルではないので、ディレクトリならば検索
    	    	if(isRecursive){
    	    		ArrayList<String> children = searchFiles(
    	    				files[i].getPath(),
    	    				filter,
    	    				isRecursive);    	    	
    				list.addAll(children);
    	    	}
    	    	continue;
    		}
    		
    		// ファイル名取得
    		String name = files[i].getName();
    		// matches() needs the whole name to fit the regex: with filter ".*\\.jpg", "a.jpg" is
    		// added as dir path + "/" + "a.jpg", but "a.jpg.bak" is not.
    		if (filter == null || name.matches(filter))
    			list.add(dir.getPath() + "/" + name);
    	}
    	
    	return list;
    }
    
    /**
     * Deletes the rows of the external Files collection whose DATA column equals filePath exactly.
     */
    public static void deleteContentProviderFile(Context context, String filePath){
    	//----- contentprovider file delete
    	context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Images.Media.DATA+"=?", new String[]{filePath} );
    }
    
    public static void deleteContentProviderFileDirectory(Context context, String filePath){
    	//----- contentprovider file delete
    	
    	File dir = new File(filePath);
		
		// When the path is no longer an existing directory, the method returns without querying
		// the media store.
		if(!dir.isDirectory()){
			return;
		}
    	
    	// The directory's own row and the rows under it: "/a/b" matches "/a/b/c" but not "/a/bc".
    	context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Images.Media.DATA+"=? or "+MediaStore.Images.Media.DATA+" like ?", new String[]{dir.getPath(), dir.getPath()+"/%"} );
    }
   /**
    * 設定ファイル取得関数
    */	
	public static void readConfigXML( InputStream is, Context context) {
		//---------- termID取得します。----------
    	try {
    		
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			
			//ロケール情報取得
			Locale locale = Locale.getDefault();
			Log.v("ロケールは", locale.toString());
				
			//タグ読み出しフラグ
			boolean tag_flg = false;
			
	    	// A single preferences helper handles every read and write during this parse.
	    	MySharedPreferencesManager mMySharedPreferencesManager = new MySharedPreferencesManager(context);

			// イベント取得
	    	for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
	    		if (e == XmlPullParser.START_TAG) {	
					// termid is stored only while no value is saved, so the first id received is
					// kept through later fetches.
					if(parser.getName().equals("termid")){
						//タグのid属性値取得
						String strTermid = parser.getAttributeValue(null, "id");
						LogUtil.d(TAG,"termid="+strTermid);
						if( mMySharedPreferencesManager.getString("termid_key").isEmpty()){
							LogUtil.d(TAG,"この値を設定する" );
							//TERMID_KEYに値が存在しなかったら値を格納
							mMySharedPreferencesManager.setString("termid_key", strTermid);
						}else{
							//TERMID_KEYの値に文字列が存在したら
							LogUtil.d(TAG,"無視する" );
						}
					}
					// With a Japanese default locale only messages whose language is "0" are used;
					// with any other locale only the rest are used. A skipped message clears
					// tag_flg so its text is not stored.
					if(parser.getName().equals("message")){
							//タグの属性値取得
						
							String str_language = parser.getAttributeValue(null, "language");
							
							//LANGUAGE値(0日本語 それ以外英語)と比較
							//ロケール情報(true日本語
							if(locale.equals(Locale.JAPAN)){
								boolean b_language = !( str_language.equals("0") );	
								//言語が一致しなければスキップ
								if(b_language){
									tag_flg = false;
									continue;
								}
							}else{
								boolean b_language = (str_language.equals("0"));	
								//言語が一致しなければスキップ
								if(b_language){
									tag_flg = false;
									continue;
								}
							}
							LogUtil.d(TAG,"language="+str_language);
							

							//ADIDが設定する
							String strAdId = parser.getAttributeValue(null, "adid");
							LogUtil.d(TAG,"adid="+strAdId);
							// Each attribute of the accepted message overwrites its key, so the
							// last matching message wins for every key.
							mMySharedPreferencesManager.setString("adid_key", strAdId);
							
							//ID取得
							String strId = parser.getAttributeValue(null, "id");
							LogUtil.d(TAG,"id="+strId);
							//IDを保存
							mMySharedPreferencesManager.setString("id_key", strId);
														
							//タイトル部分文字列を取得
							String strTitle = parser.getAttributeValue(null, "title");
							LogUtil.d(TAG,"title="+strTitle);
							//タイトル部分文字列を保存
							mMySharedPreferencesManager.setString("title_key", strTitle);
														
							//urlを取得
							String strUrl = parser.getAttributeValue(null, "url");
							LogUtil.d(TAG,"url="+strUrl);
							//urlを保存
							mMySharedPreferencesManager.setString("url_key", strUrl);
														
							//タイトル部分urlを取得
							String strTitleUrl = parser.getAttributeValue(null, "titleurl");
							LogUtil.d(TAG,"titleurl="+strTitleUrl);
							//タイトル部分urlを保存
							mMySharedPreferencesManager.setString("titleurl_key", strTitleUrl);
														
							//gai値を取得
							String strGaId = parser.getAttributeValue(null, "gai");
							LogUtil.d(TAG,"gai="+strGaId);
							//gai値を保存
							mMySharedPreferencesManager.setString("gai_key", strGaId);
														
							//gm値を取得
							String strGam = parser.getAttributeValue(null, "gm");
							LogUtil.d(TAG,"gm="+strGam);
							//gm値を保存
							mMySharedPreferencesManager.setString("gm_key", strGam);
														
							//bnrt値を取得
							String strBnrUrl = parser.getAttributeValue(null, "bnrt");
							LogUtil.d(TAG,"bnrt="+strBnrUrl);
							//bnrt値を保存
							mMySharedPreferencesManager.setString("bnrt_key", strBnrUrl);
														
		
							//adsid値を取得
							String strAdSid = parser.getAttributeValue(null, "adsid");
							LogUtil.d(TAG,"adsid="+strAdSid);
							//adsid値を保存
							mMySharedPreferencesManager.setString("adsid_key", strAdSid);
														
							//adsidiv値を取得
							String strAdsIdIv = parser.getAttributeValue(null, "adsidiv");
							LogUtil.d(TAG,"adsidiv="+strAdsIdIv);
							//adsidiv値を保存
							mMySharedPreferencesManager.setString("adsidiv_key", strAdsIdIv);
							
							// Marks that the next TEXT event is the body of this accepted message.
							tag_flg = true;
					}
	    		}
				// Stores only the first text after an accepted start tag, then fires the callback
				// with 0 and clears the flag, so each accepted message triggers one callback.
				if(e == XmlPullParser.TEXT && tag_flg == true){							
					String text = parser.getText();
					LogUtil.d(TAG,"message="+text);
					mMySharedPreferencesManager.setString("message_key", text);
					((MyInterfaceCallback)context).MyInterfaceCallback(0);
					tag_flg = false;
				}
	    	}
    	} catch (XmlPullParserException ex) {
    		// Parse and read failures also fire the callback with 0, so the caller hears back on
    		// failure as well as after a stored message.
    		ex.printStackTrace();
    		((MyInterfaceCallback)context).MyInterfaceCallback(0);
    	} catch (IOException ex) {
    		ex.printStackTrace();
    		((MyInterfaceCallback)context).MyInterfaceCallback(0);
    	}

    }
	
	
	
	/**
	 * httpによるコンフィグファイル取得関数
	 */	
	public static void httpGetConfigXML(final String url, final Context context) {
    	LogUtil.d(TAG,"httpGetConfigXML()");

		// The fetch runs off the calling thread and this method returns at once; results arrive
		// only through preferences and the callback.
		new Thread(new Runnable() {
    		@Override
    		public void run() {
        		//サーバから設定ファイル取得実行
        		InputStream is = null;
        		try {
        			URL configUrl = new URL(url);
        			URLConnection connection = configUrl.openConnection();
        			LogUtil.d(TAG,"url="+url);
        			
        			connection.setDoInput(true);
        			is = connection.getInputStream();

        			//設定ファイル読み出し
        			readConfigXML(is,context);

        			is.close();

        		} catch (Exception ex) {
        			// Any failure, such as a malformed URL or a connection error, fires the
        			// callback with 0.
        			ex.printStackTrace();
    				((MyInterfaceCallback)context).MyInterfaceCallback(0);
        		} finally {
        			// closeQuietly also closes the stream on paths where an exception skipped the
        			// close above.
        			IOUtils.closeQuietly(is);
        		}
        	
    		}
    	}).start();
	}

	/**
	 * ネットワーク接続可否チェック
	 * @param context		コンテキスト
	 * @return true 使用可能
	 * @return false 使用不可
	 */
	public static boolean netWorkCheck(Context context)
	{
		// Returns false for a null context or when there is no active network; otherwise returns
		// whether the active network is connected.
		if(context != null)
		{

		    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	        NetworkInfo info = cm.getActiveNetworkInfo();

		    if(info != null)
		    {
		      //接続済みかどうかを判定
		      return info.isConnected();
		    }
		}
		return false;
	}
	
	/**
	 * Returns the manifest's version name, or an empty string if the package lookup fails.
	 */
	public static String getVersionName(Context context){
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info =packageManager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	static public final int MODE_XML     = 0;
	
}

/*
 * Plays short interface sound effects and random greeting clips through two SoundPools, and plays
 * only while the boolean preference "default_sound_key" is on. The constructor only fills two
 * tables: one maps each public SOUNDID number to a raw resource, and the other lists the raw
 * resources for random clips. No pool exists until load() runs. load() creates both pools and
 * queues every effect, storing the returned sample id in its entry, and play() then finds an entry
 * by its number. playRandom() loads one clip on demand, and the second pool's listener plays it
 * once and unloads it when decoding finishes. unload() releases both pools and resets the ids so a
 * later load() starts afresh.
 */
package jp.co.pelmetro.squaready;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Random;

public class MySoundManager{
	
	private static final String TAG = MySoundManager.class.getSimpleName();
	
	//sound num
	public static final int SOUNDID_SLIDER_CLICK	= 2;
	/**
	 * These values are keys compared with MySoundFile.mNum by play(), not SoundPool sample ids; a
	 * number is playable only if the constructor registers an entry for it.
	 */
	public static final int SOUNDID_CLICKON			= 20;
	public static final int SOUNDID_CLICKOFF		= 21;
	public static final int SOUNDID_ALERT_CLOSE		= 70;
	public static final int SOUNDID_ALERT_OPEN		= 71;
	public static final int SOUNDID_INFO_CLOSE		= 72;
	public static final int SOUNDID_INFO_OPEN		= 73;
	public static final int SOUNDID_CENTERING		= 80;
	public static final int SOUNDID_ZOOM_OUT		= 81;
	public static final int SOUNDID_ZOOM_IN			= 82;
	public static final int SOUNDID_BUTTONMENU_OPEN	= 85;
	public static final int SOUNDID_BUTTONMENU_CLOSE= 86;
	public static final int SOUNDID_SAVE_COMPLETE	= 90;
	public static final int SOUNDID_COLORPICKER_OPEN= 91;
	public static final int SOUNDID_CURL			= 92;
	public static final int SOUNDID_COLORPICKER_CANCEL	= 93;
	public static final int SOUNDID_RESET_OPEN		= 95;
	public static final int SOUNDID_DEF_SOUND_LOCK_4= 104;
	public static final int SOUNDID_DEF_SOUND_LOCK_5= 105;
	public static final int SOUNDID_DEF_SOUND_IMAGEPICKER_0	= 140;
	public static final int SOUNDID_DEF_SOUND_IMAGEPICKER_1	= 141;
	public static final int SOUNDID_DEF_SOUND_IMAGEPICKER_2	= 142;
	public static final int SOUNDID_DONE_1			= 151;
	public static final int SOUNDID_CROP_ON			= 164;
	public static final int SOUNDID_CROP_OFF		= 165;
	public static final int SOUNDID_INSTAPREVIEW_END= 166;
	public static final int SOUNDID_ALERT_ETC_CLOSE	= 167;
	public static final int SOUNDID_AVIARY_ON		= 170;
	public static final int SOUNDID_AVIARY_OFF		= 171;

	/**
	 * One effect entry: mNum is the public SOUNDID key, mRes the raw resource to load, and
	 * mSoundId the sample id from the effects pool, which stays -1 while the sample is not loaded.
	 */
	private class MySoundFile {		
		private int mNum;
		private int mRes;
		private int mSoundId;
		
		public void setSoundId(int id) {
			mSoundId = id;
		}
		public int getSoundId() {
			return mSoundId;
		}
		public int getRes() {
			return mRes;
		}
		public int getNum() {
			return mNum;
		}
		
		public MySoundFile(int num, int res) {
			mRes = res;
			mNum = num;
			mSoundId = -1;
		}
		
    	/**
    	 * Compares only mNum, so indexOf in play() can find an entry with a probe built from any
    	 * resource value, such as the 0 that play() passes.
    	 */
    	@Override
    	public boolean equals(Object o) {
    		MySoundFile target = (MySoundFile)o;
    			
    		if (target.mNum == mNum) {
    			return true;
    		} else {
    			return false;
    		}
    	}
	}
	
	private final MySoundManager self = this;
	private SoundPool mSoundPool;
	/**
	 * Separate one-stream pool that holds a greeting clip only from load completion until the
	 * listener unloads it.
	 */
	private SoundPool mHiSoundPool;
    private Context mContext;
    private ArrayList<MySoundFile> mMySoundFiles = null;
    /**
     * Raw resource ids for playRandom(); unlike the effects, these are loaded one at a time on
     * request and are not kept in the pool.
     */
    private ArrayList<Integer> mHiSoundFiles = null;
    /**
     * Handler() binds to the looper of the thread that builds this manager, so playRandom() runs
     * its load on that thread.
     */
    private Handler mHandler;
    private MySharedPreferencesManager mMySharedPreferencesManager;
    
    public SoundPool getSoundPool() {
    	return mSoundPool;
    }
    
    public SoundPool getHiSoundPool() {
    	return mHiSoundPool;
    }
    
    
    /**
     * Creates the preferences helper on first use and reuses it afterwards; play() and
     * playRandom() read the sound switch through it.
     */
    public MySharedPreferencesManager getMySharedPreferencesManager(){
    	if(mMySharedPreferencesManager == null){
    		mMySharedPreferencesManager = new MySharedPreferencesManager(mContext);
    	}
    	return mMySharedPreferencesManager;
    }

    /**
     * Only builds the lookup tables and touches no pool, so the order of effect entries has no
     * effect on lookup, because play() searches by number.
     */
    public MySoundManager(Context c) {
    	LogUtil.d(TAG,"MySoundManager()");
  
    	mContext = c;
    	mMySoundFiles = new ArrayList<MySoundFile>();
    	mHiSoundFiles = new ArrayList<Integer>();

    	mHandler = new Handler();
    	
		    	
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_SLIDER_CLICK,	R.raw.slider_click_min_2	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_CLICKON,		R.raw.click_on		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_CLICKOFF,		R.raw.click_off		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_ALERT_CLOSE,	R.raw.alert_close	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_ALERT_OPEN,		R.raw.alert_open	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_INFO_CLOSE,		R.raw.info_close	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_INFO_OPEN,		R.raw.info_open		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_CENTERING,		R.raw.centering		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_ZOOM_OUT,		R.raw.zoom_down		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_ZOOM_IN,		R.raw.zoom_up		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_BUTTONMENU_OPEN,	R.raw.buttonmenu_open		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_BUTTONMENU_CLOSE,	R.raw.buttonmenu_close		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_SAVE_COMPLETE,	R.raw.save_complete		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_COLORPICKER_OPEN,R.raw.picker_up		));	
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_CURL,			R.raw.color_picker_page_curl_c	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_COLORPICKER_CANCEL,	R.raw.menu_down		));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_RESET_OPEN,		R.raw.menu_up_b	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_DEF_SOUND_LOCK_4,R.raw.rotate	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_DEF_SOUND_LOCK_5,R.raw.mirror_b	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_DEF_SOUND_IMAGEPICKER_0,R.raw.camroll_up	));    	
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_DEF_SOUND_IMAGEPICKER_1,R.raw.menu_down));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_DEF_SOUND_IMAGEPICKER_2,R.raw.menu_selected_sq_1	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_DONE_1,			R.raw.done_picker	));
    	
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_CROP_ON,		R.raw.crop	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_CROP_OFF,		R.raw.crop_reset	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_INSTAPREVIEW_END,R.raw.preview_stop	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_ALERT_ETC_CLOSE,R.raw.alert_etc_close	));
    	
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_AVIARY_ON,		R.raw.aviary_on	));
    	mMySoundFiles.add(new MySoundFile(	SOUNDID_AVIARY_OFF,		R.raw.aviary_off	));
    	
    	mHiSoundFiles.add(new Integer( R.raw.hi_agata	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_agnes	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_albert	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_alex	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_alexandros	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_alva	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_anna	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_aylin	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_badnews	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_bahh	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_bells	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_boing	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_bruce	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_bubbles	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_cellos	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_claire	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_damayanti	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_daniel	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_deranged	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_diego	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_ellen	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_emily	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_eszter	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_flona	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_fred	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_goodnews	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_hysterical	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_ida	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_javier	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_jill	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_junior	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_karen	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_kathy	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_kyoko	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_laura	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_lee	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_lekha	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_maged	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_mikko	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_milena	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_moira	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_monica	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_narae	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_narisa	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_oskar	));
    	mHiSoundFiles.add(new Integer( R.raw.hi_paulina	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_pipeorgan	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_princess	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_ralph	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_raquel	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_samantha	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_sangeeta	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_serena	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_simona	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_sinji	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_steffi	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_tessa	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_tingting	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_tom	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_trinoids	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_vicki	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_victoria	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_whisper	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_xander	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_yaling	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_yannick	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_yuna	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_zarvox	));	
    	mHiSoundFiles.add(new Integer( R.raw.hi_zuzana	));	
    }
    
    /**
     * Below API 21 this uses the older constructor with the music stream and a quality argument of
     * 0; from API 21 on, it uses the builder with media usage and music content type. maxStreams
     * caps how many sounds the pool plays at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private SoundPool buildSoundPool(int maxStreams){
    	
    	SoundPool sp;

    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
    	    sp = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    	}else{

			// APIレベル21以上
    	    AudioAttributes attr = new AudioAttributes.Builder()
    	            .setUsage(AudioAttributes.USAGE_MEDIA)
    	            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
    	            .build();
    	    
    	    sp = new SoundPool.Builder()
    	            .setAudioAttributes(attr)
    	            .setMaxStreams(maxStreams)
    	            .build();
    	}
    	return sp;
    }
    
    public void load() {
    	LogUtil.d(TAG,"load()");
    	
    	if(mSoundPool == null){
    		// One stream per effect entry, so the 29 registered effects give 29 streams that can
    		// overlap.
    		mSoundPool = buildSoundPool(mMySoundFiles.size());
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
				}
			});
    	}

     	if(mHiSoundPool == null){
     		// A single stream is enough because each greeting is played once right after it loads.
     		mHiSoundPool = buildSoundPool(1);

			mHiSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
					
					// Status 0 means the sample decoded. The clip then plays once at full volume
					// on both channels and normal pitch and is unloaded straight away, so repeated
					// playRandom() calls don't accumulate samples.
					if (status == 0) {						
						LogUtil.d(TAG,"sampleId="+sampleId);

						int loop = 0; // 0 = 1回再生
						int priority = 0;
						float pitch = 1.0f;
						soundPool.play(sampleId, 1.0f, 1.0f, priority, loop, pitch);
						
						soundPool.unload(sampleId);
					}
				}
			});
     	}
    	
    	// Only entries still at -1 are queued, so a second load() without unload() adds no
    	// duplicate samples. The id is stored at once, even though decoding finishes
    	// asynchronously.
    	for(int i=0; i<mMySoundFiles.size(); i++){
    		if(mMySoundFiles.get(i).getSoundId() < 0){
    			mMySoundFiles.get(i).setSoundId(mSoundPool.load(mContext,mMySoundFiles.get(i).getRes(),1));
    		}
    	}
    }
    
    /**
     * The ids are reset to -1 only when the effects pool exists, which keeps play() from using ids
     * from a released pool and lets the next load() queue every effect again.
     */
    public void unload(){
    	LogUtil.d(TAG,"unload()");
    	
    	if(mSoundPool != null){
	    	for(int i=0; i<mMySoundFiles.size(); i++){
	    		if(mMySoundFiles.get(i).getSoundId() > -1){
	    			mSoundPool.unload(mMySoundFiles.get(i).getSoundId());
	    		}
	    		mMySoundFiles.get(i).setSoundId(-1);
	    	}
	    	mSoundPool.release();
	    	// Nulling both references lets load() build new pools and makes pause(), resume() and
	    	// the task posted by playRandom() treat the pools as absent.
	    	mSoundPool = null;
    	}
        
    	if(mHiSoundPool != null){
	    	mHiSoundPool.release();
	    	mHiSoundPool = null;
    	}    	
    }
    
    /**
     * autoResume and autoPause act on every stream of a pool; the null checks let these run before
     * load() or after unload().
     */
    public void resume() {
		if(mSoundPool != null){
			mSoundPool.autoResume();
		}
		if(mHiSoundPool != null){
			mHiSoundPool.autoResume();
		}
    }
    public void pause() {
		if(mSoundPool != null){
			mSoundPool.autoPause();
		}
		if(mHiSoundPool != null){
			mHiSoundPool.autoPause();
		}
    }
    
    /**
     * Runs only while the sound preference is on. It draws an index with nextInt over the clip
     * count, lowers any nonzero index by one, and posts the load. The sound starts later, when the
     * pool's listener sees the clip finish loading.
     */
    public void playRandom(){
    	
    	if(getMySharedPreferencesManager().getBoolean("default_sound_key")){
	    	final Random rand = new Random();
	    	int index = rand.nextInt(mHiSoundFiles.size());
	        
	    	if(index != 0){
	    		index--;
	    	}

			// The index is copied into a final local so the anonymous Runnable can capture it.
			final int tIndex = index;

			mHandler.post(new Runnable(){

				@Override
				public void run() {
					// The pool is null before load() and after unload().
					if (mHiSoundPool != null) mHiSoundPool.load(mContext, mHiSoundFiles.get(tIndex), 1);
					
				}});
    	}
    }
    
    /**
     * num must be a number registered in the constructor, because indexOf relies on equals, which
     * matches only mNum. Sound plays only once load() has assigned a sample id, so there is none
     * before load() or after unload().
     */
    public void play(int num){
    	
    	if(getMySharedPreferencesManager().getBoolean("default_sound_key")){
    		
			LogUtil.d(TAG,"play("+num+")");
			int index = mMySoundFiles.indexOf(new MySoundFile(num,0));
			LogUtil.d(TAG,"found id="+mMySoundFiles.get(index).getNum());

			
			if(mMySoundFiles.get(index).getSoundId() > -1){
				int loop = 0; // 0 = 1回再生
				int priority = 0;
				float pitch = 1.0f;
				// Plays the sample once (loop 0) at full left and right volume and normal pitch,
				// with priority 0.
				mSoundPool.play(mMySoundFiles.get(index).getSoundId(), 1.0f, 1.0f, priority, loop, pitch);
			}    		
    	}
    }
}

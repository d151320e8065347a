/*
 * Runs a full-screen, tilt-driven sound toy. onCreate loads three backgrounds and one set of sound
 * players per screen, and PlaceholderFragment builds the views and wires every button. After a
 * screen is picked in setHelm, state becomes 1 and onSensorChanged reads the accelerometer's y
 * axis, plays up or down sounds and rotates the background. Screens 1 and 2 stay locked until
 * UnityAd reports a completed rewarded video through onOpenLock, which stores a flag through sFun.
 * The sensor listener is registered in onResume and removed in onPause, and back() returns to the
 * start view and counts toward showAd.
 */
package com.mireza.rccontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class MainActivity extends AppCompatActivity implements WazzTrackedActivity, UnityAd.UnityAdCallback, SensorEventListener {

	/**
	 * Public so PlaceholderFragment can create and assign it; it stays null until the fragment's
	 * view is built.
	 */
	public InterstitialAd interstitial;
	private WazzAdvertising wazzAdvertising;
	private UnityAd unityAd;
	private SFun sFun;
	private RotatableImageView bg;
	/**
	 * Indexed by screen (0 to 2); setHelm shows the chosen entry in the ibg image.
	 */
	private ArrayList<Drawable> bgs;
	private FrameLayout lbg;
	private FrameLayout.LayoutParams lp;
	/**
	 * Each sound list holds one player per screen index, so screen picks which one plays;
	 * sound_beep instead holds seven players chosen at random on tap.
	 */
	private ArrayList<MediaPlayer> sound_up;
	private ArrayList<MediaPlayer> sound_down;
	private ArrayList<MediaPlayer> sound_left;
	private ArrayList<MediaPlayer> sound_right;
	private ArrayList<MediaPlayer> sound_beep;
	private ArrayList<MediaPlayer> sound_idle;

	public View start;
	public View chooser;

	double startacc = 0.0;
	/**
	 * 0 while the start or chooser view is up, 1 while a screen is active; sensor handling and the
	 * back-button override act only in state 1.
	 */
	private int state = 0;
	
	/**
	 * Set by setHelm, and read by onOpenLock to build the unlock key, so it must hold the chosen
	 * screen before a video ends.
	 */
	private int screen = 0;
	private final int MAX_SCREEN = 3;

	/**
	 * True means the next sensor event may be processed; it is cleared on processing and set back
	 * by updRunnable 30 ms later.
	 */
	private boolean timerOff = true;

	/**
	 * Latches so a tilt sound starts once on entering a tilt, not on every event; note that a
	 * positive y tilt sets isDown and plays the up sound.
	 */
	private boolean isLeft = false;
	private boolean isRight = false;
	private boolean isUp = false;
	private boolean isDown = false;

	final Handler updHdl = new Handler();
	Runnable updRunnable=new Runnable()
	{
		@Override
		public void run()
		{
			timerOff = true;
		}
	};



	/**
	 * Counts showAd calls from 0; it picks which ad network, if any, is tried.
	 */
	private int countGames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		Log.d("", "onCreate");
		wazzAdvertising = new WazzAdvertising(this);
		wazzAdvertising.loadAd();
		unityAd = new UnityAd(this);
		unityAd.setCallback(this);
		sFun = new SFun(this);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		bgs = new ArrayList<Drawable>();
		bgs.add(getResources().getDrawable(R.drawable.bg1));
		bgs.add(getResources().getDrawable(R.drawable.bg2));
		bgs.add(getResources().getDrawable(R.drawable.bg3));


		sound_idle = new ArrayList<MediaPlayer>();
		sound_idle.add(MediaPlayer.create(this, R.raw.idle1));
		sound_idle.add(MediaPlayer.create(this, R.raw.idle2));
		sound_idle.add(MediaPlayer.create(this, R.raw.idle3));

		sound_up = new ArrayList<MediaPlayer>();
		sound_up.add(MediaPlayer.create(this, R.raw.up1));
		sound_up.add(MediaPlayer.create(this, R.raw.up2));
		sound_up.add(MediaPlayer.create(this, R.raw.up3));

		sound_down = new ArrayList<MediaPlayer>();
		sound_down.add(MediaPlayer.create(this, R.raw.down1));
		sound_down.add(MediaPlayer.create(this, R.raw.down2));
		sound_down.add(MediaPlayer.create(this, R.raw.down3));

		sound_left = new ArrayList<MediaPlayer>();
		sound_left.add(MediaPlayer.create(this, R.raw.down1));
		sound_left.add(MediaPlayer.create(this, R.raw.down1));
		sound_left.add(MediaPlayer.create(this, R.raw.down1));

		sound_right = new ArrayList<MediaPlayer>();
		sound_right.add(MediaPlayer.create(this, R.raw.down1));
		sound_right.add(MediaPlayer.create(this, R.raw.down1));
		sound_right.add(MediaPlayer.create(this, R.raw.down1));

		sound_beep = new ArrayList<MediaPlayer>();
		sound_beep.add(MediaPlayer.create(this, R.raw.beep1));
		sound_beep.add(MediaPlayer.create(this, R.raw.beep2));
		sound_beep.add(MediaPlayer.create(this, R.raw.beep3));
		sound_beep.add(MediaPlayer.create(this, R.raw.beep4));
		sound_beep.add(MediaPlayer.create(this, R.raw.beep5));
		sound_beep.add(MediaPlayer.create(this, R.raw.beep6));
		sound_beep.add(MediaPlayer.create(this, R.raw.beep7));
	}

	/**
	 * Pauses rather than stops, so the players stay prepared; every start path seeks to 0 first.
	 * Only indices 0 to MAX_SCREEN-1 of each list are checked.
	 */
	public void stopSound(){
		for (int i = 0; i < MAX_SCREEN; i++) {
			if(sound_up.get(i).isPlaying()) sound_up.get(i).pause();
			if(sound_down.get(i).isPlaying()) sound_down.get(i).pause();
			if(sound_left.get(i).isPlaying()) sound_left.get(i).pause();
			if(sound_right.get(i).isPlaying()) sound_right.get(i).pause();
			if(sound_beep.get(i).isPlaying()) sound_beep.get(i).pause();
			if(sound_idle.get(i).isPlaying()) sound_idle.get(i).pause();
		}
	}
	private SensorManager sensorManager;
	double ax,ay,az;

	@Override
	public void onAccuracyChanged(Sensor sensor, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(state>0) {
			// Redraws on every event while active, even those dropped by the throttle below.
			bg.invalidate();

			// Sensor updates are throttled to one every 30 ms
			if(timerOff)
			{
				timerOff = false;
				// Events arriving in the next 30 ms skip all the work below.
				updHdl.postDelayed(updRunnable,30);

				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					ax = event.values[0];
					ay = event.values[1];
					az = event.values[2];

					boolean isKeyDown = false;

					// y acceleration in m/s² with a dead zone of ±2; e.g. ay = 3.5 starts the up
					// sound once and pauses the down sound.
					if (ay > 2.0) {
						//onScreen up
						isKeyDown = true;
						if (!isDown) {
							isDown = true;
							if (sound_down.get(screen).isPlaying())
								sound_down.get(screen).pause();
							if (!sound_up.get(screen).isPlaying()) {
								sound_up.get(screen).seekTo(0);
								sound_up.get(screen).start();
							}
						}
					} else if (ay < -2.0) {
						//onScreen down
						isKeyDown = true;
						if (!isUp) {
							isUp = true;
							if (sound_up.get(screen).isPlaying())
								sound_up.get(screen).pause();
							if (!sound_down.get(screen).isPlaying()) {
								sound_down.get(screen).seekTo(0);
								sound_down.get(screen).start();
							}
						}

					}

					// Inside the dead zone both latches clear, so the next tilt past ±2 replays
					// its sound.
					if(!isKeyDown){
						isUp = false;
						isDown = false;
					}

					// Angle is -4 times ay, truncated; e.g. ay = -2.6 gives 10.4, so 10 degrees,
					// and ay = 9.8 gives -39.
					bg.setAngle((int) (-ay * 4.0));

				}
			}
		}
	}

	/**
	 * Traced by count: 0, 2 and 6 try the interstitial, 4 and 8 try Wazz, and odd counts show
	 * nothing. The counter rises even when no ad was ready.
	 */
	private void showAd(){
		if(countGames % 4 == 0 && countGames > 1) {
			if (wazzAdvertising.isAdReady()) {
				wazzAdvertising.showAd();
			}
		}else{
			if(countGames % 2 == 0){
				if (interstitial != null) {
					if (interstitial.isLoaded()){
						interstitial.show();
					}
				}
			}
		}
		countGames ++;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.d("","Menu button");
			// Returning true consumes the menu key so the system does nothing with it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// In a screen, Back returns to the start view instead of leaving the activity.
		if(state==1){
			back();
		}else {
			super.onBackPressed();
		}
	}

	public void back(){
		// State drops to 0 first so later sensor events no longer start sounds.
		state = 0;
		stopSound();
		showAd();
		start.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		Log.d("","onPause");
		stopSound();
		// Paired with the registration in onResume, so no sensor events arrive while paused.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d("","onResume");
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		// Rebinds the UnityAds SDK to this activity each time it resumes.
		unityAd.onResume();
	}

	@Override
	public void onDestroy() {
		Log.d("","onDestroy");
		super.onDestroy();
		stopSound();
		// Releases every player; the lists must not be played after this.
		for (ArrayList<MediaPlayer> sounds : Arrays.asList(sound_up, sound_down, sound_left, sound_right, sound_beep, sound_idle))
			for (MediaPlayer player : sounds) player.release();
	}

	/**
	 * Builds the UI and writes straight into the activity's fields (bg, start, chooser,
	 * interstitial), which stay null until onCreateView runs.
	 */
	public static class PlaceholderFragment extends Fragment {

		private View rv;
		private MainActivity ga;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			rv = rootView;
			ga = (MainActivity) getActivity();

			rootView.setKeepScreenOn(true);
			AdView ai = (AdView) rootView.findViewById(R.id.adVi);

			final AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			ai.loadAd(adRequest);
			ga.interstitial = new InterstitialAd(ga);
			ga.interstitial
					.setAdUnitId("YOUR_AD_UNIT_ID");
			final AdRequest adRequestI = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			// Reloads after each close so the next even-count showAd finds a loaded interstitial;
			// the first load uses adRequest.
			ga.interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					ga.interstitial.loadAd(adRequestI);
				}
			});
			ga.interstitial.loadAd(adRequest);

			ga.bg = (RotatableImageView) rootView.findViewById(R.id.bg);
			ga.lbg = (FrameLayout) rootView.findViewById(R.id.lbg);
			ImageView tmpbg = (ImageView) rootView.findViewById(R.id.ibg);
			ga.start = rootView.findViewById(R.id.start_screen);
			ga.chooser = rootView.findViewById(R.id.chooser);

			tmpbg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
                    // Pauses any beep still playing so only one sounds at a time.
                    for (int i = 0; i < ga.sound_beep.size(); i++) {
                        if(ga.sound_beep.get(i).isPlaying()) ga.sound_beep.get(i).pause();
                    }
                    // Picks a random beep; e.g. with seven players, random 0.5 gives 3.5, ceil 4,
                    // index 3.
                    int snd = (int) (Math.ceil(Math.random()*ga.sound_beep.size()) - 1);
                    ga.sound_beep.get(snd).seekTo(0);
                    ga.sound_beep.get(snd).start();
				}
			});

			ga.start.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ga.start.setVisibility(View.INVISIBLE);
					// Refreshes the lock overlays from the stored flags before the chooser
					// appears.
					ga.checkLock();
					ga.chooser.setVisibility(View.VISIBLE);
				}
			});
			ImageView menu = (ImageView) rootView.findViewById(R.id.menu);
			ga.start.setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.b1).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setHelm(0);
				}

			});
			rootView.findViewById(R.id.b2).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setHelm(1);
				}
			});
			rootView.findViewById(R.id.b3).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setHelm(2);
				}
			});

			menu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ga.back();
				}
			});
			rootView.findViewById(R.id.back2start).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ga.back();
				}
			});

			return rootView;
		}

		private void setHelm(int h){
			// Set before the lock test because onOpenLock reads screen to build its key after the
			// video.
			ga.screen = h;
			// Every screen but the first stays locked until a rewarded video was watched
			if(ga.sFun.getVar("choose"+ga.screen).equals("") && ga.screen > 0)
			{
				// Shows only the video prompt; once unlocked, the user must tap the button again
				// to enter.
				ga.unityAd.show();
			}else {
				ga.showAd();
				ga.chooser.setVisibility(View.INVISIBLE);
				ga.screen = h;
				ga.state = 1;
				ga.stopSound();
				((ImageView)rv.findViewById(R.id.ibg)).setImageDrawable(ga.bgs.get(h));
				ga.sound_idle.get(ga.screen).seekTo(0);
				// The idle sound loops until stopSound or a pause ends it.
				ga.sound_idle.get(ga.screen).setLooping(true);
				ga.sound_idle.get(ga.screen).start();
			}
		}
	}

	@Override
	public void onOpenLock() {
		// Marks the screen picked in setHelm as unlocked, e.g. key choose2 for screen 2.
		sFun.setVar("choose"+screen,"1");
		checkLock();
	}

	/**
	 * Shows the b2 and b3 lock overlays while their flags (choose1, choose2) are empty.
	 */
	public void checkLock()
	{
		if(sFun.getVar("choose1").equals("")) {
			findViewById(R.id.b2_lock).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.b2_lock).setVisibility(View.INVISIBLE);
		}
		if(sFun.getVar("choose2").equals("")) {
			findViewById(R.id.b3_lock).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.b3_lock).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public String getActivityName() {
		return "MainActivity";
	}
}

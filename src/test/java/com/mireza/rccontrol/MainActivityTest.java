/*
 * Drives MainActivity under Robolectric by clicking views, sending fake accelerometer readings and
 * pressing dialog buttons, then checks visibility, drawables, sound players and ad state. Each
 * test starts from a resumed activity built in setUp. The helpers read the activity's private
 * MediaPlayer lists by field name and send sensor events through the shadow SensorManager. The ad
 * SDKs here are stubs, so a rewarded video or a Wazz ad exists only after a test calls
 * makeVideoReady or makeAdReady.
 */
package com.mireza.rccontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.ads.android.UnityAds;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wazzapps.sdk.WazzAdvertising;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Gives every data source a 1000 ms length and no preparation delay, so the activity's
		// players can be prepared and started under the shadow MediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() takes the activity through create, start and resume. The controller is kept so
		// later tests can pause, resume and destroy the same instance.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Reads a private field by its name at run time, so renaming one of MainActivity's player
	 * lists fails these tests only when they run, not at build time.
	 */
	private List<MediaPlayer> sounds(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	private int playing(String name) {
		int n = 0;
		for (MediaPlayer player : sounds(name)) if (player.isPlaying()) n++;
		return n;
	}

	/**
	 * Gives the resource id the shown drawable was made from, so tests can compare it with
	 * R.drawable values.
	 */
	private int shownDrawable() {
		ImageView ibg = (ImageView) activity.findViewById(R.id.ibg);
		return shadowOf(ibg.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sets only the y axis. Only listeners registered with the shadow SensorManager get the event,
	 * which lets tests check that a paused activity ignores tilt.
	 */
	private void tilt(float y) {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {0f, y, 0f}).build());
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Clicking an AlertDialog button only posts the listener call and the dismiss to the main
		// looper; idling runs them before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	private AlertDialog openDialog(int button) {
		click(R.id.start_screen);
		click(button);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void launchShowsStartScreenFullScreenWithSoundsLoaded() {
		assertEquals(View.VISIBLE, visibility(R.id.start_screen));
		assertEquals(View.INVISIBLE, visibility(R.id.chooser));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (String name : new String[] {"sound_idle", "sound_up", "sound_down", "sound_beep"})
			for (MediaPlayer player : sounds(name)) assertNotNull(player);
		// Seven separate beep players are expected, not one.
		assertEquals(7, sounds("sound_beep").size());
		// The Wazz stub logs "tracking " plus the name from WazzTrackedActivity, so this checks
		// that the ad object is built during setup with the name "MainActivity".
		assertEquals("tracking MainActivity", ShadowLog.getLogsForTag("WazzAdvertising").get(0).msg);
	}

	@Test
	public void startOpensChooserWithScreensTwoAndThreeLocked() {
		click(R.id.start_screen);
		assertEquals(View.INVISIBLE, visibility(R.id.start_screen));
		assertEquals(View.VISIBLE, visibility(R.id.chooser));
		assertEquals(View.VISIBLE, visibility(R.id.b2_lock));
		assertEquals(View.VISIBLE, visibility(R.id.b3_lock));
	}

	@Test
	public void screenOneShowsItsBackgroundAndLoopsItsIdleSound() {
		click(R.id.start_screen);
		click(R.id.b1);
		assertEquals(View.INVISIBLE, visibility(R.id.chooser));
		assertEquals(R.drawable.bg1, shownDrawable());
		assertTrue(sounds("sound_idle").get(0).isPlaying());
		assertTrue(sounds("sound_idle").get(0).isLooping());
	}

	@Test
	public void lockedScreenAsksForVideoAndCancelOrNoVideoUnlocksNothing() {
		AlertDialog dialog = openDialog(R.id.b2);
		assertEquals(activity.getString(R.string.video),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());

		// The chooser is still showing after the cancel, so b2 can be clicked again without going
		// through the start screen.
		click(R.id.b2);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(R.id.b2_lock));
		assertEquals(View.VISIBLE, visibility(R.id.chooser));
		assertNull(((ImageView) activity.findViewById(R.id.ibg)).getDrawable());
	}

	@Test
	public void watchedVideoUnlocksScreenForGoodAndSkippedOneDoesNot() {
		UnityAd unityAd = ReflectionHelpers.getField(activity, "unityAd");
		click(R.id.start_screen);
		click(R.id.b2);
		// Calls the listener directly with skipped set to true; the screen must stay locked even
		// after checkLock.
		unityAd.onVideoCompleted("rewardedVideoZone", true);
		unityAd.onHide();
		activity.checkLock();
		assertEquals(View.VISIBLE, visibility(R.id.b2_lock));

		// Now the stub's show() plays the video through and reports it as not skipped, which
		// unlocks b3 and leaves b2 alone.
		UnityAds.makeVideoReady();
		press(openDialog(R.id.b3), DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.INVISIBLE, visibility(R.id.b3_lock));
		assertEquals(View.VISIBLE, visibility(R.id.b2_lock));

		// A second activity in the same test still finds b3 unlocked, so the unlock is stored
		// outside the activity instance.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(R.id.start_screen);
		assertEquals(View.INVISIBLE, visibility(R.id.b3_lock));
		click(R.id.b3);
		assertEquals(R.drawable.bg3, shownDrawable());
		// Index 2 of the idle list is the sound for the third screen.
		assertTrue(sounds("sound_idle").get(2).isPlaying());
	}

	@Test
	public void tiltPlaysUpAndDownSoundsAndTurnsBackgroundOncePer30Ms() {
		View bg = activity.findViewById(R.id.bg);
		// No screen is open yet, so a tilt must neither play a sound nor turn the background.
		tilt(5f);
		assertEquals(0, playing("sound_up"));
		assertEquals(0f, bg.getRotation(), 0f);

		click(R.id.start_screen);
		click(R.id.b1);
		// Moving the clock 30 ms on puts the first tilt in a new 30 ms window.
		ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
		tilt(5f);
		assertTrue(sounds("sound_up").get(0).isPlaying());
		// Both expected angles equal -4 times y with the fraction dropped: 5 gives -20, and -9.81
		// gives 39.24, so 39.
		assertEquals(-20f, bg.getRotation(), 0f);
		// The reading comes in the same 30 ms window, so the angle stays at -20.
		tilt(-9.81f);
		assertEquals(-20f, bg.getRotation(), 0f);

		ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
		tilt(-9.81f);
		assertTrue(sounds("sound_down").get(0).isPlaying());
		// A downward tilt must also stop the up sound.
		assertFalse(sounds("sound_up").get(0).isPlaying());
		assertEquals(39f, bg.getRotation(), 0f);
	}

	@Test
	public void tappingBackgroundPlaysOneBeep() {
		click(R.id.start_screen);
		click(R.id.b1);
		click(R.id.ibg);
		assertEquals(1, playing("sound_beep"));
		// A second tap, made while the first 1000 ms beep is still running, must still leave
		// exactly one beep playing.
		click(R.id.ibg);
		assertEquals(1, playing("sound_beep"));
	}

	@Test
	public void menuBackToStartAndBackKeyReturnToStartScreenAndPauseSounds() {
		// Way 0 is the menu view, way 1 is back2start and way 2 is the back key. Each must bring
		// back the start screen and stop the idle loop.
		for (int way = 0; way < 3; way++) {
			click(R.id.start_screen);
			click(R.id.b1);
			assertEquals(View.INVISIBLE, visibility(R.id.start_screen));
			if (way == 0) click(R.id.menu);
			else if (way == 1) click(R.id.back2start);
			else activity.onBackPressed();
			assertEquals(View.VISIBLE, visibility(R.id.start_screen));
			assertEquals(0, playing("sound_idle"));
		}
		// On the start screen the menu key is consumed and does not finish the activity, but back
		// does.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wazzAdShowsOnFifthAdCountOnly() {
		WazzAdvertising wazz = ReflectionHelpers.getField(activity, "wazzAdvertising");
		wazz.makeAdReady();
		click(R.id.start_screen);
		// Two rounds of opening screen one and going back must leave the ad unused. The third
		// opening must use it up, because the stub's showAd is the only thing that clears adReady.
		for (int i = 0; i < 2; i++) {
			click(R.id.b1);
			click(R.id.menu);
			click(R.id.start_screen);
		}
		assertTrue(wazz.isAdReady());
		click(R.id.b1);
		assertFalse(wazz.isAdReady());
	}

	@Test
	public void pauseStopsSoundsAndTiltUntilResumeAndDestroyReleasesPlayers() {
		click(R.id.start_screen);
		click(R.id.b1);
		controller.pause();
		assertEquals(0, playing("sound_idle"));
		// While paused, a tilt must start no sound.
		tilt(5f);
		assertEquals(0, playing("sound_up"));

		controller.resume();
		tilt(5f);
		assertTrue(sounds("sound_up").get(0).isPlaying());

		// END is the shadow player's state after release(). The left and right lists, used by no
		// other test here, are checked as well.
		controller.pause().stop().destroy();
		for (String name : new String[] {"sound_idle", "sound_up", "sound_down", "sound_left", "sound_right", "sound_beep"})
			for (MediaPlayer player : sounds(name)) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}

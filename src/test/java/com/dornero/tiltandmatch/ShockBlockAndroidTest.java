/*
 * Checks the game activity's screen, sessions, ads, video, pause handling, level tracking,
 * rotation and billing dialog under Robolectric. startGame gives each test a freshly set-up
 * activity. Work the activity posts to the main looper only happens after idle(), so tests call it
 * between a static game call and their checks. log() reads what was logged under a tag, and
 * BillingTest reuses both helpers.
 */
package com.dornero.tiltandmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.VideoView;

import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShockBlockAndroidTest {
	private ActivityController<ShockBlockAndroid> controller;
	private ShockBlockAndroid activity;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(ShockBlockAndroid.class).setup();
		activity = controller.get();
	}

	/**
	 * Messages come back in logged order, so tests can pick one by index.
	 */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AdView banner() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner is the first child of the content view's second child.
		return (AdView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void onCreateShowsTheGameScreenWithTheBanner() {
		assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(activity.findViewById(R.id.textField) instanceof EditText);
		assertNotNull(banner());
	}

	@Test
	public void startAndStopRunTheSessions() {
		assertTrue(log("FlurryAgent").contains("onStartSession YOUR_FLURRY_API_KEY"));
		assertTrue(log("Kontagent").contains("startSession YOUR_KONTAGENT_API_KEY production"));
		// The second message under this tag is expected to be the user information, after the
		// session start.
		String userInfo = log("Kontagent").get(1);
		assertTrue(userInfo, userInfo.startsWith("userInformation") && userInfo.contains("v_maj=Android1.0"));
		assertNull(ShockBlockAndroid.htTracking);

		controller.pause().stop();
		assertTrue(log("FlurryAgent").contains("onEndSession"));
		assertTrue(log("Kontagent").contains("stopSession"));
	}

	@Test
	public void showAdLoadsTheBannerAndHideAdHidesIt() {
		ShockBlockAndroid.showAD();
		idle();
		// Both calls take effect only once the main looper runs, hence idle() after each.
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertTrue(log("AdView").contains("loadAd"));
		ShockBlockAndroid.hideAD();
		idle();
		assertEquals(View.INVISIBLE, banner().getVisibility());
	}

	@Test
	public void videoReplacesTheScreenUntilTouched() throws Exception {
		// The video's resource id is checked by name before the URI built from it is compared.
		assertEquals("intro", activity.getResources().getResourceEntryName(2130968576));
		ShockBlockAndroid.showVideo();
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		VideoView video = (VideoView) content.getChildAt(0);
		assertNull(activity.findViewById(R.id.game_gl_surfaceview));
		assertEquals("android.resource://com.dornero.tiltandmatch/2130968576", shadowOf(video).getVideoURIString());

		// One touch brings back the game view and the banner and stores the new view in mGLView,
		// which is read here by reflection because it is private.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertNotNull(activity.findViewById(R.id.game_gl_surfaceview));
		assertNotNull(banner());
		Field glView = ShockBlockAndroid.class.getDeclaredField("mGLView");
		glView.setAccessible(true);
		assertSame(activity.findViewById(R.id.game_gl_surfaceview), glView.get(activity));
	}

	@Test
	public void pauseRunsOnceUntilResumed() {
		// Counting from the current number keeps the check independent of any unbinds made before
		// it.
		int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
		ShockBlockAndroid.showVideo();
		idle();
		controller.pause();
		assertNotNull(activity.findViewById(R.id.game_gl_surfaceview));
		// A second call after the pause still adds only one unbind in total, so the pause work
		// runs once until a resume.
		activity.onPauseFunctionality();
		assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

		controller.resume();
		// After the resume, a static call followed by another pause adds exactly one more unbind.
		ShockBlockAndroid.callOnPauseFunctionality();
		controller.pause();
		assertEquals(unbound + 2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void levelsAreTracked() {
		ShockBlockAndroid.trackLevelOpen(3);
		// The arguments are won, level 3, time 120, stars 2 and moves 15, as the logged events
		// show.
		ShockBlockAndroid.trackGameplay(true, 3, 120, 2, 15);
		assertTrue(log("FlurryAgent").toString(), log("FlurryAgent").contains("logEvent LevelOpen {level=3}"));
		assertTrue(log("FlurryAgent").toString(), log("FlurryAgent").contains("logEvent Level_3_Won {moves=15, time=120, stars=2}"));
		assertTrue(log("Kontagent").toString(), log("Kontagent").contains("customEvent Level_3 {st2=Won, st1=Gameplay, st3=Moves, l=15}"));
	}

	@Test
	public void rotationComesFromTheDisplay() {
		assertEquals(Surface.ROTATION_0, ShockBlockAndroid.getDeviceRotationJava());
		WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);
		// The shadow display's rotation is changed, and the static getter reads it again.
		shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals(Surface.ROTATION_90, ShockBlockAndroid.getDeviceRotationJava());
	}

	@Test
	public void billingErrorShowsItsDialog() {
		ShockBlockAndroid.showBillingError();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message comes from the billing_error string resource, and the neutral button reads
		// OK.
		assertEquals(activity.getString(R.string.billing_error), shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}
}

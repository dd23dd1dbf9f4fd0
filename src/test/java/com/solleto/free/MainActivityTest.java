/*
 * Launches the app's launcher activity under Robolectric and checks its behaviour through its
 * views, the values it saves (read back with readFile), the camera's flash mode and the window's
 * attributes. launch() tears down any earlier activity and starts a new one, so a test that
 * launches several times sees what earlier launches saved. Examples are the rate prompt and the
 * default mode. Time moves only when idle() advances the main looper's clock, so animations and
 * screen strobes are checked to the millisecond. Two camera shadows change Camera for single
 * tests: one returns a fresh copy of the parameters on each call, the other makes open() fail.
 */
package com.solleto.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The controller of the current activity, replaced by each launch() and null until the first
	 * one.
	 */
	ActivityController<? extends Activity> controller;
	MainActivity app;

	/** Starts the app from its manifest's launcher entry, as Android does, once the window shows. */
	MainActivity launch() throws Exception {
		if(controller!=null){
			// The old activity loses focus, pauses, stops and is destroyed before a new one is
			// built, so its teardown runs first. Files it saved stay for the next launch.
			controller.windowFocusChanged(false).pause().stop().destroy();
		}
		Intent intent=RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solleto.free");
		// The launcher class is looked up by name from the launch intent rather than written into
		// the test. asSubclass throws ClassCastException if that class is not an Activity, and the
		// cast below fails if it is not MainActivity.
		Class<? extends Activity> launcher=Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, and focus is then
		// given as it is to a window that has just shown.
		controller=Robolectric.buildActivity(launcher,intent).setup().windowFocusChanged(true);
		app=(MainActivity)controller.get();
		// Runs the work posted during start-up and lets anything due within the first second
		// finish.
		idle(1000);
		return app;
	}

	static void idle(long millis){
		// Runs every main-looper task that falls due within the span and moves the clock by that
		// much. idle(0) runs only the tasks already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	static void touch(View v,int action){
		// The event has zero down and event times and sits at (0,0), so a view that checks the
		// position sees a touch in its top-left corner.
		v.dispatchTouchEvent(MotionEvent.obtain(0,0,action,0,0,0));
	}
	static void tap(View v){
		touch(v,MotionEvent.ACTION_DOWN);
		touch(v,MotionEvent.ACTION_UP);
	}
	<T extends View> T view(int id){
		return app.findViewById(id);
	}
	int background(){
		// Assumes the layout's background is a ColorDrawable, otherwise ClassCastException.
		return ((ColorDrawable)view(R.id.layout_all).getBackground()).getColor();
	}
	int color(int id){
		return app.getResources().getColor(id);
	}
	String flash(){
		// Reads the torch's current parameters, so it throws NullPointerException when the camera
		// never opened.
		return app.torch.getParameters().getFlashMode();
	}
	float mainX(){
		return view(R.id.layout_main).getTranslationX();
	}
	void selectMode(int mode){
		view(R.id.mode_trigger).performClick();
		idle(2000);
		// Modes are numbered from 1 and the drawer lists them in order, so mode 1 is child 0. The
		// two-second waits let the drawer finish opening and closing.
		tap(((LinearLayout)view(R.id.mode_drawer_layout)).getChildAt(mode-1));
		idle(2000);
	}
	void back(){
		// Sends a full down and up pair, as a device does, so code acting on either edge of the
		// key sees it.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
		idle(2000);
	}
	void power(){
		// Both down and up reach the button. This matters in LED Hold, where down lights the flash
		// and up puts it out.
		tap(view(R.id.button_trigger));
	}
	/** Switches the light on, checks that the screen shows each colour for exactly its milliseconds in turn, and switches it off. */
	void assertLightShows(int[][] steps){
		power();
		// Runs the change due at once, so the first colour is checked at time zero.
		idle(0);
		for(int[] step:steps){
			assertEquals(color(step[0]),background());
			// Each colour must hold from the start of its step to 1 ms before its end. For
			// example, with {white,50} white is checked at t=0 and t=49, and idle(1) then reaches
			// t=50, where the next step's colour is checked.
			idle(step[1]-1);
			assertEquals(color(step[0]),background());
			idle(1);
		}
		power();
		// Once switched off and settled, the screen must be back to the app's own background
		// colour.
		idle(1000);
		assertEquals(color(R.color.background),background());
	}

	@Test
	public void launchWritesDefaultsAndOpensModeOneWithCameraAndBanner() throws Exception {
		launch();
		// The first launch saves these defaults.
		assertEquals(1,app.readFile("defaultMode"));
		assertEquals(1,app.readFile("currentMode"));
		assertEquals(65,app.readFile("brightness"));
		assertEquals(35,app.readFile("ledStrobeDelay"));
		assertEquals(1,app.readFile("emergencyColor2"));
		assertEquals("LED Light",((TextView)view(R.id.current_mode)).getText().toString());
		assertEquals(8,((LinearLayout)view(R.id.mode_drawer_layout)).getChildCount());
		ShadowCamera camera=shadowOf(app.torch);
		assertTrue(camera.isPreviewing());
		// From launch the camera is open and previewing onto the activity's surface holder, with
		// the flash off.
		assertEquals(app.surfaceHolder,camera.getPreviewDisplay());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,flash());
		LinearLayout adParent=view(R.id.adParent);
		// The banner is added as the last child of adParent.
		assertTrue(adParent.getChildAt(adParent.getChildCount()-1) instanceof AdView);
	}

	@Test
	public void ratePromptShowsFromThirdLaunchAndButtonOpensStoreForGood() throws Exception {
		// launch() returns the new activity, so each line checks one launch. The prompt is hidden
		// on the first two launches and shown on the third.
		assertEquals(View.GONE,launch().rate_layout.getVisibility());
		assertEquals(View.GONE,launch().rate_layout.getVisibility());
		assertEquals(View.VISIBLE,launch().rate_layout.getVisibility());
		view(R.id.rate_button).performClick();
		Intent opened=shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW,opened.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.solleto.free",opened.getDataString());
		assertEquals(View.GONE,app.rate_layout.getVisibility());
		// Still hidden on the fourth launch, so the rate click was saved.
		assertEquals(View.GONE,launch().rate_layout.getVisibility());
	}

	@Test
	public void rateCancelHidesPromptForGoodAndOpensNothing() throws Exception {
		launch();
		launch();
		launch();
		view(R.id.rate_cancel).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.GONE,app.rate_layout.getVisibility());
		// Cancelling is saved too: the prompt stays hidden on the next launch.
		assertEquals(View.GONE,launch().rate_layout.getVisibility());
	}

	/** Advances the clock in 100 ms steps; returns when each bounce of the ad divider (the app's onAdLoaded) began. */
	List<Long> dividerBounces(long millis){
		View divider=view(R.id.adDivider);
		List<Long> starts=new ArrayList<>();
		boolean bouncing=false;
		// The clock is sampled every 100 ms, so a start time is rounded up to the next step. A
		// bounce counts once, when scaleY first goes above 2.5 after being at or below it.
		for(long t=100;t<=millis;t+=100){
			idle(100);
			boolean now=divider.getScaleY()>2.5f;
			if(now&&!bouncing){
				starts.add(t);
			}
			bouncing=now;
		}
		return starts;
	}

	@Test
	public void bannerLoadsWhileResumedAndStopsAfterPause() throws Exception {
		launch();
		ShadowChoreographer.setPaused(true);
		List<Long> loads=dividerBounces(60000);
		assertEquals(2,loads.size());
		// Exactly two loads in the minute, 25 s apart within one 100 ms sampling step.
		assertEquals(25000,loads.get(1)-loads.get(0),100);
		controller.pause();
		// After pause, no load happens in the next minute.
		assertTrue(dividerBounces(60000).isEmpty());
	}

	@Test
	public void modesDrawerOpensClosesAndSelectsModes() throws Exception {
		launch();
		float width=app.drawer_width;
		view(R.id.mode_trigger).performClick();
		idle(2000);
		// Opening the modes drawer slides the main layout right by drawer_width, and the drawer
		// itself comes to rest at 0.
		assertEquals(width,mainX(),0.5f);
		assertEquals(0f,view(R.id.mode_drawer).getTranslationX(),0.5f);
		assertEquals("the title bar's Modes trigger shows",1f,view(R.id.mode_triggerg).getAlpha(),0.001f);
		view(R.id.mode_trigger).performClick();
		idle(2000);
		assertEquals(0f,mainX(),0.5f);

		// With the drawer closed, back opens it, and a second back closes it.
		back();
		assertEquals(width,mainX(),0.5f);
		back();
		assertEquals(0f,mainX(),0.5f);

		// Each row holds a mode, then the settings layouts that must show for it. Modes 3 and 4
		// are left out, and mode 1 shows none.
		int[][] sections={
			{1},
			{2,R.id.settings_drawer_ledStrobeSpeed_layout},
			{5,R.id.settings_drawer_screenStrobeSpeed_layout},
			{6,R.id.settings_drawer_color_layout},
			{7,R.id.settings_drawer_screenColorStrobeSpeed_layout},
			{8,R.id.settings_drawer_emergencySpeed_layout,R.id.settings_drawer_emergencyColor1_layout,R.id.settings_drawer_emergencyColor2_layout}};
		int[] all={R.id.settings_drawer_ledStrobeSpeed_layout,R.id.settings_drawer_screenStrobeSpeed_layout,R.id.settings_drawer_color_layout,R.id.settings_drawer_screenColorStrobeSpeed_layout,R.id.settings_drawer_emergencySpeed_layout,R.id.settings_drawer_emergencyColor1_layout,R.id.settings_drawer_emergencyColor2_layout};
		String[] names={"LED Light","LED Strobe","LED Hold","Screen Light","Screen Strobe","Color Light","Color Strobe","Emergency Light"};
		for(int[] section:sections){
			int mode=section[0];
			selectMode(mode);
			assertEquals(mode,app.readFile("currentMode"));
			assertEquals(names[mode-1],((TextView)view(R.id.current_mode)).getText().toString());
			for(int id:all){
				boolean shown=false;
				// A layout should show only if its id appears after the mode number in the row.
				for(int i=1;i<section.length;i++){
					shown|=section[i]==id;
				}
				assertEquals("mode "+mode,shown?View.VISIBLE:View.GONE,view(id).getVisibility());
			}
			// Picking a mode also closes the drawer.
			assertEquals("drawer closed after mode "+mode,0f,mainX(),0.5f);
		}
	}

	@Test
	public void settingsDrawerOpensClosesAndDragMovesDrawers() throws Exception {
		launch();
		float width=app.drawer_width;
		view(R.id.settings_trigger).performClick();
		idle(1000);
		// The settings drawer slides the main layout left by the same drawer_width.
		assertEquals(-width,mainX(),0.5f);
		assertEquals(0f,view(R.id.settings_drawer).getTranslationX(),0.5f);
		view(R.id.settings_trigger).performClick();
		idle(1000);
		assertEquals(0f,mainX(),0.5f);

		long now=System.currentTimeMillis();
		app.dispatchTouchEvent(MotionEvent.obtain(now,now,MotionEvent.ACTION_DOWN,10,200,0));
		app.dispatchTouchEvent(MotionEvent.obtain(now,now,MotionEvent.ACTION_MOVE,110,200,0));
		// While the finger is down, the main layout follows it: a move from x=10 to x=110 shifts
		// it by 100 px.
		assertEquals(100f,mainX(),0.5f);
		app.dispatchTouchEvent(MotionEvent.obtain(now,now,MotionEvent.ACTION_MOVE,160,200,0));
		app.dispatchTouchEvent(MotionEvent.obtain(now,now,MotionEvent.ACTION_UP,160,200,0));
		idle(2000);
		// Released 150 px from where it started, the drag settles fully open rather than snapping
		// back.
		assertEquals("a drag to the right opens the modes drawer",width,mainX(),0.5f);
	}

	@Test
	public void ledLightTogglesAndLedHoldLightsOnlyWhilePressed() throws Exception {
		launch();
		assertEquals("the power button's image shows",255,((ImageView)view(R.id.button_image)).getImageAlpha());
		power();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH,flash());
		power();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,flash());

		// In LED Hold (mode 3) the flash follows the finger, and on stays false after release.
		selectMode(3);
		View button=view(R.id.button_trigger);
		touch(button,MotionEvent.ACTION_DOWN);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH,flash());
		touch(button,MotionEvent.ACTION_UP);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,flash());
		assertFalse(app.on);
	}

	/** A device hands back a fresh copy of the camera's parameters on each call. */
	@Implements(Camera.class)
	public static class CopyingCamera extends ShadowCamera {
		@RealObject Camera camera;

		@Implementation
		protected Camera.Parameters getParameters(){
			// Camera.Parameters has no public constructor, so it is built by reflection around the
			// real camera. The values are copied by a flatten and unflatten round trip. With this
			// shadow, changing the returned object does nothing until the app passes it to
			// setParameters.
			Camera.Parameters copy=ReflectionHelpers.callConstructor(Camera.Parameters.class,ReflectionHelpers.ClassParameter.from(Camera.class,camera));
			copy.unflatten(super.getParameters().flatten());
			return copy;
		}
	}

	@Test
	@Config(shadows=CopyingCamera.class)
	public void ledStrobeFlashesAtItsSpeedUntilSwitchedOff() throws Exception {
		launch();
		selectMode(2);
		((SeekBar)view(R.id.settings_drawer_ledStrobeSpeed_seek)).setProgress(100);
		// Progress 100 gives a delay of 5. Each strobe bar saves 105 minus its progress.
		assertEquals(5,app.readFile("ledStrobeDelay"));
		power();
		int changes=0;
		String last=flash();
		long end=System.currentTimeMillis()+600;
		// The strobe runs in real time rather than on the looper's clock, so this samples with
		// Thread.sleep.
		while(System.currentTimeMillis()<end){
			Thread.sleep(2);
			String now=flash();
			if(!now.equals(last)){
				changes++;
				last=now;
			}
		}
		// At 15 ms a step, 600 ms gives about 40 changes. Asking for 10 leaves room for scheduling
		// delays.
		assertTrue("flash changed "+changes+" times in 600 ms at 15 ms a step",changes>=10);
		power();
		// Gives a strobe tick already under way time to end before the flash is checked.
		Thread.sleep(200);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,flash());
		assertNull(app.timer);
	}

	/** Another app holds the camera, so opening it fails as it does on a device. */
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(){
			// A static open() that throws means every Camera.open() in the app fails, so the app
			// runs with torch null.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows=HeldCamera.class)
	public void withTheCameraHeldElsewhereLedModesStayOffAndScreenModesWork() throws Exception {
		launch();
		assertNull(app.torch);
		assertEquals("LED Light",((TextView)view(R.id.current_mode)).getText().toString());
		power();
		// In an LED mode with no camera, power leaves the light off.
		assertFalse(app.on);
		selectMode(4);
		power();
		assertEquals(color(R.color.white),background());
		power();
		assertEquals(color(R.color.background),background());
	}

	@Test
	public void screenLightAndColorLightFillTheScreenUntilSwitchedOff() throws Exception {
		launch();
		int flagsBefore=app.getWindow().getDecorView().getSystemUiVisibility();
		selectMode(4);
		power();
		assertEquals(color(R.color.white),background());
		// While lit, the screen is forced to full brightness and full screen, and the badge is
		// hidden.
		assertEquals(1f,app.getWindow().getAttributes().screenBrightness,0.001f);
		assertTrue((app.getWindow().getDecorView().getSystemUiVisibility()&View.SYSTEM_UI_FLAG_FULLSCREEN)!=0);
		assertEquals(View.GONE,view(R.id.badge).getVisibility());
		power();
		assertEquals(color(R.color.background),background());
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,app.getWindow().getAttributes().screenBrightness,0.001f);
		// Switching off puts back exactly the system UI flags there were before.
		assertEquals(flagsBefore,app.getWindow().getDecorView().getSystemUiVisibility());
		assertEquals(View.VISIBLE,view(R.id.badge).getVisibility());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,flash());

		selectMode(6);
		power();
		assertEquals(color(R.color.red),background());
	}

	@Test
	public void screenStrobesRunAtTheirSpeedsUntilSwitchedOff() throws Exception {
		launch();
		selectMode(5);
		((SeekBar)view(R.id.settings_drawer_screenStrobeSpeed_seek)).setProgress(55);
		// Progress 55 saves a delay of 50.
		assertLightShows(new int[][]{{R.color.white,50},{R.color.black,200},{R.color.white,50}});

		selectMode(7);
		((SeekBar)view(R.id.settings_drawer_screenColorStrobeSpeed_seek)).setProgress(85);
		// Progress 85 saves 20, and each colour shows for 40 ms.
		assertLightShows(new int[][]{{R.color.yellow,40},{R.color.blue,40},{R.color.orange,40},{R.color.violet,40},{R.color.green,40},{R.color.red,40},{R.color.yellow,40}});
	}

	@Test
	public void strobeSeekBarsSaveTheirDelays() throws Exception {
		launch();
		int[] seeks={R.id.settings_drawer_ledStrobeSpeed_seek,R.id.settings_drawer_screenStrobeSpeed_seek,R.id.settings_drawer_screenColorStrobeSpeed_seek,R.id.settings_drawer_emergencySpeed_seek};
		String[] files={"ledStrobeDelay","screenStrobeDelay","screenColorStrobeDelay","emergencyDelay"};
		for(int i=0;i<seeks.length;i++){
			((SeekBar)view(seeks[i])).setProgress(60+i);
			// For example, progress 60 saves 45 and 61 saves 44, down to 42 for the emergency bar.
			assertEquals(files[i],45-i,app.readFile(files[i]));
		}
	}

	@Test
	public void defaultModeCheckChoosesTheModeOfTheNextLaunch() throws Exception {
		launch();
		CheckBox check=view(R.id.settings_drawer_defaultMode_check);
		assertTrue(check.isChecked());
		check.setChecked(false);
		// The box cannot be unticked while the current mode is the default.
		assertTrue("the default mode cannot be unticked",check.isChecked());
		selectMode(4);
		// After a switch to mode 4 the box shows unticked, and ticking it saves 4 as the default.
		assertFalse(check.isChecked());
		check.setChecked(true);
		assertEquals(4,app.readFile("defaultMode"));
		selectMode(2);
		// Selecting mode 2 afterwards changes only the current mode, so the next launch opens in
		// mode 4.
		launch();
		assertEquals("Screen Light",((TextView)view(R.id.current_mode)).getText().toString());
		assertTrue(((CheckBox)view(R.id.settings_drawer_defaultMode_check)).isChecked());
	}

	@Test
	public void brightnessDialogSetsCustomOrDeviceBrightnessAndIsRefusedWhileScreenLit() throws Exception {
		launch();
		view(R.id.settings_drawer_deviceBrightness_trigger).performClick();
		Dialog dialog=ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SeekBar seek=dialog.findViewById(R.id.dialog_brightness_seek);
		// The seek bar is touched before it is moved, which brings brightnessOnOff to 1 in the
		// assertions below.
		touch(seek,MotionEvent.ACTION_DOWN);
		touch(seek,MotionEvent.ACTION_UP);
		seek.setProgress(40);
		assertEquals(1,app.readFile("brightnessOnOff"));
		assertEquals(40,app.readFile("brightness"));
		// The saved brightness maps linearly onto the window: 40 gives 0.5, and 20 gives 0.3 in
		// the last test.
		assertEquals(0.5f,app.getWindow().getAttributes().screenBrightness,0.001f);
		// The first layout returns to the device's own brightness and clears the override.
		tap(dialog.findViewById(R.id.dialog_brightness_layout1));
		assertEquals(0,app.readFile("brightnessOnOff"));
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,app.getWindow().getAttributes().screenBrightness,0.001f);
		dialog.dismiss();

		selectMode(4);
		power();
		view(R.id.settings_drawer_deviceBrightness_trigger).performClick();
		assertFalse(dialog.isShowing());
		// While a screen light is on, a toast is shown instead of the brightness dialog.
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void colorTriggersSetTheColorLightAtOnce() throws Exception {
		launch();
		selectMode(6);
		power();
		view(R.id.settings_drawer_color_triggerGreen).performClick();
		// Green is saved as 3, only its check mark shows, and the lit screen changes colour at
		// once.
		assertEquals(3,app.readFile("colorColor"));
		assertEquals(View.VISIBLE,view(R.id.settings_drawer_color_checkGreen).getVisibility());
		assertEquals(View.GONE,view(R.id.settings_drawer_color_checkRed).getVisibility());
		assertEquals(color(R.color.green),background());
	}

	@Test
	public void emergencyLightFlashesItsTwoChosenColorsWithBlackBetween() throws Exception {
		launch();
		selectMode(8);
		view(R.id.settings_drawer_emergencyColor1_triggerRed).performClick();
		view(R.id.settings_drawer_emergencyColor2_triggerWhite).performClick();
		// Red is saved as 2 and white as 0.
		assertEquals(2,app.readFile("emergencyColor1"));
		assertEquals(0,app.readFile("emergencyColor2"));
		assertEquals(View.VISIBLE,view(R.id.settings_drawer_emergencyColor1_checkRed).getVisibility());
		assertEquals(View.GONE,view(R.id.settings_drawer_emergencyColor1_checkWhite).getVisibility());
		assertEquals(View.VISIBLE,view(R.id.settings_drawer_emergencyColor2_checkWhite).getVisibility());
		assertEquals(View.GONE,view(R.id.settings_drawer_emergencyColor2_checkBlue).getVisibility());
		((SeekBar)view(R.id.settings_drawer_emergencySpeed_seek)).setProgress(95);
		// Lets the drawer and any pending work settle before the strobe's timing is checked.
		idle(2000);
		// emergencyDelay 10: steps of 20 ms, with 60 ms of black after each pair
		assertLightShows(new int[][]{{R.color.black,20},{R.color.red,20},{R.color.black,60},{R.color.white,20},{R.color.black,20},{R.color.white,20},{R.color.black,60},{R.color.red,20}});
	}

	@Test
	public void aNewLaunchReadsBackEverySavedSetting() throws Exception {
		launch();
		selectMode(8);
		((CheckBox)view(R.id.settings_drawer_defaultMode_check)).setChecked(true);
		((SeekBar)view(R.id.settings_drawer_ledStrobeSpeed_seek)).setProgress(70);
		((SeekBar)view(R.id.settings_drawer_emergencySpeed_seek)).setProgress(20);
		view(R.id.settings_drawer_color_triggerBlue).performClick();
		view(R.id.settings_drawer_emergencyColor2_triggerRed).performClick();
		view(R.id.settings_drawer_deviceBrightness_trigger).performClick();
		SeekBar seek=ShadowDialog.getLatestDialog().findViewById(R.id.dialog_brightness_seek);
		touch(seek,MotionEvent.ACTION_DOWN);
		touch(seek,MotionEvent.ACTION_UP);
		seek.setProgress(20);
		ShadowDialog.getLatestDialog().dismiss();

		// A fresh launch must restore the mode, the default tick, both seek bars, both colour
		// choices and the brightness.
		launch();
		assertEquals("Emergency Light",((TextView)view(R.id.current_mode)).getText().toString());
		assertTrue(((CheckBox)view(R.id.settings_drawer_defaultMode_check)).isChecked());
		assertEquals(70,((SeekBar)view(R.id.settings_drawer_ledStrobeSpeed_seek)).getProgress());
		assertEquals(20,((SeekBar)view(R.id.settings_drawer_emergencySpeed_seek)).getProgress());
		assertEquals(View.VISIBLE,view(R.id.settings_drawer_color_checkBlue).getVisibility());
		assertEquals(View.VISIBLE,view(R.id.settings_drawer_emergencyColor2_checkRed).getVisibility());
		assertEquals(0.3f,app.getWindow().getAttributes().screenBrightness,0.001f);
	}
}

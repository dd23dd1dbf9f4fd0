/*
 * Runs a single-screen light app in which one big button drives one of eight numbered modes. Modes
 * 1–3 light the camera flash (steady, strobed, or only while held), and modes 4 and up paint the
 * whole screen (white, strobed, one chosen color, a color cycle, or a two-color pattern). Swiping
 * or tapping the header slides the main panel sideways to show a mode list on the left and a
 * settings panel on the right. drawers_toX follows the finger, drawers_animate snaps to one of
 * three resting positions, and mode_animate and title_animate stage the header label and the
 * bottom controls. Every setting lives in its own one-byte private file through writeFile and
 * readFile, and changeMode reloads them all, stops any running light and refreshes the settings
 * widgets. The camera is opened on each window focus gain and released on loss, while a
 * main-thread Handler runs the screen strobes, the delayed animation steps and a periodic
 * banner-ad reload.
 */
package com.solleto.free;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * All state sits in fields shared between listeners, Runnables and helper methods. Everything here
 * runs on the main thread except ledStrobe, which runs on the timer thread.
 */
public class MainActivity extends Activity {
	/**
	 * Window attributes are fetched once in onCreate. screenBrightness is changed on this object
	 * and pushed back with setAttributes every time it changes.
	 */
	WindowManager.LayoutParams screenParams;
	/**
	 * System UI visibility captured in onCreate before any fullscreen change;
	 * flagFullscreen(false) restores exactly this value.
	 */
	int flag_noFullscreen;
	
	SurfaceView surface;
	SurfaceHolder surfaceHolder;
	/**
	 * Null before the first focus gain and whenever opening fails; button_listener then ignores
	 * the flash modes 1–3.
	 */
	Camera torch;
	/**
	 * Two parameter snapshots taken right after opening that differ only in flash mode, so
	 * ledStrobe can flip between them without rebuilding parameters on each tick.
	 */
	Camera.Parameters torch_off,torch_on;
	
	/**
	 * Horizontal travel of the main panel in pixels. drawers_toX clamps positions to plus or minus
	 * this value, and all the slide math scales by it.
	 */
	float drawer_width=0;
	RelativeLayout main_overlay,layout_all,layout_main,layout_button,mode_drawer,settings_drawer,mode_trigger,settings_trigger,title_underlayg,settings_drawer_color_layout,settings_drawer_emergencyColor1_layout,settings_drawer_emergencyColor2_layout,settings_drawer_ledStrobeSpeed_layout,settings_drawer_emergencySpeed_layout,settings_drawer_screenColorStrobeSpeed_layout,settings_drawer_screenStrobeSpeed_layout,settings_drawer_emergencyColor1_triggerWhite,settings_drawer_emergencyColor1_triggerBlue,settings_drawer_emergencyColor1_triggerRed,settings_drawer_emergencyColor2_triggerWhite,settings_drawer_emergencyColor2_triggerBlue,settings_drawer_emergencyColor2_triggerRed,settings_drawer_color_triggerRed,settings_drawer_color_triggerOrange,settings_drawer_color_triggerYellow,settings_drawer_color_triggerGreen,settings_drawer_color_triggerBlue,settings_drawer_color_triggerViolet;
	LinearLayout mode_layout,settings_layout;
	ScrollView mode_scroll,settings_scroll;
	/**
	 * True while a horizontal drag is moving the drawers; scroll_drag and triggerMode check it to
	 * forward move and up events to the drag handlers.
	 */
	boolean drawer_dragging=false;
	/**
	 * Mode numbers start at 1 and match the numbered string resources that createModeSelectors
	 * turns into rows. updateVariables overwrites both fields from their files.
	 */
	int mode=1,defaultMode=1;
	/**
	 * Cached copies of the stored settings. Delays run 5–105 (105 minus a 0–100 slider value),
	 * brightness runs 0–90, the color fields are small indexes, and the OnOff fields are 0 or 1.
	 */
	int screenlightOnOff=0,ledStrobeDelay,screenStrobeDelay,screenColorStrobeDelay,emergencyDelay,colorColor,colorOnOff,emergencyColor1,emergencyColor2,brightnessOnOff,brightness;
	ImageView mode_triggerb,mode_triggerg,settings_triggerb,settings_triggerg,badge;
	TextView mode_title,settings_title,current_mode;
	SeekBar settings_drawer_ledStrobeSpeed_seek,settings_drawer_screenStrobeSpeed_seek,settings_drawer_screenColorStrobeSpeed_seek,settings_drawer_emergencySpeed_seek;
	SeekBar dialog_brightness_seek;
	ImageView button_image,settings_drawer_color_checkRed,settings_drawer_color_checkOrange,settings_drawer_color_checkYellow,settings_drawer_color_checkGreen,settings_drawer_color_checkBlue,settings_drawer_color_checkViolet,settings_drawer_emergencyColor1_checkWhite,settings_drawer_emergencyColor1_checkBlue,settings_drawer_emergencyColor1_checkRed,settings_drawer_emergencyColor2_checkWhite,settings_drawer_emergencyColor2_checkBlue,settings_drawer_emergencyColor2_checkRed;
	Button button_trigger,settings_drawer_deviceBrightness_trigger;
	RelativeLayout dialog_brightness_layout1,dialog_brightness_layout2;
	CheckBox settings_drawer_defaultMode_check;
	
	/**
	 * Single-thread executor driving ledStrobe in mode 2. It is replaced or nulled only inside
	 * blocks synchronized on ledStrobe, or by ledStrobe itself.
	 */
	ScheduledExecutorService timer=null;
	/**
	 * Created on the main thread, so every Runnable posted to it (screen strobes, delayed
	 * animation steps, ad reloads) runs there.
	 */
	Handler handle=new Handler();
	/**
	 * One dialog is reused for every brightness prompt, and its content view is set anew on each
	 * open.
	 */
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The theme is set before inflating so the layout is built with it.
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_main);
		
		dialog=new Dialog(MainActivity.this,android.R.style.Theme_Holo_Dialog_MinWidth);
		
		rate_layout=(RelativeLayout)findViewById(R.id.rate_layout);
		rate_button=(Button)findViewById(R.id.rate_button);
		rate_cancel=(ImageButton)findViewById(R.id.rate_cancel);
		rate_button.setOnClickListener(triggerRate);
		rate_cancel.setOnClickListener(triggerRate);
		// Counts launches. readFile gives 0 for a missing file, so the first launch stores 1. The
		// value is kept as one byte, so after 255 it wraps to 0.
		writeFile("loads", readFile("loads")+1);
		
		// The rating banner shows from the third launch on, until either banner button sets rated
		// to 1. Example: loads was read as 2 and written back as 3 just above, so this launch
		// shows the banner.
		if(readFile("rated")==0&&readFile("loads")>=3){
			rate_layout.setVisibility(View.VISIBLE);
		}else{
			rate_layout.setVisibility(View.GONE);
		}
		
		// The banner view is built in code and appended to the adParent container; loading only
		// starts in onResume.
		adView=new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.ad_unitId));
		adDivider=(RelativeLayout)findViewById(R.id.adDivider);
		((LinearLayout)findViewById(R.id.adParent)).addView(adView);
		
		// Views are not yet measured at this point, so only resource sizes such as this one are
		// reliable here.
		drawer_width=getResources().getDimension(R.dimen.drawer_width);
		layout_all=(RelativeLayout)findViewById(R.id.layout_all);
		layout_main=(RelativeLayout)findViewById(R.id.layout_main);
		title_underlayg=(RelativeLayout)findViewById(R.id.title_underlayg);
		mode_drawer=(RelativeLayout)findViewById(R.id.mode_drawer);
		settings_drawer=(RelativeLayout)findViewById(R.id.settings_drawer);
		mode_scroll=(ScrollView)findViewById(R.id.mode_scroll);
		settings_scroll=(ScrollView)findViewById(R.id.settings_scroll);
		mode_layout=(LinearLayout)findViewById(R.id.mode_drawer_layout);
		settings_layout=(LinearLayout)findViewById(R.id.settings_drawer_layout);
		mode_trigger=(RelativeLayout)findViewById(R.id.mode_trigger);
		settings_trigger=(RelativeLayout)findViewById(R.id.settings_trigger);
		mode_triggerb=(ImageView)findViewById(R.id.mode_triggerb);
		mode_triggerg=(ImageView)findViewById(R.id.mode_triggerg);
		settings_triggerb=(ImageView)findViewById(R.id.settings_triggerb);
		settings_triggerg=(ImageView)findViewById(R.id.settings_triggerg);
		mode_title=(TextView)findViewById(R.id.mode_title);
		settings_title=(TextView)findViewById(R.id.settings_title);
		main_overlay=(RelativeLayout)findViewById(R.id.main_overlay);
		// layout_all takes drags on the main area. The scroll views use scroll_drag instead, so a
		// vertical scroll and a horizontal drawer drag can share the same gesture.
		layout_all.setOnTouchListener(drawer_drag);
		mode_scroll.setOnTouchListener(scroll_drag);
		settings_scroll.setOnTouchListener(scroll_drag);
		mode_trigger.setOnClickListener(triggerDrawer);
		settings_trigger.setOnClickListener(triggerDrawer);
		current_mode=(TextView)findViewById(R.id.current_mode);
		settings_drawer_ledStrobeSpeed_layout=(RelativeLayout)findViewById(R.id.settings_drawer_ledStrobeSpeed_layout);
		settings_drawer_screenStrobeSpeed_layout=(RelativeLayout)findViewById(R.id.settings_drawer_screenStrobeSpeed_layout);
		settings_drawer_color_layout=(RelativeLayout)findViewById(R.id.settings_drawer_color_layout);
		settings_drawer_screenColorStrobeSpeed_layout=(RelativeLayout)findViewById(R.id.settings_drawer_screenColorStrobeSpeed_layout);
		settings_drawer_emergencySpeed_layout=(RelativeLayout)findViewById(R.id.settings_drawer_emergencySpeed_layout);
		settings_drawer_emergencyColor1_layout=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor1_layout);
		settings_drawer_emergencyColor2_layout=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor2_layout);
		settings_drawer_defaultMode_check=(CheckBox)findViewById(R.id.settings_drawer_defaultMode_check);
		settings_drawer_deviceBrightness_trigger=(Button)findViewById(R.id.settings_drawer_deviceBrightness_trigger);
		settings_drawer_ledStrobeSpeed_seek=(SeekBar)findViewById(R.id.settings_drawer_ledStrobeSpeed_seek);
		settings_drawer_screenStrobeSpeed_seek=(SeekBar)findViewById(R.id.settings_drawer_screenStrobeSpeed_seek);
		settings_drawer_screenColorStrobeSpeed_seek=(SeekBar)findViewById(R.id.settings_drawer_screenColorStrobeSpeed_seek);
		settings_drawer_emergencySpeed_seek=(SeekBar)findViewById(R.id.settings_drawer_emergencySpeed_seek);
		settings_drawer_color_triggerRed=(RelativeLayout)findViewById(R.id.settings_drawer_color_triggerRed);
		settings_drawer_color_triggerOrange=(RelativeLayout)findViewById(R.id.settings_drawer_color_triggerOrange);
		settings_drawer_color_triggerYellow=(RelativeLayout)findViewById(R.id.settings_drawer_color_triggerYellow);
		settings_drawer_color_triggerGreen=(RelativeLayout)findViewById(R.id.settings_drawer_color_triggerGreen);
		settings_drawer_color_triggerBlue=(RelativeLayout)findViewById(R.id.settings_drawer_color_triggerBlue);
		settings_drawer_color_triggerViolet=(RelativeLayout)findViewById(R.id.settings_drawer_color_triggerViolet);
		settings_drawer_color_checkRed=(ImageView)findViewById(R.id.settings_drawer_color_checkRed);
		settings_drawer_color_checkOrange=(ImageView)findViewById(R.id.settings_drawer_color_checkOrange);
		settings_drawer_color_checkYellow=(ImageView)findViewById(R.id.settings_drawer_color_checkYellow);
		settings_drawer_color_checkGreen=(ImageView)findViewById(R.id.settings_drawer_color_checkGreen);
		settings_drawer_color_checkBlue=(ImageView)findViewById(R.id.settings_drawer_color_checkBlue);
		settings_drawer_color_checkViolet=(ImageView)findViewById(R.id.settings_drawer_color_checkViolet);
		settings_drawer_emergencyColor1_triggerWhite=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor1_triggerWhite);
		settings_drawer_emergencyColor1_triggerBlue=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor1_triggerBlue);
		settings_drawer_emergencyColor1_triggerRed=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor1_triggerRed);
		settings_drawer_emergencyColor2_triggerWhite=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor2_triggerWhite);
		settings_drawer_emergencyColor2_triggerBlue=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor2_triggerBlue);
		settings_drawer_emergencyColor2_triggerRed=(RelativeLayout)findViewById(R.id.settings_drawer_emergencyColor2_triggerRed);
		settings_drawer_emergencyColor1_checkWhite=(ImageView)findViewById(R.id.settings_drawer_emergencyColor1_checkWhite);
		settings_drawer_emergencyColor1_checkBlue=(ImageView)findViewById(R.id.settings_drawer_emergencyColor1_checkBlue);
		settings_drawer_emergencyColor1_checkRed=(ImageView)findViewById(R.id.settings_drawer_emergencyColor1_checkRed);
		settings_drawer_emergencyColor2_checkWhite=(ImageView)findViewById(R.id.settings_drawer_emergencyColor2_checkWhite);
		settings_drawer_emergencyColor2_checkBlue=(ImageView)findViewById(R.id.settings_drawer_emergencyColor2_checkBlue);
		settings_drawer_emergencyColor2_checkRed=(ImageView)findViewById(R.id.settings_drawer_emergencyColor2_checkRed);
		settings_drawer_defaultMode_check.setOnCheckedChangeListener(defaultMode_listener);
		settings_drawer_deviceBrightness_trigger.setOnClickListener(triggerBrightness);
		// All four speed sliders run 0–100; strobeSpeed_listener maps a value v to a delay of 105
		// - v.
		settings_drawer_ledStrobeSpeed_seek.setMax(100);
		settings_drawer_screenStrobeSpeed_seek.setMax(100);
		settings_drawer_screenColorStrobeSpeed_seek.setMax(100);
		settings_drawer_emergencySpeed_seek.setMax(100);
		settings_drawer_ledStrobeSpeed_seek.setOnSeekBarChangeListener(strobeSpeed_listener);
		settings_drawer_screenStrobeSpeed_seek.setOnSeekBarChangeListener(strobeSpeed_listener);
		settings_drawer_screenColorStrobeSpeed_seek.setOnSeekBarChangeListener(strobeSpeed_listener);
		settings_drawer_emergencySpeed_seek.setOnSeekBarChangeListener(strobeSpeed_listener);
		settings_drawer_color_triggerRed.setOnClickListener(triggerColor);
		settings_drawer_color_triggerOrange.setOnClickListener(triggerColor);
		settings_drawer_color_triggerYellow.setOnClickListener(triggerColor);
		settings_drawer_color_triggerGreen.setOnClickListener(triggerColor);
		settings_drawer_color_triggerBlue.setOnClickListener(triggerColor);
		settings_drawer_color_triggerViolet.setOnClickListener(triggerColor);
		settings_drawer_emergencyColor1_triggerWhite.setOnClickListener(triggerEmergencyColor);
		settings_drawer_emergencyColor1_triggerBlue.setOnClickListener(triggerEmergencyColor);
		settings_drawer_emergencyColor1_triggerRed.setOnClickListener(triggerEmergencyColor);
		settings_drawer_emergencyColor2_triggerWhite.setOnClickListener(triggerEmergencyColor);
		settings_drawer_emergencyColor2_triggerBlue.setOnClickListener(triggerEmergencyColor);
		settings_drawer_emergencyColor2_triggerRed.setOnClickListener(triggerEmergencyColor);
		button_image=(ImageView)findViewById(R.id.button_image);
		button_trigger=(Button)findViewById(R.id.button_trigger);
		layout_button=(RelativeLayout)findViewById(R.id.layout_buttons);
		surface=(SurfaceView)findViewById(R.id.surface);
		// The holder is later handed to the camera as its preview display.
		surfaceHolder=surface.getHolder();
		
		badge=(ImageView)findViewById(R.id.badge);
		
		screenParams=getWindow().getAttributes();
		flag_noFullscreen=getWindow().getDecorView().getSystemUiVisibility();
		
		// This placement happens before layout, so the header widths used by drawers_toX are still
		// 0. It is repeated on the first focus gain, once sizes are known.
		drawers_toX(0);
	}
	AdView adView;
	RelativeLayout adDivider;
	
	/**
	 * The first focus gain builds the UI that needs measured views. Each gain opens the camera and
	 * reapplies the stored mode, and each loss stops the LED timer and releases the camera.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Any exception in either branch, including one from a camera that never opened, is
		// printed and swallowed.
		try{
			if(hasFocus){
				// The first focus gain is the earliest point where views have sizes, so the panels
				// are placed again and the mode rows are built only once per activity instance.
				if(!initialized){
					drawers_toX(0);
					createModeSelectors();
					// creationSequence also resets currentMode to the default, so each new
					// instance starts in the default mode.
					creationSequence();
					mode_title.setVisibility(View.VISIBLE);
					settings_title.setVisibility(View.VISIBLE);
					initialized=true;
				}
				try{
					// The camera is reopened on every focus gain, with a preview started on the
					// surface and the flash off. If any step throws, torch stays null and
					// button_listener ignores the flash modes.
					torch=Camera.open();
					torch.setPreviewDisplay(surfaceHolder);
					torch_off=torch.getParameters();
					torch_off.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					torch_on=torch.getParameters();
					torch_on.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					torch.setParameters(torch_off);
					torch.startPreview();
				}catch(Exception e){
					e.printStackTrace();
					torch=null;
				}
				
				// Reloads settings and resets all output, so a light left running when focus was
				// lost is switched off.
				changeMode();
			}else{
				// Holding the ledStrobe monitor keeps its run method from touching the camera
				// while the timer is shut down and the camera released.
				synchronized(ledStrobe){
					if(timer!=null){
						timer.shutdown();
						timer=null;
					}
					torch.stopPreview();
					torch.release();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Back is always consumed and never passed to super.onKeyUp; it only moves the drawers.
	 */
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		boolean consumed=true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// From the centre (2), Back opens the mode drawer. mode_animate(1) first lowers the
			// header label and controls, and the slide starts 700 ms later, after that sequence
			// has played. From either open drawer, Back returns to the centre.
			if(drawer_current==2){
				drawer_current=1;
				mode_animate(1);
				
				handle.postDelayed(new Runnable(){
					public void run(){
						drawers_animate();
					}
				},700);
			}else{
				drawer_current=2;
				drawers_animate();
			}
			break;
		
		default:
			consumed=super.onKeyUp(keyCode,event);
			break;
		}
		return consumed;
	}
	
	/**
	 * Places the panels and header pieces instantly for a main-panel offset x, as a finger drags.
	 * Positive x reveals the mode drawer on the left and negative x the settings drawer on the
	 * right; x is clamped to plus or minus drawer_width.
	 */
	void drawers_toX(float x){
		if(x<-drawer_width){
			x=-drawer_width;
		}else if(x>drawer_width){
			x=drawer_width;
		}
		
		// Slide animations still running are cancelled first, or they would keep overwriting the
		// positions set here.
		layout_main.animate().cancel();
		
		mode_drawer.animate().cancel();
		settings_drawer.animate().cancel();
		layout_main.setTranslationX(x);
		// The drawers sit exactly one drawer_width outside the main panel, so all three move as
		// one strip.
		mode_drawer.setTranslationX(x-drawer_width);
		settings_drawer.setTranslationX(drawer_width+x);
		
		// A throwaway label stands in when the selected row cannot be found, as in the call from
		// onCreate before the rows exist, so the math below still has a view to work on.
		TextView current_mode2=new TextView(this);
		try{
			current_mode2=(TextView)mode_layout.findViewWithTag(mode).findViewWithTag(selectorText);
		}catch(Exception e){}
		// On the mode side the header label drifts horizontally toward the selected row's label.
		// With d as the header's left minus the row label's left, the header moves by
		// -x/drawer_width·d: it stays put at x = 0 and has moved the full -d at x = drawer_width.
		if(x>=0){
			float currentModeDistanceToTravel=current_mode.getLeft()-current_mode2.getLeft();
			float currentModeTranslation=-x/drawer_width*currentModeDistanceToTravel;
			// With the mode drawer already open, the row label is placed so it reaches its resting
			// spot exactly as x reaches drawer_width. A drag that starts from the centre instead
			// lets the header label ride along with the panel.
			if(drawer_current==1){
				current_mode.setTranslationX(currentModeTranslation);
				current_mode2.setTranslationX(currentModeDistanceToTravel+currentModeTranslation-x+drawer_width);
			}else{
				current_mode.setTranslationX(x+currentModeTranslation);
				current_mode2.setTranslationX(currentModeDistanceToTravel+currentModeTranslation+drawer_width);
			}
		}else{
			// Toward the settings side, the header label simply moves with the main panel.
			current_mode.setTranslationX(x);
		}
		
		mode_animate(x);
		
		// Titles and triggers move at 1/sf of the panel's speed. Example with a 100 px title and a
		// 60 px trigger: at x = 0 the mode title sits 130 px left of its place, at x = 130 it is
		// at -65, and from x = 260 on it rests at 0.
		float sf=2;
		
		if(x<(mode_title.getWidth()+mode_trigger.getWidth()/2)*sf){
			mode_title.setTranslationX(x/sf-mode_title.getWidth()-mode_trigger.getWidth()/2);
		}else{
			mode_title.setTranslationX(0);
		}
		// Mirror of the mode-title rule: the settings title enters from the right as x goes
		// negative.
		if(x>-sf*(settings_title.getWidth()+settings_trigger.getWidth()/2)){
			settings_title.setTranslationX(x/sf+settings_title.getWidth()+settings_trigger.getWidth()/2);
		}else{
			settings_title.setTranslationX(0);
		}
		// Each trigger follows the panel at 1/sf speed only on its own drawer's side and stays
		// fixed otherwise.
		if(x<0){
			mode_trigger.setTranslationX(x/sf);
		}else{
			mode_trigger.setTranslationX(0);
		}
		if(x>0){
			settings_trigger.setTranslationX(x/sf);
		}else{
			settings_trigger.setTranslationX(0);
		}
	}
	/**
	 * Animates everything to the resting layout for drawer_current. A value of 1 puts the main
	 * panel at +drawer_width (mode drawer open), 3 puts it at -drawer_width (settings open), and
	 * any other value puts it at 0.
	 */
	void drawers_animate(){
		float x1=0;
		if(drawer_current==1){
			x1=drawer_width;
		}else if(drawer_current==3){
			x1=-drawer_width;
		}
		final float x=x1;
		// Duration grows with the distance left to travel: 200 ms for none, 300 ms for half a
		// drawer width, and 400 ms for a full width.
		long duration=(long)(400*(0.5+0.5*(Math.abs(x-layout_main.getTranslationX())/drawer_width)));
		
		layout_main.animate().translationX(x).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		mode_drawer.animate().translationX(x-drawer_width).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		settings_drawer.animate().translationX(drawer_width+x).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		
		// main_overlay gets the drag listener only while a drawer is open, and has none at the
		// centre.
		if(drawer_current==2){
			main_overlay.setOnTouchListener(null);
		}else{
			main_overlay.setOnTouchListener(drawer_drag);
		}
		
		// This lookup is not guarded the way it is in drawers_toX, so the mode rows must exist
		// before this method runs.
		final TextView current_mode2=(TextView)mode_layout.findViewWithTag(mode).findViewWithTag(selectorText);
		if(x>=0){
			final float	currentModeDistanceToTravel=current_mode.getLeft()-current_mode2.getLeft();
			final float	currentModeTranslation=-x/drawer_width*currentModeDistanceToTravel;
			
			// When opening the mode drawer while the header label's vertical offset is still below
			// the negated offset of the row label, the header first rides with the panel. Only 200
			// ms after the slide ends does it glide to its horizontal target, and that step is
			// dropped if the drawer state has changed by then.
			if(drawer_current==1&&current_mode.getTranslationY()<-current_mode2.getTranslationY()){
				current_mode.animate().translationX(x+currentModeTranslation).setDuration(duration).setInterpolator(new DecelerateInterpolator());
				
				handle.postDelayed(new Runnable(){
					public void run(){
						if(drawer_current==1){
							current_mode.animate().translationX(currentModeTranslation).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
							current_mode2.animate().translationX(currentModeDistanceToTravel+currentModeTranslation-x+drawer_width).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
						}
					}
				},200+duration);
			}else{
				current_mode.animate().translationX(currentModeTranslation).setDuration(duration).setInterpolator(new DecelerateInterpolator());
				current_mode2.animate().translationX(currentModeDistanceToTravel+currentModeTranslation-x+drawer_width).setDuration(duration).setInterpolator(new DecelerateInterpolator());
			}
		}else{
			current_mode.animate().translationX(x).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}
		
		mode_animate(x);
		
		// The resting positions use sf = 1.5, not the 2 used while dragging, so titles and
		// triggers settle into slightly different spots on release.
		float sf=1.5f;
		
		if(x<(mode_title.getWidth()+mode_trigger.getWidth()/2)*sf){
			mode_title.animate().translationX(x/sf-mode_title.getWidth()-mode_trigger.getWidth()/2).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}else{
			mode_title.animate().translationX(0).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}
		if(x>-sf*(settings_title.getWidth()+settings_trigger.getWidth()/2)){
			settings_title.animate().translationX(x/sf+settings_title.getWidth()+settings_trigger.getWidth()/2).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}else{
			settings_title.animate().translationX(0).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}
		if(x<0){
			mode_trigger.animate().translationX(x/sf).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}else{
			mode_trigger.animate().translationX(0).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}
		if(x>0){
			settings_trigger.animate().translationX(x/sf).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}else{
			settings_trigger.animate().translationX(0).setDuration(duration).setInterpolator(new DecelerateInterpolator());
		}
	}
	/**
	 * mode_up records which way the header sequence last went, and title_main whether
	 * title_animate last applied the main-screen style. Both fields keep a sequence that is
	 * already under way from being restarted.
	 */
	boolean mode_up=false;
	boolean title_main=false;
	/**
	 * Runs a staged handoff between the main screen and the mode drawer. Going up (x at or below
	 * 0) applies the main title style, moves the header and row labels back into place, then
	 * brings back the badge and then the button. Going down reverses these steps. Each delayed
	 * step re-checks mode_up, so a change of direction mid-sequence abandons the rest of the old
	 * one.
	 */
	void mode_animate(final float x){
		try{
			// Before the rows exist (the call from onCreate), this lookup throws a
			// NullPointerException that is swallowed. The staged sequence is then skipped, but the
			// title updates at the end still run.
			final TextView current_mode2=(TextView)mode_layout.findViewWithTag(mode).findViewWithTag(selectorText);
			boolean go_up=false;
			if(x<=0){
				go_up=true;
			}
			
			// Only a change of direction starts a sequence; repeated calls with the same sign
			// during a drag do nothing here.
			if(mode_up!=go_up){
				mode_up=go_up;
				
				// Vertical distance from the header label to the selected row's label: the label's
				// top in its row, plus the row's top, minus the drawer's scroll, plus the drawer's
				// top, less half the height difference so the two labels end up centred on each
				// other.
				final float heightDiff=current_mode2.getTop()+((View)current_mode2.getParent()).getTop()-mode_scroll.getScrollY()+mode_drawer.getTop()-(current_mode.getHeight()-current_mode2.getHeight())/2;
				
				// Timeline going up: title style at once, both labels at 200 ms (lasting 400 ms),
				// badge at 500 ms, button at 650 ms.
				if(mode_up){
					
					title_animate(true);
					
					handle.postDelayed(new Runnable(){
						public void run(){
							if(mode_up){
								current_mode.animate().translationY(0).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
								current_mode2.animate().translationY(-heightDiff).setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
								
								handle.postDelayed(new Runnable(){
									public void run(){
										if(mode_up){
											badge.animate().translationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator());
											
											handle.postDelayed(new Runnable(){
												public void run(){
													if(mode_up){
														layout_button.animate().translationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator());
													}
												}
											},150);
										}
									}
								},300);
							}
						}
					},200);
				}else{
					// Timeline going down: the button leaves at once, the badge at 100 ms, the
					// labels at 200 ms, and the drawer title style comes at 500 ms. The button and
					// badge drop by the full layout height, so they leave the screen.
					layout_button.animate().translationY(layout_all.getHeight()).setDuration(500).setInterpolator(new AccelerateInterpolator());
					
					handle.postDelayed(new Runnable(){
						public void run(){
							if(!mode_up){
								badge.animate().translationY(layout_all.getHeight()).setDuration(500).setInterpolator(new AccelerateInterpolator());
								
								handle.postDelayed(new Runnable(){
									public void run(){
										if(!mode_up){
											current_mode.animate().translationY(heightDiff).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
											current_mode2.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
											
											handle.postDelayed(new Runnable(){
												public void run(){
													if(!mode_up){
														title_animate(false);
													}
												}
											},300);
										}
									}
								},100);
							}
						}
					},100);
				}
			}
		}catch(NullPointerException e){}
		
		// The title style is also set directly: negative x forces the drawer style, exactly 0
		// forces the main style, and positive x leaves it to the delayed step above.
		if(x<0){
			title_animate(false);
		}
		if(x==0){
			title_animate(true);
		}
	}
	
	/**
	 * Switches the header between the main-screen style (underlay hidden, the b trigger icons
	 * showing) and the drawer style (underlay and g icons showing). title_main makes repeat calls
	 * with the same argument do nothing.
	 */
	void title_animate(boolean main){
		if(main&&!title_main){
			title_main=true;
			
			// While the screen itself is the light, the change is applied instantly with no fade,
			// and the titles and label colors match flagFullscreen's illuminated header.
			if(screenlightOnOff==1){
				mode_title.setAlpha(0);
				settings_title.setAlpha(0);
				current_mode.setTextColor(getResources().getColor(R.color.text_illuminated));
				title_underlayg.setAlpha(0);
				mode_triggerg.setAlpha(0f);
				settings_triggerg.setAlpha(0f);
				mode_triggerb.setAlpha(1f);
				settings_triggerb.setAlpha(1f);
			}else{
				title_underlayg.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator());
				// The b icon is raised above g and starts from the underlay's current opacity, so
				// a fade that was interrupted resumes from where it stood instead of jumping.
				mode_triggerb.bringToFront();
				mode_triggerb.setAlpha(1-title_underlayg.getAlpha());
				mode_triggerg.animate().cancel();
				mode_triggerg.setAlpha(1f);
				mode_triggerb.animate().alpha(1).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener(){
					public void onAnimationStart(Animator animation){}
					public void onAnimationRepeat(Animator animation){}
					public void onAnimationCancel(Animator animation){}
					public void onAnimationEnd(Animator animation){
						// g is faded out only if b actually reached full opacity, so a cancelled
						// fade leaves g showing underneath.
						if(mode_triggerb.getAlpha()==1){
							mode_triggerg.animate().alpha(0).setDuration(200).setInterpolator(new LinearInterpolator());
						}
					}
				});
				settings_triggerb.bringToFront();
				settings_triggerb.setAlpha(1-title_underlayg.getAlpha());
				settings_triggerg.animate().cancel();
				settings_triggerg.setAlpha(1f);
				settings_triggerb.animate().alpha(1).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener(){
					public void onAnimationStart(Animator animation){}
					public void onAnimationRepeat(Animator animation){}
					public void onAnimationCancel(Animator animation){}
					public void onAnimationEnd(Animator animation){
						if(settings_triggerb.getAlpha()==1){
							settings_triggerg.animate().alpha(0).setDuration(200).setInterpolator(new LinearInterpolator());
						}
					}
				});
			}
		}
		if(!main&&title_main){
			title_main=false;
			
			if(screenlightOnOff==1){
				mode_title.setAlpha(1);
				settings_title.setAlpha(1);
				current_mode.setTextColor(getResources().getColor(R.color.theme_yellow));
				title_underlayg.setAlpha(1);
				mode_triggerg.setAlpha(1f);
				settings_triggerg.setAlpha(1f);
				mode_triggerb.setAlpha(0f);
				settings_triggerb.setAlpha(0f);
			}else{
				// In the reverse fade, g is held at full opacity underneath while b fades to 0
				// over 300 ms.
				title_underlayg.animate().alpha(1).setDuration(300).setInterpolator(new LinearInterpolator());
				mode_triggerb.bringToFront();
				mode_triggerb.setAlpha(1-title_underlayg.getAlpha());
				mode_triggerg.animate().cancel();
				mode_triggerg.setAlpha(1f);
				mode_triggerb.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator());
				settings_triggerb.bringToFront();
				settings_triggerb.setAlpha(1-title_underlayg.getAlpha());
				settings_triggerg.animate().cancel();
				settings_triggerg.setAlpha(1f);
				settings_triggerb.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator());
			}
		}
	}
	
	/**
	 * Scale shrinks linearly with the offset and ignores its sign: 1 at x = 0, 0.5 at half a
	 * drawer width, and 0 at a full width.
	 */
	void scaleView(View v,float x){
		v.setScaleX(1-Math.abs(x/drawer_width));
		v.setScaleY(1-Math.abs(x/drawer_width));
	}
	/**
	 * Animated form of scaleView, using the same formula.
	 */
	void animateScaleView(View v,float x,long duration){
		v.animate().scaleX(1-Math.abs(x/drawer_width)).scaleY(1-Math.abs(x/drawer_width)).setDuration(duration).setInterpolator(new DecelerateInterpolator());
	}
	
	/**
	 * drawer_originX is the panel offset when the drag began, and drawer_startX and
	 * drawer_currentX are the raw finger x at the start and at the latest move. drawer_derivative
	 * is the last move's delta, read on release to tell the fling direction.
	 */
	float drawer_originX,drawer_startX,drawer_currentX,drawer_derivative;
	/**
	 * 1 means the mode drawer is open, 2 the centre and 3 the settings drawer; the panel starts
	 * centred.
	 */
	int drawer_current=2;
	/**
	 * Set once the first focus gain has built the mode rows and written the defaults.
	 */
	boolean initialized=false;
	/**
	 * Consumes every event it receives, so the views using it never hand touches on to anything
	 * else.
	 */
	@SuppressWarnings ("deprecation")
	View.OnTouchListener drawer_drag=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v,MotionEvent ev){
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				drawer_dragDown(ev);
				break;
			case MotionEvent.ACTION_UP:
				drawer_dragUp(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				drawer_dragMove(ev);
				break;
			}
			return true;
		}
	};
	
	/**
	 * Records where a drag starts; later moves are measured against this finger position and panel
	 * offset.
	 */
	void drawer_dragDown(MotionEvent ev){
		drawer_dragging=true;
		drawer_originX=layout_main.getTranslationX();
		drawer_startX=ev.getRawX();
		drawer_currentX=ev.getRawX();
		drawer_derivative=0;
		
	}
	void drawer_dragMove(MotionEvent ev){
		drawer_dragging=true;
		drawer_derivative=ev.getRawX()-drawer_currentX;
		drawer_currentX=ev.getRawX();
		// The panel follows the finger from where it started. Example: from offset 0, moving the
		// finger 120 px to the right gives drawers_toX(120).
		drawers_toX(drawer_currentX-drawer_startX+drawer_originX);
	}
	/**
	 * Picks the resting drawer on release, then animates there.
	 */
	void drawer_dragUp(MotionEvent ev){
		// A tap (10 px of travel or less) on the visible main panel returns to the centre. A tap
		// outside it keeps the current state and just snaps back.
		if(Math.abs(ev.getRawX()-drawer_startX)<=10){
			if(ev.getRawX()>=layout_main.getTranslationX()&&ev.getRawX()<=layout_main.getTranslationX()+layout_main.getWidth()){
				drawer_current=2;
			}
		}else if(Math.abs(drawer_derivative)<=3){
			// A slow release (last move of 3 px or less) snaps by position: past half a drawer
			// width either way opens that drawer, and anything else returns to the centre.
			if(layout_main.getTranslationX()<-drawer_width/2){
				drawer_current=3;
			}else if(layout_main.getTranslationX()>drawer_width/2){
				drawer_current=1;
			}else{
				drawer_current=2;
			}
		}else if(drawer_derivative>0){
			// A rightward fling opens the mode drawer only when the panel is right of centre and
			// the settings drawer was not the one open, so flinging right from settings stops at
			// the centre. The leftward case mirrors this.
			if(layout_main.getTranslationX()>0&&drawer_current!=3){
				drawer_current=1;
			}else{
				drawer_current=2;
			}
		}else if(drawer_derivative<0){
			if(layout_main.getTranslationX()<0&&drawer_current!=1){
				drawer_current=3;
			}else{
				drawer_current=2;
			}
		}
		drawers_animate();
		drawer_dragging=false;
	}
	
	/**
	 * dragging means scroll_drag has its start point for the current gesture; scroll_dragging
	 * means the gesture was judged vertical and is left to the scroll view.
	 */
	boolean dragging=false,scroll_dragging=false;
	
	/**
	 * Lets a scroll view share gestures with the drawers. DOWN is ignored, so the start point
	 * comes from the first MOVE, and returning false leaves every event not taken over to the
	 * scroll view.
	 */
	@SuppressWarnings ("deprecation")
	View.OnTouchListener scroll_drag=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v,MotionEvent ev){
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if(!dragging){
					startX=ev.getRawX();
					startY=ev.getRawY();
					dragging=true;
				}
				if(drawer_dragging){
					drawer_dragMove(ev);
					return true;
				}else if(!scroll_dragging){
					// Once the finger is 40 px from the start point, a mostly horizontal gesture
					// becomes a drawer drag from there and a mostly vertical one stays a scroll.
					// Example: 30 px across and 30 px down is about 42 px away, and since across
					// is not greater than down, it scrolls.
					if(Math.sqrt(Math.pow(ev.getRawX()-startX,2)+Math.pow(ev.getRawY()-startY,2))>=40){
						if(Math.abs(ev.getRawX()-startX)>Math.abs(ev.getRawY()-startY)){
							drawer_dragDown(ev);
							drawer_dragging=true;
						}else{
							scroll_dragging=true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Both flags are cleared on release, so the next gesture is judged afresh.
				if(drawer_dragging){
					drawer_dragUp(ev);
					dragging=false;
					scroll_dragging=false;
					return true;
				}
				dragging=false;
				scroll_dragging=false;
				break;
			}
			return false;
		}
	};
	
	/**
	 * The header buttons toggle their drawers: each one opens its own drawer, or returns to the
	 * centre if that drawer is already open.
	 */
	View.OnClickListener triggerDrawer=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.mode_trigger:
				// Opening the mode drawer plays the lowering sequence first and slides 700 ms
				// later, as Back does; the return skips the immediate drawers_animate below.
				if(drawer_current!=1){
					drawer_current=1;
					mode_animate(1);
					
					handle.postDelayed(new Runnable(){
						public void run(){
							drawers_animate();
						}
					},700);
					return;
				}else{
					drawer_current=2;
				}
				break;
			case R.id.settings_trigger:
				if(drawer_current!=3){
					drawer_current=3;
				}else{
					drawer_current=2;
				}
				break;
			}
			drawers_animate();
		}
	};
	
	/**
	 * View tags for the icon and label inside each mode row. Row tags are the mode numbers
	 * themselves, so they must stay distinct from 101 and 102 for findViewWithTag to reach the
	 * intended view.
	 */
	int selectorImage=101,selectorText=102;
	
	/**
	 * Attached to each mode row. A press colors the row's label, a horizontal move of more than 50
	 * px turns the touch into a drawer drag, and a release without a drag selects that row's mode.
	 */
	View.OnTouchListener triggerMode=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v,MotionEvent event){
			boolean consume=false;
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				TextView text=(TextView)v.findViewWithTag(selectorText);
				text.setTextColor(getResources().getColor(R.color.theme_yellow));
				startX=event.getRawX();
				
				consume=true;
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				// When the drag begins, the rows are restyled to undo the press color, and the
				// scroll view is told not to take over the rest of the gesture.
				if(Math.abs(event.getRawX()-startX)>50&&!drawer_dragging){
					drawer_dragDown(event);
					styleModeSelectors();
					
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				if(drawer_dragging){
					drawer_dragMove(event);
				}
					
				consume=true;
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				if(drawer_dragging){
					drawer_dragUp(event);
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}else{
					// The row's tag is the Integer mode number set in createModeSelectors.
					mode=(Integer)v.getTag();
					final TextView current_mode2=(TextView)mode_layout.findViewWithTag(mode).findViewWithTag(selectorText);
					
					final float heightDiff=current_mode2.getTop()+((View)current_mode2.getParent()).getTop()-mode_scroll.getScrollY()+mode_drawer.getTop()-(current_mode.getHeight()-current_mode2.getHeight())/2;
					// The header label is first moved down to the chosen row's height. changeMode
					// then closes the drawer, and the resulting mode_animate call lifts the label
					// back to its place.
					current_mode.setTranslationY(heightDiff);
					
					// The choice is saved before changeMode, because changeMode reloads mode from
					// the file.
					writeFile("currentMode",mode);
					changeMode();
				}
				
				consume=true;
			}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				styleModeSelectors();
				
				consume=true;
			}
			
			return consume;
		}
	};
	/**
	 * Start point of the current gesture, written by both scroll_drag and triggerMode.
	 */
	float startX,startY;
	String paid="";
	String free="";
	String title="";
	
	/**
	 * Checking the box makes the current mode the default. Unchecking it while the current mode is
	 * the default checks it again, so a default always exists and can only be moved by checking
	 * the box on another mode. The setChecked calls in changeSettings also arrive here.
	 */
	CompoundButton.OnCheckedChangeListener defaultMode_listener=new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			if(settings_drawer_defaultMode_check.isChecked()){
				defaultMode=mode;
				writeFile("defaultMode",defaultMode);
			}else if(defaultMode==mode){
				settings_drawer_defaultMode_check.setChecked(true);
			}
		}
	};
	
	/**
	 * Opens the brightness dialog unless the screen is the active light. In that case brightness
	 * is held at full and a toast explains why.
	 */
	View.OnClickListener triggerBrightness=new View.OnClickListener(){
		@SuppressWarnings ("deprecation")
		@Override
		public void onClick(View v){
			if(screenlightOnOff==0){
				dialog.setTitle("Screen Brightness");
				// The content is set anew on every open, so the view references below are looked
				// up again each time.
				dialog.setContentView(R.layout.dialog_brightness);
				dialog.show();
				
				dialog_brightness_layout1=(RelativeLayout)dialog.findViewById(R.id.dialog_brightness_layout1);
				dialog_brightness_layout2=(RelativeLayout)dialog.findViewById(R.id.dialog_brightness_layout2);
				dialog_brightness_seek=(SeekBar)dialog.findViewById(R.id.dialog_brightness_seek);
				dialog_brightness_layout1.setOnTouchListener(triggerBrightnessOnOff);
				dialog_brightness_layout2.setOnTouchListener(triggerBrightnessOnOff);
				dialog_brightness_seek.setOnTouchListener(triggerBrightnessOnOff);
				// The slider range 0–90 maps to a window brightness of 0.10–1.00 in
				// changeBrightness.
				dialog_brightness_seek.setMax(90);
				// Progress is set before the listener is attached, so opening the dialog does not
				// write the setting.
				dialog_brightness_seek.setProgress(brightness);
				dialog_brightness_seek.setOnSeekBarChangeListener(brightness_listener);
				
				// Option 1 (system brightness, brightnessOnOff 0) and option 2 (custom level, 1)
				// are shown at full opacity or dimmed to 0.3 to mark which one is active.
				if(brightnessOnOff==1){
					dialog_brightness_layout1.setAlpha(0.3f);
					dialog_brightness_layout2.setAlpha(1);
				}else{
					dialog_brightness_layout1.setAlpha(1);
					dialog_brightness_layout2.setAlpha(0.3f);
				}
			}else{
				Toast toast=Toast.makeText(MainActivity.this,"Sorry, cannot change screen brightness while screen flashlight is on (it's automatically at maximum brightness).",Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};
	/**
	 * A press picks an option, and touching the slider picks the custom level too. The events that
	 * follow save the choice and apply it, then return false so the view's own handling still
	 * runs.
	 */
	View.OnTouchListener triggerBrightnessOnOff=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v,MotionEvent ev){
			boolean consumed=true;
			if(ev.getAction()==MotionEvent.ACTION_DOWN){
				switch(v.getId()){
				case R.id.dialog_brightness_layout1:
					brightnessOnOff=0;
					dialog_brightness_layout1.setAlpha(1);
					dialog_brightness_layout2.setAlpha(0.3f);
					break;
				case R.id.dialog_brightness_layout2:
					brightnessOnOff=1;
					dialog_brightness_layout1.setAlpha(0.3f);
					dialog_brightness_layout2.setAlpha(1);
					break;
				case R.id.dialog_brightness_seek:
					brightnessOnOff=1;
					dialog_brightness_layout1.setAlpha(0.3f);
					dialog_brightness_layout2.setAlpha(1);
					break;
				}
			}else{
				writeFile("brightnessOnOff",brightnessOnOff);
				changeBrightness();
				
				consumed=false;
			}
			return consumed;
		}
	};
	SeekBar.OnSeekBarChangeListener brightness_listener=new SeekBar.OnSeekBarChangeListener(){
		// Each change is saved and applied at once. changeBrightness reloads from the files, so
		// the write has to come first.
		@Override public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
			brightness=progress;
			writeFile("brightness",brightness);
			changeBrightness();
		}
		@Override public void onStopTrackingTouch(SeekBar seekBar){}
		@Override public void onStartTrackingTouch(SeekBar seekBar){}
	};
	
	/**
	 * A higher slider value means a shorter delay: v maps to 105 - v, so 0 gives 105, 100 gives 5,
	 * and the default delay of 35 sits at 70. Calls to setProgress from changeSettings also land
	 * here and write the same value back.
	 */
	SeekBar.OnSeekBarChangeListener strobeSpeed_listener=new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar v,int value,boolean fromUser){
			switch(v.getId()){
			case R.id.settings_drawer_ledStrobeSpeed_seek:
				ledStrobeDelay=105-value;
				writeFile("ledStrobeDelay",ledStrobeDelay);
				break;
			case R.id.settings_drawer_screenStrobeSpeed_seek:
				screenStrobeDelay=105-value;
				writeFile("screenStrobeDelay",screenStrobeDelay);
				break;
			case R.id.settings_drawer_screenColorStrobeSpeed_seek:
				screenColorStrobeDelay=105-value;
				writeFile("screenColorStrobeDelay",screenColorStrobeDelay);
				break;
			case R.id.settings_drawer_emergencySpeed_seek:
				emergencyDelay=105-value;
				writeFile("emergencyDelay",emergencyDelay);
				break;
			}
		}
		@Override public void onStartTrackingTouch(SeekBar seekBar){}
		@Override public void onStopTrackingTouch(SeekBar seekBar){}
	};
	/**
	 * Saves the chosen color index (0–5), moves the checkmark, repaints at once if the color
	 * screen is lit, and closes the drawer 250 ms later.
	 */
	View.OnClickListener triggerColor=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.settings_drawer_color_triggerRed:
				colorColor=0;
				break;
			case R.id.settings_drawer_color_triggerOrange:
				colorColor=1;
				break;
			case R.id.settings_drawer_color_triggerYellow:
				colorColor=2;
				break;
			case R.id.settings_drawer_color_triggerGreen:
				colorColor=3;
				break;
			case R.id.settings_drawer_color_triggerBlue:
				colorColor=4;
				break;
			case R.id.settings_drawer_color_triggerViolet:
				colorColor=5;
				break;
			}
			writeFile("colorColor",colorColor);
			changeSettings();
			if(colorOnOff==1){
				colorOn();
			}
			handle.postDelayed(new Runnable(){
				public void run(){
					drawer_current=2;
					drawers_animate();
				}
			},250);
		}
	};
	/**
	 * Each of the two alternating colors takes an index from 0 to 2. Both are saved on every
	 * click, even though only one changed.
	 */
	View.OnClickListener triggerEmergencyColor=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.settings_drawer_emergencyColor1_triggerWhite:
				emergencyColor1=0;
				break;
			case R.id.settings_drawer_emergencyColor1_triggerBlue:
				emergencyColor1=1;
				break;
			case R.id.settings_drawer_emergencyColor1_triggerRed:
				emergencyColor1=2;
				break;
			case R.id.settings_drawer_emergencyColor2_triggerWhite:
				emergencyColor2=0;
				break;
			case R.id.settings_drawer_emergencyColor2_triggerBlue:
				emergencyColor2=1;
				break;
			case R.id.settings_drawer_emergencyColor2_triggerRed:
				emergencyColor2=2;
				break;
			}
			writeFile("emergencyColor1",emergencyColor1);
			writeFile("emergencyColor2",emergencyColor2);
			changeSettings();
			handle.postDelayed(new Runnable(){
				public void run(){
					drawer_current=2;
					drawers_animate();
				}
			},250);
		}
	};
	
	/**
	 * Runs on the timer thread. The synchronized method locks ledStrobe itself, the same monitor
	 * held where the timer is replaced and the camera released. Each tick flips between the two
	 * stored parameter sets; with a delay of 35 the tick period is 105 ms, so one on-off cycle
	 * takes 210 ms.
	 */
	Runnable ledStrobe=new Runnable(){
		public synchronized void run(){
			if(strobeOnOff==1){
				if(strobeMode==0){
					torch.setParameters(torch_on);
					strobeMode=1;
				}else{
					torch.setParameters(torch_off);
					strobeMode=0;
				}
			}else{
				// Once strobeOnOff is 0, the next tick switches the flash off and shuts down its
				// own executor.
				torch.setParameters(torch_off);
				timer.shutdown();
				timer=null;
			}
		}
	};
		
	/**
	 * Reposts itself on the main Handler before painting. White lasts one delay and black lasts
	 * four: at the default 35, that is 35 ms white, then 140 ms black. It stops when strobeOnOff
	 * is 0 or when its pending post is removed.
	 */
	Runnable screenStrobe=new Runnable(){
		public void run(){
			if(strobeOnOff==1){
				if(strobeMode==0){
					handle.postDelayed(screenStrobe,screenStrobeDelay);
					layout_all.setBackgroundColor(getResources().getColor(R.color.white));
					strobeMode=1;
				}else{
					handle.postDelayed(screenStrobe,screenStrobeDelay*4);
					layout_all.setBackgroundColor(getResources().getColor(R.color.black));
					strobeMode=0;
				}
			}
		}
	};
	
	/**
	 * strobeMode is the step counter shared by every strobe pattern and by the LED toggle;
	 * resetLayout sets it back to 0.
	 */
	int strobeOnOff=0,strobeMode=0;
	/**
	 * Steps through six colors, each held for twice the delay (70 ms at the default 35). The
	 * counter advances before painting, so starting from 0 the first color is yellow and red comes
	 * last in each round.
	 */
	Runnable screenColorStrobe=new Runnable(){
		public void run(){
			if(strobeOnOff==1){
				handle.postDelayed(screenColorStrobe,screenColorStrobeDelay*2);
				strobeMode++;
				if(strobeMode>5){
					strobeMode=0;
				}
				switch(strobeMode){
				case 0:
					layout_all.setBackgroundColor(getResources().getColor(R.color.red));
					break;
				case 1:
					layout_all.setBackgroundColor(getResources().getColor(R.color.yellow));
					break;
				case 2:
					layout_all.setBackgroundColor(getResources().getColor(R.color.blue));
					break;
				case 3:
					layout_all.setBackgroundColor(getResources().getColor(R.color.orange));
					break;
				case 4:
					layout_all.setBackgroundColor(getResources().getColor(R.color.violet));
					break;
				case 5:
					layout_all.setBackgroundColor(getResources().getColor(R.color.green));
					break;
				}
			}
		}
	};
		
	/**
	 * Eight-step pattern: color 1, black, color 1, long black, then color 2, black, color 2, long
	 * black. Short steps last twice the delay and long ones six times, so at 35 a full round takes
	 * 6×70 + 2×210 = 840 ms. Starting from 0, the first step shown is a short black.
	 */
	Runnable emergencyLight=new Runnable(){
		public void run(){
			if(strobeOnOff==1){
				strobeMode++;
				if(strobeMode>7){
					strobeMode=0;
				}
				switch(strobeMode){
				case 0:
					handle.postDelayed(emergencyLight,emergencyDelay*2);
					emergencyColor1On();
					break;
				case 1:
					handle.postDelayed(emergencyLight,emergencyDelay*2);
					layout_all.setBackgroundColor(getResources().getColor(R.color.black));
					break;
				case 2:
					handle.postDelayed(emergencyLight,emergencyDelay*2);
					emergencyColor1On();
					break;
				case 3:
					handle.postDelayed(emergencyLight,emergencyDelay*6);
					layout_all.setBackgroundColor(getResources().getColor(R.color.black));
					break;
				case 4:
					handle.postDelayed(emergencyLight,emergencyDelay*2);
					emergencyColor2On();
					break;
				case 5:
					handle.postDelayed(emergencyLight,emergencyDelay*2);
					layout_all.setBackgroundColor(getResources().getColor(R.color.black));
					break;
				case 6:
					handle.postDelayed(emergencyLight,emergencyDelay*2);
					emergencyColor2On();
					break;
				case 7:
					handle.postDelayed(emergencyLight,emergencyDelay*6);
					layout_all.setBackgroundColor(getResources().getColor(R.color.black));
					break;
				}
			}
		}
	};
	
	/**
	 * True after a press and release has turned the light on; the next press turns it off.
	 */
	boolean on=false;
	
	/**
	 * Drives the main button in two phases. While off, a press shows the pressed image (mode 3
	 * also lights the flash) and the release starts the mode's output. While on, a press stops
	 * every output and restores the normal screen, and the release only resets the image.
	 */
	View.OnTouchListener button_listener=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v,MotionEvent ev){
			// Without a camera, touches in the flash modes 1–3 are consumed and ignored.
			if(torch==null&&mode<4){
				return true;
			}
			if(!on){
				switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Mode 3 is momentary: the flash lights on press and goes off on release, and
					// on is never set, so each press starts afresh.
					if(mode==3){
						button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_illuminated));
						Camera.Parameters params=torch.getParameters();
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						torch.setParameters(params);
					}else{
						button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_down));
					}
					break;
				
				case MotionEvent.ACTION_UP:
					if(mode==3){
						button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_up));
					}else if(mode<3){
						button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_illuminated));
					}else{
						// Screen modes (4 and up) force full window brightness, go fullscreen,
						// hide the badge and set screenlightOnOff. That flag blocks the brightness
						// dialog and makes title_animate switch styles instantly.
						button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_illuminatedscreen));
						button_image.setAlpha(0.6f);
						screenParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
						getWindow().setAttributes(screenParams);
						flagFullscreen(true);
						badge.setVisibility(View.GONE);
						screenlightOnOff=1;
					}
					// params is null without a camera. Only cases 1 and 3 use it, and the early
					// return above keeps those cases from running without one.
					Camera.Parameters params=torch!=null?torch.getParameters():null;
					switch(mode){
					case 1:
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						torch.setParameters(params);
						break;
					case 2:
						// Any earlier executor is shut down before a new one starts, all under the
						// ledStrobe lock. The first tick runs at once, then every ledStrobeDelay×3
						// ms.
						synchronized(ledStrobe){
							if(timer!=null){
								timer.shutdown();
							}
							strobeOnOff=1;
							timer=Executors.newSingleThreadScheduledExecutor();
							timer.scheduleAtFixedRate(ledStrobe,0,ledStrobeDelay*3,TimeUnit.MILLISECONDS);
						}
						break;
					case 3:
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						torch.setParameters(params);
						break;
					case 4:
						layout_all.setBackgroundColor(getResources().getColor(R.color.white));
						break;
					case 5:
						strobeOnOff=1;
						handle.post(screenStrobe);
						break;
					case 6:
						// colorOnOff marks the solid color as showing, so triggerColor repaints it
						// when the color is changed.
						colorOn();
						colorOnOff=1;
						break;
					case 7:
						strobeOnOff=1;
						handle.post(screenColorStrobe);
						break;
					case 8:
						strobeOnOff=1;
						handle.post(emergencyLight);
						break;
					}
					if(mode!=3){
						on=true;
					}
					break;
				}
			}else{
				switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_down));
					button_image.setAlpha(1f);
					
					// Whenever a camera exists, the flash is switched off on this press, whatever
					// mode is running.
					if(torch!=null){
						Camera.Parameters params=torch.getParameters();
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						torch.setParameters(params);
					}
					
					// Clearing strobeOnOff stops ledStrobe at its next tick, and the
					// removeCallbacks calls drop the pending screen-strobe posts.
					strobeOnOff=0;
					handle.removeCallbacks(screenStrobe);
					handle.removeCallbacks(screenColorStrobe);
					handle.removeCallbacks(emergencyLight);
					layout_all.setBackgroundColor(getResources().getColor(R.color.background));
					// Restores the stored brightness choice in place of the full-brightness
					// override.
					changeBrightness();
					flagFullscreen(false);
					badge.setVisibility(View.VISIBLE);
					
					screenlightOnOff=0;
					colorOnOff=0;
					break;
				case MotionEvent.ACTION_UP:
					button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_up));
					
					on=false;
					break;
				}
			}
			return true;
		}
	};
	
	Button rate_button;
	ImageButton rate_cancel;
	RelativeLayout rate_layout;
	int rated=0;
	/**
	 * Either banner button marks the app as rated and hides the banner; only the rate button also
	 * opens the app's store page through an ACTION_VIEW intent.
	 */
	View.OnClickListener triggerRate=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(v.getId()==R.id.rate_button){
				Intent browser=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.solleto.free"));
				startActivity(browser);
			}
			rated=1;
			writeFile("rated",rated);
			rate_layout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Requests a banner and reschedules itself every 20 s while the activity is resumed.
	 */
	Runnable adLoad=new Runnable(){
		public void run(){
			adView.loadAd(new AdRequest.Builder().build());
			handle.postDelayed(adLoad,20000);
		}
	};
	/**
	 * After a successful load, the divider is stretched to 4× its height and shifted 8 px up, then
	 * bounces back over one second. The pending reload is replaced by one 25 s later, so the next
	 * request is timed from the load.
	 */
	AdListener adListener=new AdListener(){
		@Override
		public void onAdLoaded(){
			adDivider.setTranslationY(-8);
			adDivider.setScaleY(4);
			adDivider.animate().translationY(0).scaleY(1).setDuration(1000).setListener(null).setInterpolator(new BounceInterpolator());
			
			handle.removeCallbacks(adLoad);
			handle.postDelayed(adLoad,25000);
		}
	};
	
	/**
	 * Enters or leaves fullscreen and swaps the header to its illuminated look or back.
	 */
	@SuppressLint ("InlinedApi")
	void flagFullscreen(boolean on){
		// From KitKat on, the three flags are XOR-ed onto the visibility saved in onCreate, and
		// turning fullscreen off restores that saved value. Older versions use the window's
		// fullscreen flag instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			int flag=flag_noFullscreen;
			flag^=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			flag^=View.SYSTEM_UI_FLAG_FULLSCREEN;
			flag^=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			
			if(on){
		    	getWindow().getDecorView().setSystemUiVisibility(flag);
			}else{
				getWindow().getDecorView().setSystemUiVisibility(flag_noFullscreen);
			}
		}else{
			int flag=WindowManager.LayoutParams.FLAG_FULLSCREEN;
			
			if(on){
				getWindow().addFlags(flag);
			}else{
				getWindow().clearFlags(flag);
			}
		}
		// Running title fades are cancelled so they cannot override the alpha values set below.
		mode_title.animate().cancel();
		settings_title.animate().cancel();
		
		if(on){
			mode_triggerb.setImageResource(R.drawable.modeilluminated);
			settings_triggerb.setImageResource(R.drawable.settingsilluminated);
			current_mode.setTextColor(getResources().getColor(R.color.text_illuminated));
			mode_title.setAlpha(0);
			settings_title.setAlpha(0);
		}else{
			mode_triggerb.setImageResource(R.drawable.modeb);
			settings_triggerb.setImageResource(R.drawable.settingsb);
			current_mode.setTextColor(getResources().getColor(R.color.theme_yellow));
			mode_title.setAlpha(1);
			settings_title.setAlpha(1);
		}
	}
	
	/**
	 * Builds one row per string resource named mode_1_text, mode_2_text and so on, stopping at the
	 * first number with no such resource, for which getIdentifier returns 0. Each row is 55 dp
	 * tall with a 40 dp icon and a bold 20 sp label, and is tagged with its mode number for later
	 * lookups.
	 */
	void createModeSelectors(){
		boolean exists=true;
		int i=1;
		while(exists){
			int text_string=getResources().getIdentifier("mode_"+i+"_text","string",getPackageName());
			if(text_string==0){
				exists=false;
			}else{
				final RelativeLayout layout=new RelativeLayout(this);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp(55)));
				layout.setTag(i);
				layout.setOnTouchListener(triggerMode);
				
				final ImageView image=new ImageView(this);
				RelativeLayout.LayoutParams imageparams=new RelativeLayout.LayoutParams(dp(40),dp(40));
				imageparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				imageparams.addRule(RelativeLayout.CENTER_VERTICAL);
				imageparams.leftMargin=dp(15);
				image.setLayoutParams(imageparams);
				
				final TextView text=new TextView(this);
				RelativeLayout.LayoutParams textparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				textparams.leftMargin=dp(65);
				textparams.addRule(RelativeLayout.CENTER_VERTICAL);
				text.setLayoutParams(textparams);
				text.setText(getResources().getString(text_string));
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				text.setTypeface(null,Typeface.BOLD);
				
				image.setTag(selectorImage);
				text.setTag(selectorText);
				
				layout.addView(image);
				layout.addView(text);
				
				mode_layout.addView(layout);
			}
			i++;
		}
	}
	
	/**
	 * Walks the same numbered resources and restyles each row. The selected mode gets white text
	 * and its icon name with a _c suffix (icon3_c for mode 3); the others get the drawer text
	 * color and the plain icon. Failures loading an icon, out-of-memory included, are swallowed so
	 * the later rows are still styled.
	 */
	void styleModeSelectors(){
		boolean exists=true;
		int i=1;
		while(exists){
			int text_string=getResources().getIdentifier("mode_"+i+"_text","string",getPackageName());
			if(text_string==0){
				exists=false;
			}else{
				RelativeLayout layout=(RelativeLayout)mode_layout.findViewWithTag(i);
				ImageView image=(ImageView)layout.findViewWithTag(selectorImage);
				TextView text=(TextView)layout.findViewWithTag(selectorText);
				
				String drawableId="icon"+i;
				if(mode==i){
					drawableId+="_c";
					text.setTextColor(getResources().getColor(R.color.white));
				}else{
					text.setTextColor(getResources().getColor(R.color.drawer_textColor));
				}
				try{
					image.setImageResource(getResources().getIdentifier(drawableId,"drawable",getPackageName()));
				}catch(Exception | OutOfMemoryError e){}
			}
			i++;
		}
	}
	
	/**
	 * Returns to a neutral state: hides every mode-specific setting, stops the screen strobes,
	 * turns the flash off, and restores background, brightness and window mode. The LED timer is
	 * not shut down here; with strobeOnOff now 0, its next tick stops it.
	 */
	void resetLayout(){
		styleModeSelectors();
		
		settings_drawer_ledStrobeSpeed_layout.setVisibility(View.GONE);
		settings_drawer_screenStrobeSpeed_layout.setVisibility(View.GONE);
		settings_drawer_color_layout.setVisibility(View.GONE);
		settings_drawer_screenColorStrobeSpeed_layout.setVisibility(View.GONE);
		settings_drawer_emergencyColor2_layout.setVisibility(View.GONE);
		settings_drawer_emergencyColor1_layout.setVisibility(View.GONE);
		settings_drawer_emergencySpeed_layout.setVisibility(View.GONE);
		
		button_image.setImageDrawable(getResources().getDrawable(R.drawable.button_up));
		button_image.setAlpha(1f);
		on=false;
		screenlightOnOff=0;
		strobeOnOff=0;
		handle.removeCallbacks(screenStrobe);
		handle.removeCallbacks(screenColorStrobe);
		handle.removeCallbacks(emergencyLight);
		strobeMode=0;
		colorOnOff=0;
		
		if(torch!=null){
			Camera.Parameters params=torch.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			torch.setParameters(params);
		}
		badge.setVisibility(View.VISIBLE);
		layout_all.setBackgroundColor(getResources().getColor(R.color.background));
		screenParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(screenParams);
		flagFullscreen(false);
	}
	
	/**
	 * Applies the stored mode. It reloads every setting, resets the output, syncs the settings
	 * widgets and brightness, shows only the settings that apply to this mode, and closes the
	 * drawers 100 ms later. updateVariables must run first, because the rest relies on mode being
	 * freshly loaded.
	 */
	void changeMode(){
		updateVariables();
		resetLayout();
		changeSettings();
		changeBrightness();
		button_trigger.setOnTouchListener(button_listener);
		
		switch(mode){
		case 2:
			settings_drawer_ledStrobeSpeed_layout.setVisibility(View.VISIBLE);
			break;
		case 5:
			settings_drawer_screenStrobeSpeed_layout.setVisibility(View.VISIBLE);
			break;
		case 6:
			settings_drawer_color_layout.setVisibility(View.VISIBLE);
			break;
		case 7:
			settings_drawer_screenColorStrobeSpeed_layout.setVisibility(View.VISIBLE);
			break;
		case 8:
			settings_drawer_emergencySpeed_layout.setVisibility(View.VISIBLE);
			settings_drawer_emergencyColor1_layout.setVisibility(View.VISIBLE);
			settings_drawer_emergencyColor2_layout.setVisibility(View.VISIBLE);
			break;
		}
		
		// setText receives the resource id of the mode's string.
		current_mode.setText(getResources().getIdentifier("mode_"+Integer.toString(mode)+"_text","string",getPackageName()));
		
		handle.postDelayed(new Runnable(){
			public void run(){
				drawer_current=2;
				drawers_animate();
			}
		},100);
	}
	/**
	 * Pushes the cached settings into the drawer widgets: the default checkbox, the slider
	 * positions (105 minus each delay) and one checkmark per color group. Setting the checkbox and
	 * sliders fires their listeners, which write the same values back.
	 */
	void changeSettings(){
		if(defaultMode==mode){
			settings_drawer_defaultMode_check.setChecked(true);
		}else{settings_drawer_defaultMode_check.setChecked(false);}
		settings_drawer_ledStrobeSpeed_seek.setProgress(105-ledStrobeDelay);
		settings_drawer_screenStrobeSpeed_seek.setProgress(105-screenStrobeDelay);
		settings_drawer_screenColorStrobeSpeed_seek.setProgress(105-screenColorStrobeDelay);
		settings_drawer_emergencySpeed_seek.setProgress(105-emergencyDelay);
		settings_drawer_color_checkRed.setVisibility(View.GONE);
		settings_drawer_color_checkOrange.setVisibility(View.GONE);
		settings_drawer_color_checkYellow.setVisibility(View.GONE);
		settings_drawer_color_checkGreen.setVisibility(View.GONE);
		settings_drawer_color_checkBlue.setVisibility(View.GONE);
		settings_drawer_color_checkViolet.setVisibility(View.GONE);
		switch(colorColor){
		case 0:
			settings_drawer_color_checkRed.setVisibility(View.VISIBLE);
			break;
		case 1:
			settings_drawer_color_checkOrange.setVisibility(View.VISIBLE);
			break;
		case 2:
			settings_drawer_color_checkYellow.setVisibility(View.VISIBLE);
			break;
		case 3:
			settings_drawer_color_checkGreen.setVisibility(View.VISIBLE);
			break;
		case 4:
			settings_drawer_color_checkBlue.setVisibility(View.VISIBLE);
			break;
		case 5:
			settings_drawer_color_checkViolet.setVisibility(View.VISIBLE);
			break;
		}
		settings_drawer_emergencyColor1_checkWhite.setVisibility(View.GONE);
		settings_drawer_emergencyColor1_checkBlue.setVisibility(View.GONE);
		settings_drawer_emergencyColor1_checkRed.setVisibility(View.GONE);
		settings_drawer_emergencyColor2_checkWhite.setVisibility(View.GONE);
		settings_drawer_emergencyColor2_checkBlue.setVisibility(View.GONE);
		settings_drawer_emergencyColor2_checkRed.setVisibility(View.GONE);
		switch(emergencyColor1){
		case 0:
			settings_drawer_emergencyColor1_checkWhite.setVisibility(View.VISIBLE);
			break;
		case 1:
			settings_drawer_emergencyColor1_checkBlue.setVisibility(View.VISIBLE);
			break;
		case 2:
			settings_drawer_emergencyColor1_checkRed.setVisibility(View.VISIBLE);
			break;
		}
		switch(emergencyColor2){
		case 0:
			settings_drawer_emergencyColor2_checkWhite.setVisibility(View.VISIBLE);
			break;
		case 1:
			settings_drawer_emergencyColor2_checkBlue.setVisibility(View.VISIBLE);
			break;
		case 2:
			settings_drawer_emergencyColor2_checkRed.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Reloads the settings, then applies either the custom level, (brightness + 10) / 100 so that
	 * 65 gives 0.75, or the system default.
	 */
	void changeBrightness(){
		updateVariables();
		if(brightnessOnOff==1){
			screenParams.screenBrightness=(float)(brightness+10)/100;
			getWindow().setAttributes(screenParams);
		}else{
			screenParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(screenParams);
		}
	}
	/**
	 * Index order red, orange, yellow, green, blue, violet matches triggerColor; any other value
	 * leaves the background unchanged.
	 */
	void colorOn(){
		if(colorColor==0){
			layout_all.setBackgroundColor(getResources().getColor(R.color.red));
		}else if(colorColor==1){
			layout_all.setBackgroundColor(getResources().getColor(R.color.orange));
		}else if(colorColor==2){
			layout_all.setBackgroundColor(getResources().getColor(R.color.yellow));
		}else if(colorColor==3){
			layout_all.setBackgroundColor(getResources().getColor(R.color.green));
		}else if(colorColor==4){
			layout_all.setBackgroundColor(getResources().getColor(R.color.blue));
		}else if(colorColor==5){
			layout_all.setBackgroundColor(getResources().getColor(R.color.violet));
		}
	}
	/**
	 * 0 is white, 1 blue and 2 red, as set by triggerEmergencyColor; emergencyColor2On uses the
	 * same mapping.
	 */
	void emergencyColor1On(){
		if(emergencyColor1==0){
			layout_all.setBackgroundColor(getResources().getColor(R.color.white));
		}else if(emergencyColor1==1){
			layout_all.setBackgroundColor(getResources().getColor(R.color.blue));
		}else if(emergencyColor1==2){
			layout_all.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}
	void emergencyColor2On(){
		if(emergencyColor2==0){
			layout_all.setBackgroundColor(getResources().getColor(R.color.white));
		}else if(emergencyColor2==1){
			layout_all.setBackgroundColor(getResources().getColor(R.color.blue));
		}else if(emergencyColor2==2){
			layout_all.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}
	
	/**
	 * Each default is written only when its file is missing or empty, so stored choices survive
	 * restarts.
	 */
	void creationSequence(){
		createFile("defaultMode",1);
		createFile("brightnessOnOff",0);
		createFile("brightness",65);
		createFile("ledStrobeDelay",35);
		createFile("screenStrobeDelay",35);
		createFile("screenColorStrobeDelay",35);
		createFile("colorColor",0);
		createFile("emergencyDelay",35);
		createFile("emergencyColor1",0);
		createFile("emergencyColor2",1);

		// A default of 0 becomes mode 1, since 0 is also what readFile returns for a missing file
		// and no mode 0 exists.
		if(readFile("defaultMode")==0){
			writeFile("defaultMode",1);
		}
		// Each new activity starts in the default mode rather than the last one used.
		writeFile("currentMode",readFile("defaultMode"));
	}
	/**
	 * Copies every stored setting into its field; files that are missing read as 0.
	 */
	void updateVariables(){
		mode=readFile("currentMode");
		defaultMode=readFile("defaultMode");
		ledStrobeDelay=readFile("ledStrobeDelay");
		screenStrobeDelay=readFile("screenStrobeDelay");
		screenColorStrobeDelay=readFile("screenColorStrobeDelay");
		emergencyDelay=readFile("emergencyDelay");
		colorColor=readFile("colorColor");
		emergencyColor1=readFile("emergencyColor1");
		emergencyColor2=readFile("emergencyColor2");
		brightnessOnOff=readFile("brightnessOnOff");
		brightness=readFile("brightness");
	}
	
	/**
	 * Converts dp to pixels, truncating the result: at density 2.0, dp(55) is 110.
	 */
	int dp(int dip){
		return (int)(getResources().getDisplayMetrics().density*dip);
	}
	/**
	 * Each setting is one private file holding a single byte, overwritten in full. write(int)
	 * keeps only the low eight bits, so values must fit 0–255 (256 reads back as 0). Write errors
	 * are printed and otherwise ignored.
	 */
	void writeFile(String name,int value){
		try{
			FileOutputStream fos=openFileOutput(name,MODE_PRIVATE);
			fos.write(value);
			fos.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns the stored byte (0–255), -1 for an empty file, or 0 when the file is missing or
	 * cannot be read.
	 */
	int readFile(String name){
		int value=0;
		try{
			FileInputStream fis=openFileInput(name);
			value=fis.read();
			fis.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * Writes the value only when the file is missing or empty (read gives -1); an existing byte,
	 * even 0, is kept.
	 */
	void createFile(String name,int value){
		int rvalue=-1;
		try{
			FileInputStream fis=openFileInput(name);
			rvalue=fis.read();
			fis.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		if(rvalue==-1){
			writeFile(name,value);
		}
	}
		
	/**
	 * Attaches the ad listener and starts the reload loop each time the activity resumes.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		adView.setAdListener(adListener);
		handle.post(adLoad);
	}
	/**
	 * Drops the pending ad reload while the activity is paused.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		handle.removeCallbacks(adLoad);
	}
}

package com.solleto.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<? extends Activity> controller;
	MainActivity app;

	/** Starts the app from its manifest's launcher entry, as Android does, once the window shows. */
	MainActivity launch() throws Exception {
		if(controller!=null){
			controller.windowFocusChanged(false).pause().stop().destroy();
		}
		Intent intent=RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solleto.free");
		Class<? extends Activity> launcher=Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controller=Robolectric.buildActivity(launcher,intent).setup().windowFocusChanged(true);
		app=(MainActivity)controller.get();
		idle(1000);
		return app;
	}

	static void idle(long millis){
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	<T extends View> T view(int id){
		return app.findViewById(id);
	}
	String flash(){
		return app.torch.getParameters().getFlashMode();
	}

	@Test
	public void launchWritesDefaultsAndOpensModeOneWithCameraAndBanner() throws Exception {
		launch();
		assertEquals(1,app.readFile("defaultMode"));
		assertEquals(1,app.readFile("currentMode"));
		assertEquals(65,app.readFile("brightness"));
		assertEquals(35,app.readFile("ledStrobeDelay"));
		assertEquals(1,app.readFile("emergencyColor2"));
		assertEquals("LED Light",((TextView)view(R.id.current_mode)).getText().toString());
		assertEquals(8,((LinearLayout)view(R.id.mode_drawer_layout)).getChildCount());
		ShadowCamera camera=shadowOf(app.torch);
		assertTrue(camera.isPreviewing());
		assertEquals(app.surfaceHolder,camera.getPreviewDisplay());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,flash());
		LinearLayout adParent=view(R.id.adParent);
		assertTrue(adParent.getChildAt(adParent.getChildCount()-1) instanceof AdView);
	}
}


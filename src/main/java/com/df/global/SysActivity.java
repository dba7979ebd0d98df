/*
 * Base Activity that keeps Sys.currentActivity pointing at itself and forwards lifecycle events to
 * Sys. Subclasses override the empty hooks: sysResume, sysPause and sysClose follow the matching
 * lifecycle calls, and sysDrawOK runs once just before the first frame is drawn. The two-argument
 * setContentView override shown here calls init(), which finds the root view, runs initView() and
 * adds the pre-draw listener. Exceptions from any of these hooks are logged rather than thrown.
 */
package com.df.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class SysActivity extends Activity {
	View rootView;

	protected void sysResume() {
	}

	protected void sysPause() {
	}

	protected void sysClose() {
	}
	protected void sysDrawOK(){
		
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sys.currentActivity = this;
		Sys.procAct( this);
	}
	
	protected boolean checkView(){
		return Sys.checkView( this);
	}
	protected void init() {
		try {
			Sys.currentActivity = this;
			// The content view's getRootView() gives the top of the window's hierarchy, whose
			// observer sees the first draw.
			rootView = findViewById(android.R.id.content).getRootView();
			initView();
			if(rootView != null){
				ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver() ;
				viewTreeObserver.addOnPreDrawListener( preDraw);
			}
		} catch (Throwable e) {
			Sys.logErr(e);
		}
	}
	
	public Activity getAct(){
		return this;
	}
	
	
	ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener(){
		@Override
		public boolean onPreDraw() {
			// The listener removes itself first, so sysDrawOK fires only once; returning true lets
			// that frame draw.
			rootView.getViewTreeObserver().removeOnPreDrawListener(preDraw);
			try{sysDrawOK();}catch(Throwable e){Sys.logErr(e);}
			return true;
		}
	};
	protected void initView(){
		
	}
	
	public void setContentView(View view, ViewGroup.LayoutParams params) {
			try {
				Sys.currentActivity = this;
				super.setContentView(view, params);
				init();
			} catch (Throwable e) {
				Sys.logErr(e);
			}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sys.onActivityResult(this,requestCode, resultCode, data);
	}

	@Override 
	protected void onDestroy() {
		// Sys is told before super.onDestroy(), and the subclass's sysClose hook runs after it.
		Sys.onDestroy(this);
		super.onDestroy();
		try{this.sysClose();}catch(Throwable e){Sys.logErr(e);}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sys.onResume(this);
		try{this.sysResume();}catch(Throwable e){Sys.logErr(e);}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unlike onResume, the pause is not passed to Sys; only the subclass hook runs.
		try{this.sysPause();}catch(Throwable e){Sys.logErr(e);}
	}
	
	
}

/*
 * Base activity that sets itself as Sys.currentActivity and forwards lifecycle events to Sys. It
 * gives subclasses empty hooks: initView after content is set, sysDrawOK once before the first
 * draw, and sysResume, sysPause and sysClose. Each hook call is wrapped so that an exception from
 * a subclass is logged rather than thrown.
 */
package com.belnetia.teamin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.df.global.Sys;

public class BarActivity extends ActionBarActivity {
	
	
	protected void sysResume(){};

	protected void sysPause(){};

	protected void sysClose(){};
	protected void sysDrawOK(){};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sys.currentActivity=this;
		Sys.procAct(this);
	}
	protected boolean checkView()
	{
		return Sys.checkView(this);
	}
	
	protected void init()
	{
		try{
			Sys.currentActivity=this;
			rootView=findViewById(android.R.id.content).getRootView();
			initView();
			if(rootView!=null){
				 
				rootView.getViewTreeObserver().addOnPreDrawListener(preDraw);
			}
		}catch(Throwable e)
		{
			Sys.logErr(e);
		}
	}
	View rootView;
	ViewTreeObserver.OnPreDrawListener preDraw=new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Removing itself first means sysDrawOK runs only on the first pre-draw; returning
			// true lets that frame draw.
			rootView.getViewTreeObserver().removeOnPreDrawListener(this);
			try{
				sysDrawOK();
			}catch(Throwable e)
			{
				Sys.logErr(e);
			}
			return true;
		}
	};
	protected void initView(){};
	public Activity getAct(){
		return this;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		try{
			Sys.currentActivity=this;
			super.setContentView(view, params);
			// Setting content runs init, so initView runs and the pre-draw hook is attached each
			// time this overload is called.
			init();
		}catch(Throwable e)
		{
			Sys.logErr(e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sys.onActivityResult(this,requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {

		// Sys is told before the super call, while sysClose runs after it.
		Sys.onDestroy(this);
		super.onDestroy();
		try{
			sysClose();
		}catch(Throwable e)
		{
			Sys.logErr(e);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		Sys.onResume(this);
		try{
		sysResume();
		}catch(Throwable e)
		{
			Sys.logErr(e);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		try{
		sysPause();
		}catch(Throwable e)
		{
			Sys.logErr(e);
		}
	}
	
}

package com.evmeren.rxjh;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

public class ExplainView {
	View mView;
	MainActivity mContext;

	public ExplainView(MainActivity context) {
		mContext = context;

		LayoutInflater factory = LayoutInflater.from(context);		
		mView = factory.inflate(GlobalSettings.GetResID("layout", "explain"), null);
		mView.setKeepScreenOn(true);
		
		Display display = mContext.getWindowManager().getDefaultDisplay();
		
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		
		// At 480 or less on the shorter screen side the message is posted at once; otherwise it is
		// posted after 2.5 seconds from a background thread.
		int shorter=width;
		if(shorter>height)
			shorter = height;
		
		if(shorter<=480){
			MainActivity.sHandlerMain.sendEmptyMessage(16711695);
		}else{
			new Thread(new Runnable(){
				public void run() {
					try{ Thread.sleep(2500); }catch(Exception ex){}
					
					MainActivity.sHandlerMain.sendEmptyMessage(16711695);
				}
			}).start();
		}
	}

	protected View getView() {
		return mView;
	}
	
    public void destroy() {
    	// A second call does nothing because mView is already null.
    	if (mView != null) {
    		mView.destroyDrawingCache();
    		mView = null;
    	}
    }
}

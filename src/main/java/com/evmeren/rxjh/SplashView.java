/*
 * Builds the splash layout and asks MainActivity.sHandlerMain, through message 16711695, to leave
 * it. That happens at once when the video view is missing or the shorter screen side is 480 pixels
 * or less, when the player reports an error, and otherwise 2500 ms later from a background thread.
 * An error followed by the timer sends the message twice. getView hands the inflated layout to the
 * caller, and destroy stops playback and drops both views.
 */
package com.evmeren.rxjh;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

public class SplashView {
	MainActivity mContext;
	View mView;
	VideoView mVideoView;
	
	public SplashView(MainActivity context){
		mContext = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = inflater.inflate(GlobalSettings.GetResID("layout", "splash"), null);
		mView.setKeepScreenOn(true);
		mVideoView = (VideoView)mView.findViewById(GlobalSettings.GetResID("id", "videoView"));
		if(mVideoView == null) {
			MainActivity.sHandlerMain.sendEmptyMessage(16711695);
			return;
		}
		// 取得高度，并区分横竖屏
        Display display = mContext.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Using the smaller side gives the same test in portrait and landscape, e.g. 480×800
        // yields 480 and skips the video.
        int height_ = width < height ? width:height;
        if(height_ <= 480) {
            //低分辨率设备直接跳过视频loading
            MainActivity.sHandlerMain.sendEmptyMessage(16711695);
            return;
        }
        
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
		    	Log.i(GameView.TAG, "SplashView video player error. what=" + what);
		    	mVideoView.stopPlayback();
		        MainActivity.sHandlerMain.sendEmptyMessage(16711695);
		        return true;
		    }
        
        });
        
		{
		    Log.i(GameView.TAG, "after 2500ms,leave splash view.");
			// Nothing in this class calls start on the video view, so when no error occurs this
			// timer is what ends the splash.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Thread.sleep(2500);
			        } catch (Exception e) {}
					MainActivity.sHandlerMain.sendEmptyMessage(16711695);
				}
	        }).start();
		}
	}
	
	protected View getView()
	{
		return mView;
	}	

    /**
     * Both fields are nulled, so a second call does nothing, and getView returns null afterwards.
     */
    public void destroy()
    {
    	if(mVideoView != null) {
    		mVideoView.stopPlayback();
    		mVideoView.destroyDrawingCache();
    		mVideoView = null;
    	}
        if(mView != null) {
			mView.destroyDrawingCache();
			mView = null;
    	}
    }	
}

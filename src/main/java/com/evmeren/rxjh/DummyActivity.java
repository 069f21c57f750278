/*
 * Shows a full-screen landscape splash layout and finishes itself when its static handler receives
 * MSG_RETURN_MAINVIEW. On screens whose shorter side is 480 pixels or less, onCreate posts that
 * message itself, so the activity closes without showing the layout.
 */
package com.evmeren.rxjh;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

public class DummyActivity extends Activity
{
  VideoView mVideoView;
  View mView;
  /**
   * Replaced by each onCreate, so messages sent here reach the most recently created instance.
   */
  public static Handler sHandler;
  public static final int MSG_RETURN_MAINVIEW = 16515072;

  static class DummyHandler extends Handler
  {
    /**
     * Held weakly so that a queued message does not keep a finished activity alive. If the
     * activity has been collected, the message is dropped.
     */
    private WeakReference<DummyActivity> m_wref;

    public DummyHandler(DummyActivity activity)
    {
      this.m_wref = new WeakReference<DummyActivity>(activity);
    }

    public void handleMessage(Message msg)
    {
      DummyActivity activity = m_wref.get();
      if(activity == null)
        return;

      switch (msg.what)
      {
        case MSG_RETURN_MAINVIEW:
        {
          activity.startMainActivity();
        }
        break;
      }
    }
  }

  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    sHandler = new DummyHandler(this);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    LayoutInflater factory = LayoutInflater.from(this);
    mView = factory.inflate(GlobalSettings.GetResID("layout", "splash"), null);
    mView.setKeepScreenOn(true);
    Display display = getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // Keeps the shorter side, so a 1280x720 display gives 720 and the splash is shown.
    if (width < height) 
      height = width;
    if (height <= 480)
    {
      // Posted rather than called directly, so finishing happens after onCreate returns, and
      // small screens skip the splash.
      sHandler.sendEmptyMessage(MSG_RETURN_MAINVIEW);
    }
    else
    {
      mVideoView = null;
      setContentView(mView);
    }
  }

  /**
   * Stops any video, releases the views and finishes this activity; it starts no other activity
   * itself.
   */
  protected void startMainActivity()
  {
    if (mVideoView != null)
    {
      mVideoView.stopPlayback();
      mVideoView.destroyDrawingCache();
      mVideoView = null;
    }
    if (mView != null)
    {
      mView.destroyDrawingCache();
      mView = null;
    }
    finish();
  }
}

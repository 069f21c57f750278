package com.evmeren.rxjh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

/**
 * Splash screen shown before the main view. It finishes itself when MSG_RETURN_MAINVIEW arrives.
 */
public class DummyActivity extends Activity
{
  VideoView mVideoView;
  View mView;
  public static Handler sHandler;
  public static final int MSG_RETURN_MAINVIEW = 16515072;

  /**
   * Holds the activity weakly, so a pending message does not keep a finished activity alive.
   * Messages are dropped once it is gone.
   */
  static class DummyHandler extends Handler
  {
    private WeakReference<DummyActivity> m_wref;

    public DummyHandler(DummyActivity activity)
    {
      this.m_wref = new WeakReference<DummyActivity>(activity);
    }

    public void handleMessage(Message msg)
    {
      DummyActivity mainActivity = m_wref.get();
      if(mainActivity == null)
        return;

      switch (msg.what)
      {
        case MSG_RETURN_MAINVIEW:
        {
          mainActivity.startMainActivity();
        }
        break;
      }
    }
  }

  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    // Static and replaced on each onCreate, so senders always reach the newest instance.
    sHandler = new DummyHandler(this);
    // requestWindowFeature must run before any setContentView call.
    requestWindowFeature(1);
    getWindow().setFlags(1024, 1024);
    setRequestedOrientation(6); 
    LayoutInflater factory = LayoutInflater.from(this);
    mView = factory.inflate(GlobalSettings.GetResID("layout", "splash"), null);
    mView.setKeepScreenOn(true);
    Display display = getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    if (width < height) 
      height = width;
    if (height <= 480)
    {
      // Same value as MSG_RETURN_MAINVIEW. Posted rather than called directly, so finishing
      // happens after onCreate returns, and small screens skip the splash.
      sHandler.sendEmptyMessage(16515072);
    }
    else
    {
      mVideoView = null;
      setContentView(mView);
    }
  }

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

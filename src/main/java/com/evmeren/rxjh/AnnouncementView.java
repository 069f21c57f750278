/*
 * Inflates the announcement layout and then posts message 16711695 to MainActivity's main handler.
 * It posts at once on screens whose shorter side is 480 pixels or less, and otherwise after a 2.5
 * second wait on a background thread. getView hands out the view, and destroy releases it, after
 * which getView returns null.
 */
package com.evmeren.rxjh;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

public class AnnouncementView
{
  View mView;
  MainActivity mContext;

  public AnnouncementView(MainActivity context)
  {
    mContext = context;
    LayoutInflater factory = LayoutInflater.from(context);
    mView = factory.inflate(GlobalSettings.GetResID("layout", "announcement"), null);

    mView.setKeepScreenOn(true);

    Display display = mContext.getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // Keeps the shorter side, so an 800x480 display yields 480 and takes the immediate branch.
    if (width < height) 
      height = width;
    if (height <= 480)
    {
      MainActivity.sHandlerMain.sendEmptyMessage(16711695);
    }
    else
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // An interrupted sleep is ignored, and the message is still sent.
            Thread.sleep(2500L);
          }
          catch (Exception e)
          {
          }
          MainActivity.sHandlerMain.sendEmptyMessage(16711695);
        }
      }).start();
    }
  }

  protected View getView()
  {
    return mView;
  }
  
  public void destroy()
  {
    if(mView != null)
    {
      mView.destroyDrawingCache();
      mView = null;
    }
  }
  
};

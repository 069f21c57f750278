/*
 * Shows a non-cancelable permission-notice dialog that fills the screen and reports completion
 * when its image is tapped. talsaRenPermissions builds or reuses the static noticeDialog, sizes it
 * to the display, shows it, and on click dismisses it and calls IPermissions.onComplete(0).
 * lemonSetNoticeViewWidthHeight resizes the same static dialog to 80% of the screen, so it needs
 * talsaRenPermissions to have created the dialog first.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * Holds the full-screen permission notice dialog of the Activity that showed it last, and its
 * sizing helper.
 */
public class TalsaRenPermissions {
    private static final String TAG = "TalsaRenPermissions";
    /** 权限提示对话框 */
    public static Dialog noticeDialog;
    
    /**
     * context must be an Activity; both casts below throw ClassCastException otherwise.
     */
    public static void talsaRenPermissions(final Context context, final TalsaRen.IPermissions permissionsListener) {

        // The dialog is created once for each Activity and reused while that Activity calls
        // again; a call from another Activity makes that one its own.
        if (noticeDialog == null || noticeDialog.getOwnerActivity() != context) {
            noticeDialog = new Dialog(context,
                    TalsaRenRhelper.getStyleableResIDByName(context, "my_dialog"));
            noticeDialog.setOwnerActivity((Activity) context);
        }
        
        
        // With cancelable off, Back does not close the dialog; the click handler below is the only
        // shown path that dismisses it.
        noticeDialog.setCancelable(false);
        
        // The layout is set again on every call, so the image view found below is a new view each
        // time and gets its own listener.
        noticeDialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,
                "com_talsaren_permissions"));

        
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = noticeDialog.getWindow().getAttributes();
        // Display width and height in pixels, for example 1080 by 1920, make the dialog cover the
        // whole screen.
        lp.width = display.getWidth(); // 设置宽度
        lp.height = display.getHeight(); // 设置高度
        noticeDialog.getWindow().setAttributes(lp);
        ImageView imageview = noticeDialog.findViewById(TalsaRenRhelper.getIdResIDByName(
                context, "imageview"));// 图片load

        noticeDialog.show();
        

        
        // 对imageview进行监听

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	noticeDialog.dismiss();
                // Always reports code 0, after the dialog is dismissed.
                permissionsListener.onComplete(0);
            }
        });

       

    }

    /**
     * 设置弹出框的宽度和高度
     *
     */
    protected static void lemonSetNoticeViewWidthHeight(Context context) {
        WindowManager systemService = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
        windowManagerParams.type = -1;
        windowManagerParams.gravity = Gravity.CENTER;
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;


        // Both orientation branches set the same 80% size; any other orientation value leaves the
        // dialog unchanged. For example, a 1920 by 1080 landscape screen gives 1536 by 864.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TalsaRenLogUtil.i(TAG, "当前是横屏");

            WindowManager wm = ((Activity)context).getWindowManager();
            Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
            Window dialogWindow = noticeDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // The cast truncates: a height of 1921 gives (int) 1536.8, which is 1536.
            lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
            lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            lp.alpha = 1.0f; // 透明度
            dialogWindow.setAttributes(lp);

        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TalsaRenLogUtil.i(TAG, "当前是竖屏");
            WindowManager wm = ((Activity) context).getWindowManager();
            Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
            Window dialogWindow = noticeDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
            lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            lp.alpha = 1.0f; // 透明度
            dialogWindow.setAttributes(lp);
        }

    }


}

/*
 * Runs an Android runtime-permission check before TalsaRen init starts, with a stored agreement
 * flag deciding whether the TalsaRenPermissions prompt is shown first. When a permission is
 * missing on API 23 and up, it is requested through ActivityCompat, and the flow goes on only when
 * the host forwards the results to onRequestPermissionss. That method counts denials in
 * CheckPermissions, which stores the agreement and starts init when nothing was denied. Otherwise
 * it shows a dialog that either re-requests the denied permissions or opens the app's settings
 * page. Steps share state through static fields of TalsaRenStaticParameter, and the context is
 * cast to Activity for requests, dialogs and finish.
 */
package com.talsaren.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenPermissions;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenPermissionAgreeSharedPreferences;

public class TalsaRenLemonPermissionUtils {
    /**
     * The loop leaves checkedPermission at the first permission that is not granted, or at the
     * last one when all are granted. For example, with [A granted, B denied, C], it ends at B.
     * With an empty array the loop sets nothing, so the check below reads checkedPermission as an
     * earlier call left it.
     */
    public static void TalsaRenLemonpermissionutils(final Context context, final String[] permissions, final TalsaRen.IInitCallbackListener callbackListener) {
        // A stored agreement skips the TalsaRenPermissions prompt and goes straight to the
        // permission check.
        boolean flag = TalsaRenPermissionAgreeSharedPreferences.TalsaRenPermissionAgreeGetBool(context);
        if (flag) {
            TalsaRenStaticParameter.requestedPermissions = permissions;
            for (String permission : permissions) {
                TalsaRenStaticParameter.checkedPermission = permission;
                // Stop at the first one not granted, so that it is the one checked below.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
            TalsaRenStaticParameter.checkedPermissionResult = ContextCompat.checkSelfPermission(context, TalsaRenStaticParameter.checkedPermission);
            // Below API 23 permissions are granted at install time, so init starts without a
            // runtime request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (TalsaRenStaticParameter.checkedPermissionResult != PackageManager.PERMISSION_GRANTED) {
                    // Requests the whole array, not only the missing permission, and the answer
                    // comes back under REQUEST_CODE_ASK_PERMISSIONS. This branch does not write
                    // the agreement flag again, since it is already stored.
                    ActivityCompat.requestPermissions((Activity) context, permissions, TalsaRenStaticParameter.REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    //申请权限用户同意
                    TalsaRen.goInit(context, callbackListener);
                }
            } else {//申请权限为空用户同意
                TalsaRen.goInit(context, callbackListener);
            }
        } else {
            // Without a stored agreement, show the TalsaRenPermissions prompt first. Only
            // resultCode 0 continues. Any other code returns without requesting permissions or
            // starting init.
            TalsaRenPermissions.talsaRenPermissions(context, new TalsaRen.IPermissions() {
                @Override
                public void onComplete(int resultCode) {
                    switch (resultCode) {
                        case 0:
                            // Runs the same check as the stored-agreement branch, but saves the
                            // agreement flag whenever init starts here. When a request is issued
                            // instead, the flag is saved later by CheckPermissions once every
                            // result is granted.
                            TalsaRenStaticParameter.requestedPermissions = permissions;
                            for (String permission : permissions) {
                                TalsaRenStaticParameter.checkedPermission = permission;
                                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                    break;
                                }
                            }
                            TalsaRenStaticParameter.checkedPermissionResult = ContextCompat.checkSelfPermission(context, TalsaRenStaticParameter.checkedPermission);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (TalsaRenStaticParameter.checkedPermissionResult != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions((Activity) context, permissions, TalsaRenStaticParameter.REQUEST_CODE_ASK_PERMISSIONS);
                                } else {
                                    //申请权限用户同意
                                    TalsaRenPermissionAgreeSharedPreferences.TalsaRenPermissionAgreeSetBool(context,true);
                                    TalsaRen.goInit(context, callbackListener);
                                }
                            } else {//申请权限为空用户同意
                                TalsaRenPermissionAgreeSharedPreferences.TalsaRenPermissionAgreeSetBool(context,true);
                                TalsaRen.goInit(context, callbackListener);
                            }
                            break;
                        default:
                            break;
                    }
                }

            });
        }

    }

    /**
     * 申请权限回调结果的方法
     */
    public static void onRequestPermissionss(int requestCode, final String[] permissions, final int[] results, final Context context) {
        // Only REQUEST_CODE_ASK_PERMISSIONS is handled, and results under any other code are
        // ignored. CheckPermissions has already stored the agreement and started init when deny is
        // 0.
        switch (requestCode) {
            case TalsaRenStaticParameter.REQUEST_CODE_ASK_PERMISSIONS://执行申请权限代码相对应
                int deny = CheckPermissions(permissions, results, context);
                if (deny > 0) {//存在拒绝或再也不提醒的情况
                    // needPermission is sized to the denied count. The loop fills it in result
                    // order, so results [0, -1, -1] for [A, B, C] give [B, C] when both still
                    // allow a rationale.
                    final String[] needPermission = new String[deny];//初始化需要权限（拒绝或再也不提醒的）
                    int i = 0;
                    int j = 0;
                    boolean existNeverPermission = false;
                    // The loop stops at the first denied permission whose rationale check is
                    // false, which Android returns after "never ask again". When no such
                    // permission appears, every result is visited and needPermission holds exactly
                    // deny entries.
                    while(i < results.length) {
                        if (results[i] == PackageManager.PERMISSION_GRANTED) {
                            i++;
                        }else {
                            needPermission[j++] = permissions[i];
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])) {//true为点了拒绝没有点再也不提醒（也就不会存在权限是弹出对话框）
                                existNeverPermission = true;
                                break;
                            }
                            i++;
                        }
                    }
                    // A permission that can no longer be asked for with the system prompt can only
                    // be turned on from the settings page.
                    if (existNeverPermission) {//存在永不提示的权限
                        showPermissionsAlert(context);
                    } else {
                        // The positive button asks again for only the denied permissions. The
                        // negative button finishes the activity and ends the process.
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setMessage("\u5f88\u62b1\u6b49\uff0c\u9700\u8981\u5141\u8a31\u6240\u6709\u6b0a\u9650\u624d\u80fd\u6b63\u5e38\u9032\u884c\u904a\u6232\n\u203b\u96fb\u8a71\u6b0a\u9650\u50c5\u4f7f\u7528\u5728\u5ba2\u6236\u88dc\u511f\u53ca\u5ba2\u6236\u670d\u52d9\u4e2d\u7684\u8cc7\u8a0a\u6536\u96c6\n\u203bSD\u5361\u6b0a\u9650\u50c5\u7528\u65bc\u5b58\u53d6\u7a0b\u5f0f\u8cc7\u6599\n\u203b\u9ea5\u514b\u98a8\u7528\u65bc\u904a\u6232\u4e2d\u8a9e\u97f3\u804a\u5929\u529f\u80fd")
                                .setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The new request uses the same request code, so its
                                        // results return here. This dialog then repeats until all
                                        // are granted or the user declines.
                                        ConfirmPermission(needPermission, context);

                                    }
                                })
                                .setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!((Activity) context).isFinishing()) {
                                            ((Activity) context).finish();
                                        }
                                        // Ends the whole process after finishing the activity, so
                                        // declining does not return to the caller.
                                        System.exit(0);
                                    }
                                })
                                .create();
                        dialog.setCanceledOnTouchOutside(false);//点击对话框外部（弹框出现后用户自己选择一个按键否则不会从弹框返回）
                        dialog.show();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * The request code matches the one onRequestPermissionss handles, which routes the user's
     * answer back into the same check.
     */
    public static void ConfirmPermission(final String[] needPermissions, Context context) {
        // 用户允许改权限，0：PERMISSION_GRANTED
        // 用户拒绝该权限，-1：PERMISSION_DENIED

        ActivityCompat.requestPermissions((Activity) context, needPermissions, TalsaRenStaticParameter.REQUEST_CODE_ASK_PERMISSIONS);
    }
    /**
     * Counts the results that are not PERMISSION_GRANTED. When the count is 0, it stores the
     * agreement and starts init with TalsaRen.initcallback rather than the listener given at the
     * first request.
     */
    private static int CheckPermissions(final String[] permissions, final int[] results, Context context) {
        int deny = 0;//存在拒绝或再也不提醒的，并弹框提示用户打开权限
        // 获取需拒绝的权限数量
        for (int i = 0; i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                deny ++;
            }
        }
        if (deny == 0) {//全部同意，保存同意，并进入游戏
            TalsaRenPermissionAgreeSharedPreferences.TalsaRenPermissionAgreeSetBool(context,true);
            TalsaRen.goInit(context, TalsaRen.initcallback);
        }
        return deny;
    }
        /**
         * Shows the same message as the re-request dialog, but its positive button leads to the
         * system settings page instead of a new prompt.
         */
        private static void showPermissionsAlert(final Context context) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage("\u5f88\u62b1\u6b49\uff0c\u9700\u8981\u5141\u8a31\u6240\u6709\u6b0a\u9650\u624d\u80fd\u6b63\u5e38\u9032\u884c\u904a\u6232\n\u203b\u96fb\u8a71\u6b0a\u9650\u50c5\u4f7f\u7528\u5728\u5ba2\u6236\u88dc\u511f\u53ca\u5ba2\u6236\u670d\u52d9\u4e2d\u7684\u8cc7\u8a0a\u6536\u96c6\n\u203bSD\u5361\u6b0a\u9650\u50c5\u7528\u65bc\u5b58\u53d6\u7a0b\u5f0f\u8cc7\u6599\n\u203b\u9ea5\u514b\u98a8\u7528\u65bc\u904a\u6232\u4e2d\u8a9e\u97f3\u804a\u5929\u529f\u80fd")
                    .setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startAppSettings(context);//打开权限设置页面
                        }
                    }).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!((Activity) context).isFinishing()) {
                        ((Activity) context).finish();
                    }
                    System.exit(0);
                }
            })
                    .create();
            dialog.setCanceledOnTouchOutside(false);//点击对话框外部（弹框出现后用户自己选择一个按键否则不会从弹框返回）
            dialog.show();
        }

        // 启动应用的设置
        private static void startAppSettings(Context context) {
            // Set to true before the settings page opens. Nothing in this class reads it back.
            TalsaRenStaticParameter.misRequirePermission = true;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI carrying this app's package name makes
            // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details page.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            // The context is an Activity, so starting the settings activity needs no
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent);
        }
}

/*
 * Shares text, a link or a photo through the Facebook ShareDialog and reports the outcome to a
 * remote endpoint. init initializes the Facebook SDK and hooks activity results so they reach the
 * CallbackManager, getShareContent fills the report fields, and share builds a new dialog and
 * callback on every call before picking a content builder by type. Public static fields hold
 * QR-code options and a link URL set from outside: task_url_facebook replaces the link URL, and
 * isQR_Code_Share with tempImgPath switches the photo source. Each dialog result goes to the
 * ShareListener first, then, when flag is 0 or 1, to reportServer on a background thread.
 */
package com.lt.sharechannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lt.bean.ShareContent;
import com.lt.innerinterface.ActivityCallbackAdapter;
import com.lt.innerinterface.ShareInfo;
import com.lt.net.LTCreateQRBitmapUtil;
import com.lt.net.LTHttpClientUtil;
import com.lt.outinterface.LtsSdkInterface;
import com.lt.outinterface.ShareListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FbShareFunction {

	private static FbShareFunction instance;
	// 声明CallbackManager，用于接收分享回调
	private static CallbackManager callbackManager;
	// 声明ShareDialog，用来分享
	private static ShareDialog shareDialog;
	private static final String TAG = "ltShareSDK_LOG_FbShareFunction";
	//是否需要二维码分享
	public static boolean isQR_Code_Share = false;
	/**
	 * When non-empty, ShareWeb shares this URL instead of the link in ShareInfo.
	 */
	public static String task_url_facebook;
	//二维码参数
	public static int size;
	public static int x;
	public static int y;
	public static int r;
	public static int g;
	public static int b;
	public static boolean isShowbg;
	/**
	 * Passed as the first argument to the QR-code generator in loadQR_Code.
	 */
	public static String imgPath;
	public static String l;
	
	//临时保存
	public static String tempImgPath;
	
	/**
	 * Overwritten by each share call and read by the dialog callbacks when the result arrives.
	 */
	private ShareListener shareListener;
	// 产品id
	private String product_id;
	private String shareid;
	// 分享渠道
	private String share_type;
	private ShareContent content;
	/**
	 * Defaults to 0, so reporting happens unless getShareContent stored another value; only 0 and
	 * 1 make the callbacks report, clear the QR flag and drop the dialog.
	 */
	private int flag;
	private FbShareFunction() {
	}
	
	public static FbShareFunction getInstance(){
		if (instance==null) {
			instance =new FbShareFunction();
		}
		return instance;
	}
	
	
	public void init(Activity context) {
		reinit(context);
		// This adapter is one path by which the share dialog's activity result reaches the
		// CallbackManager that fires the callbacks registered in share.
		LtsSdkInterface.getInstance().setActivityCallBackListener(
				 new ActivityCallbackAdapter() {
					 @Override
					 public void onActivityResult(int requestCode, int resultCode, Intent data) {
						 super.onActivityResult(requestCode, resultCode, data);
						 // callbackManager is only created once a share has started
						 if (callbackManager != null) {
							 callbackManager.onActivityResult(requestCode, resultCode, data);
						 }
					 }
				 });
	}
	
	private void reinit(Activity context){
	
		FacebookSdk.sdkInitialize(context);
		
	}
	
	@SuppressWarnings("static-access")
	public void loadQR_Code(Context context) {
		// Nothing is generated unless isQR_Code_Share was set; every other argument comes from the
		// static QR fields.
		if (isQR_Code_Share) {
			LTCreateQRBitmapUtil.getInstance().create_QRCodeImgLocalPath(imgPath, task_url_facebook, l, size, x,y, r, g, b,isShowbg,5);
		}else {
			Log.i(TAG, "isQR_Code_Share: "+isQR_Code_Share);
		}
		
	}
	
	
	
	 public void share(final Activity contex,ShareInfo shareinfo,ShareListener listener,boolean shareStyle){
		 shareListener = listener;
	        // A fresh CallbackManager and dialog per call, with the callback registered before any
	        // show so the result is routed to this call's listener.
	        callbackManager = CallbackManager.Factory.create();
	        shareDialog = new ShareDialog(contex);
	      
	        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

				@Override
				public void onCancel() {
					Log.e(TAG, "shareDialog onCancel");
					shareListener.cancle(-2, "分享取消");
						if (flag==0||flag==1) {
							// Status strings sent to the server: 2 for cancel, 1 for error, 0 for
							// success; listener codes are -2, -1 and 0.
							reportServer("2");
							Log.i(TAG, "report cancel");
							// Clearing the flag makes the next image share read imageURL unless
							// the flag is set again.
							isQR_Code_Share = false;
							if(shareDialog!=null){
								shareDialog = null;
							}
						}
				}
				@Override
				public void onError(FacebookException error) {
					Log.e(TAG, "shareDialog onError");
					shareListener.fail(-1, "分享失败");
						if (flag==0||flag==1) {
							reportServer("1");
							Log.i(TAG, "report error");
							isQR_Code_Share = false;
							if(shareDialog!=null){
								shareDialog = null;
							}
						}
				}
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.e(TAG, "shareDialog onSuccess");
					Log.e(TAG, "Sharer.Result result:" + result);
					shareListener.complete(0, "分享成功");
						if (flag==0||flag==1) {
							reportServer("0");
							Log.i(TAG, "report success");
							isQR_Code_Share = false;
							if(shareDialog!=null){
								shareDialog = null;
							}
						}
				}
			});
	        
	        // Looks for the Facebook app package; when it is absent only a toast is shown and the
	        // listener gets no callback.
	        if (isAvilible(contex, "com.facebook.katana")) {
	        	 // Every content type, photos included, is gated on the link-content check; when
	        	 // it fails nothing is shown and no callback fires.
	        	 if (ShareDialog.canShow(ShareLinkContent.class)) {
	        		 final String contentTitle = shareinfo.getTitle();
	     	        final String contentDescription = shareinfo.getDesc();
	     	        final String contentURL = shareinfo.getWeblk();
	     	        final String imageURL =shareinfo.getImg();
	     	       shareinfo.getImgBitmap();
	     	       shareinfo.getThuBitmap();
	     	     
	     	        Log.e("sad", shareinfo.getType()+"");
	     	        Log.e(TAG, "ShareDialog canShow");
		         
					// Types other than txt, web and img hit the default and show nothing.
					switch (shareinfo.getType()) {
					case txt:
						ShareText(contex, contentTitle, contentDescription);
						break;
					case web:
						ShareWeb(contex, contentTitle, contentDescription, imageURL, contentURL);
						break;
					case img:
						ShareImg(contex, contentTitle, contentDescription, imageURL);
						break;

					default:
						break;
					}
	        	 }
	          
	         
			} else {
				Toast.makeText(contex, "請安裝facebook客戶端！", Toast.LENGTH_SHORT).show();
			}
	        
	}

	@SuppressWarnings("static-access")
	private void ShareImg(Activity contex,String contentTitle,String contentDescription,String imageURL){
		Bitmap bitmap ; 
		// The QR image is used only when the flag is set and tempImgPath is non-empty; otherwise
		// imageURL is decoded as a local file path, not downloaded.
		if( !TextUtils.isEmpty(tempImgPath) && isQR_Code_Share){
			bitmap = BitmapFactory.decodeFile(tempImgPath, null);
		}else  {
			bitmap = BitmapFactory.decodeFile(imageURL, null);
		}
		
		SharePhoto photo = new SharePhoto.Builder()
		.setBitmap(bitmap)
		.build();
		final SharePhotoContent content = new SharePhotoContent.Builder()
		.addPhoto(photo)
		.build();
		shareDialog.show(content);
	}

	@SuppressWarnings("static-access")
	private void ShareWeb(Activity contex,String contentTitle,String contentDescription,String imageURL,String contentURL){
		 Log.e(TAG, "ShareDialog canShow");
			Log.i(TAG, "facebook starts shareWeb!");
		// A non-empty task_url_facebook wins over ShareInfo's web link; an empty or null one falls
		// back to contentURL. Title and description are not set on this content.
		final ShareLinkContent linkContent = !TextUtils.isEmpty(task_url_facebook)?new ShareLinkContent.Builder().setContentUrl(Uri.parse(task_url_facebook)).build(): new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentURL)).build();

			shareDialog.show(linkContent);

			Log.e(TAG, "Show ShareDialog");
	}
	
	@SuppressWarnings("static-access")
	private void ShareText(Activity contex,String contentTitle,String contentDescription){
		Log.e(TAG, "ShareDialog canShow");
			// A text share is link content with only title and description set and no URL.
			final ShareLinkContent linkContent=new ShareLinkContent.Builder()
			.setContentTitle(contentTitle)
			.setContentDescription(contentDescription)
			.build();
			shareDialog.show(linkContent);
			Log.e(TAG, "Show ShareDialog");
	}
	
				 
	 /**
	  * Scans every installed package and compares names ignoring case, returning true on the first
	  * match.
	  */
	 private static boolean isAvilible(Context context, String packageName){
	        final PackageManager packageManager = context.getPackageManager();

	        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	        for(int i = 0; i < pinfo.size(); i++){
	            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
	                return true;
	            }
	        }
	        return false;
	    }


	/**
	 * Second route for results, for callers that forward onActivityResult themselves; does nothing
	 * before the first share creates the CallbackManager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * With null content the previous report fields and flag are kept; share_type is set to
	 * facebook whenever content is given.
	 */
	public void getShareContent(ShareContent content){
		this.content = content;
		Log.i(TAG, "content:"+this.content);
		if (content != null) {
			product_id = this.content.getProduct_id();
			shareid = String.valueOf(this.content.getShareid());
			share_type = "facebook";
			flag = this.content.getFlag();
		}
		
		
	}
	
	/**
	 * The post runs on a new thread so the network call stays off the caller's thread; its
	 * response is not read here.
	 */
	private void reportServer(String share_status){
		
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product_id",product_id));
        params.add(new BasicNameValuePair("shareid",shareid));
        params.add(new BasicNameValuePair("share_status",share_status));
        params.add(new BasicNameValuePair("share_type",share_type));
        Log.i(TAG, "product_id:"+product_id+"shareid:"+shareid+"share_status:"+share_status+"share_type:"+share_type);
        Log.i(TAG, "reportUrl:http://p.share-report.example/sdkwcshare/isShared?product_id="+product_id+"&shareid="+shareid+"&share_status="+share_status+"&share_type="+share_type);
       new Thread(new Runnable(){
			@Override
			public void run() {
				LTHttpClientUtil.HttpPostRequest("http://p.share-report.example/sdkwcshare/isShared", params);
			}
        }).start();  
        
	}
	
}

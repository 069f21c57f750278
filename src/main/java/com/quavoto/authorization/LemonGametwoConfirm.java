/*
 * Runs a second login check that asks for an image code and an SMS code. lemonGametwoConfirm posts
 * a ConfirmDialogRunnable to the UI thread of the given Activity. The static widget fields are
 * shared with VerifyClickListener and ResendClickListener, which read editimage and msmedit, so
 * those fields must be set before either listener's onClick runs. handler lets background
 * callbacks close or show dialoglinear on the main thread. CountDownTimerUtils locks the resend
 * text while an SMS cooldown runs.
 */
package com.quavoto.authorization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.lidroid.xutils.BitmapUtils;

public class LemonGametwoConfirm {

	static Dialog dialoglinear;
	static TextView mobileid;
	static EditText msmedit;
	static EditText editimage;
	static Button lemondetermine;
	static Button lemoncancel;
	static TextView textview;
	static ImageView imageView1;
	static int countdownSeconds = 60;

	static String TAG = "sss";
	/**
	 * handler在主线程中关闭（1）或显示（2）二次验证对话框
	 */
	static Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// VerifyResponseListener sends what=1 here after a successful check; the Handler
				// is bound to the main looper because Dialog calls belong on the UI thread.
				dialoglinear.dismiss();
				break;
			case 2:
				// Falls through into default, which only breaks, so what=2 ends the same as it
				// would with a break.
				dialoglinear.show();
			default:
				break;
			}
		}
	};

	/**
	 * @param context
	 *            上下文
	 * @param dbtype
	 *            手机端保存的数据库标识
	 * @param type
	 *            登录类型
	 * @param userid
	 *            用户账号
	 * @param username
	 *            用户昵称
	 * @param userpwd
	 *            用户密码
	 * @param code
	 *            code状态码
	 * @param message
	 *            message提示消息
	 * @param data
	 *            data需要传入的用户信息
	 * @param mobile
	 *            手机
	 * @param lemonloginCenterListener
	 *            登录成功回调
	 */

	public static void lemonGametwoConfirm(Context context, String dbtype,
			String type, String userid, String username, String usernames,
			String userpwd, int code, String message, String data,
			String mobile,

			TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {

		Log.i(TAG, dbtype + "33333");

		// A null context drops the request with no dialog and no listener callback; a non-null
		// context must be an Activity or the cast throws ClassCastException.
		if (context != null) {

			((Activity) context)
					.runOnUiThread(new ConfirmDialogRunnable(
							context,mobile, dbtype, userid,
							username, usernames, userpwd,
							lemonloginCenterListener, type, code, data));

		}
	}

	static void images(Context context, ImageView imageview) {
		// The URL is constant, so the cache is cleared before display; otherwise the bitmap stored
		// for that URL could be reused instead of a freshly generated image code.
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		// 加载网络图片
		mBitmapUtils.clearCache();
		mBitmapUtils.display(imageview,
				"https://login.host.example/api/validn?code=twoLcode");
	}

	/**
	 * Cooldown for the resend control. Its length and tick interval come from whoever creates it,
	 * not from countdownSeconds, and ResendResponseListener starts it only after the server
	 * accepts an SMS request.
	 */
	static class CountDownTimerUtils extends CountDownTimer {

		private TextView mTextView;

		private Context contexts;

		public CountDownTimerUtils(TextView textView,

		long millisInFuture, long countDownInterval, Context mcontexts) {

			super(millisInFuture, countDownInterval);

			mTextView = textView;

			contexts = mcontexts;

		}

		@Override
		public void onTick(long millisUntilFinished) {

			mTextView.setClickable(false); // 设置不可点击

			// Integer division truncates, so 59,500 ms left shows as "59s".
			mTextView.setText(millisUntilFinished / 1000 + "s"); // 设置倒计时时间

			mTextView.setTextColor(TalsaRenRhelper.getColorResIDByName(
					contexts, "textview"));

			SpannableString spannableString = new SpannableString(mTextView
					.getText().toString()); // 获取按钮上的文字

			mTextView.setText(spannableString);

		}

		@Override
		public void onFinish() {

			mTextView.setText("重新發送");

			mTextView.setClickable(true);// 重新获得点击

			mTextView.setTextColor(TalsaRenRhelper.getColorResIDByName(
					contexts, "textview1"));

		}

	}
}

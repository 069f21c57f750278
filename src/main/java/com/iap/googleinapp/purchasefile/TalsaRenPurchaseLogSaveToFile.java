/*
 * Records purchase-consumption entries as text lines in a per-day log file and uploads such a file
 * to a server. readStrFromGooglePlayConsume builds one line, createFileName gives the day's file
 * name, and saveToFile appends the line. getInfoFromFile reads a file back, and sendFile posts it
 * as multipart form data. The work is done by static methods; the instance from getInsatnce
 * carries no fields.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class TalsaRenPurchaseLogSaveToFile {
	// ************************************上传文件时用到的参数*****************************************************
	public static TalsaRenPurchaseLogSaveToFile insatance;
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * In milliseconds and used for both the connect and read timeouts, so each may wait up to 100
	 * seconds.
	 */
	private static final int TIME_OUT = 100000;
	private static final String TAG = "uploadFile";

	// ***********************************************************************************************************************************

	public TalsaRenPurchaseLogSaveToFile(Context context) {

	}

	public static synchronized TalsaRenPurchaseLogSaveToFile getInsatnce(
			Context context) {
		// The instance is created on the first call only. The method is synchronized so that
		// concurrent first calls share one instance, and the context passed on later calls is not
		// used.
		if (insatance == null) {
			insatance = new TalsaRenPurchaseLogSaveToFile(context);
			return insatance;
		} else {
			return insatance;
		}

	}

	// *********************************************写入文件******************************************
	// ****************************************************************************************************
	public static String checkTodayDate() {
		int year, month, day;
		Calendar now = Calendar.getInstance(Locale.CHINA);

		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		// Month is 1-based, and no part is zero-padded or separated, so month 3 and day 7
		// contribute "37". A four-digit year gives 6 to 8 digits in all.
		String string_time = year + "" + month + "" + day;
		return string_time;
	}

//	创建log日志文件的命名规则
	public static StringBuilder createFileName(Context context) {
		int year, month, day;
		Calendar now = Calendar.getInstance(Locale.CHINA);

		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		StringBuilder timeStringBuffer = new StringBuilder();
		timeStringBuffer.append(year).append(month).append(day);
		StringBuilder fileName = new StringBuilder();
		// The name is the date digits, "_", the game id, "_" and ".log", so calls on the same
		// calendar day return the same name.
		fileName.append(timeStringBuffer.toString()).append("_")
				.append(TalsaRenStaticParameter.GAME_ID).append("_")
				.append(".log");
		return fileName;
	}

	// ************************************************************************************************

	// 组装一条Google Play消耗日志
	@SuppressWarnings("deprecation")
	public static String readStrFromGooglePlayConsume(Context context,
			String pay_ext, String pay_amount, String pay_currency,
			String serverId, String item, String package_name, String orderId,
			String token) {
		// 获得当前系统时间
		int year, month, day, hour, min, sec;
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		hour = now.get(Calendar.HOUR_OF_DAY);
		min = now.get(Calendar.MINUTE);
		sec = now.get(Calendar.SECOND);

		StringBuilder timeStringBuffer = new StringBuilder();
		timeStringBuffer.append(year).append("年").append(month).append("月")
				.append(day).append("日").append(hour).append("时").append(min)
				.append("分").append(sec).append("秒");
		TalsaRenLogUtil.i(TAG, "存入文件时间：" + timeStringBuffer);
		// *****************writemsg*****************
		StringBuilder msgStringBuffer = new StringBuilder();
		// Fields are " ; "-separated key:value pairs ending in a newline, so each returned string
		// is one log line; cid is always 13 and v is a fixed string.
		msgStringBuffer.append("googleplayconsume:")
				.append(timeStringBuffer).append("  ")
				.append("product_id:").append(TalsaRenStaticParameter.GAME_ID)
				.append(" ; ").append("union_id:")
				.append(TalsaRenStaticParameter.UNION_ID).append(" ; ")
				.append("child_union_id:")
				.append(TalsaRenStaticParameter.UNION_SUB_ID).append(" ; ")
				.append("game_code:")
				.append(TalsaRenStaticParameter.GAMECODE).append(" ; ")
				.append("v:")
				.append("Android2.1.0")
				.append(" ; ").append("sign:")
				.append(TalsaRenStaticParameter.LOGIN_AUTH_TOKEN)
				.append(" ; ").append("cid：").append(13).append(" ; ")
				.append("pay_ext：").append(pay_ext).append(" ; ")
				.append("pay_amount:").append(pay_amount).append(" ; ")
				.append("pay_currency:").append(pay_currency).append(" ; ")
				.append("server_id:").append(serverId).append(" ; ")
				.append("item:").append(item).append(" ; ")
				.append("package_name:").append(package_name).append(" ; ")
				.append("orderId:").append(orderId).append(" ; ")
				.append("token:").append(token).append(" ; ").append("\n");

		return msgStringBuffer.toString();
	}

	/**
	 * Opens in append mode, creating the file if it is absent, so earlier lines stay. The string
	 * is written in the platform default charset, and any exception makes the result false.
	 */
	public static boolean saveToFile(Context context, String str, File fileName) {
		FileOutputStream outputStream = null;
		boolean isSave = true;
		try {
			// 以追加的方式打开文件
			outputStream = new FileOutputStream(fileName, true);
			// 存数据---字节数组
			outputStream.write(str.getBytes());
			outputStream.close();
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			isSave = false;
		}

		return isSave;

	}

	// ************************************************************************************************
	public static String getInfoFromFile(Context context, File fileName) {
		String string = "";
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);

			// Collects raw bytes and decodes them once at the end, so a multi-byte character split
			// across two 1024-byte reads still decodes correctly. On failure the method returns
			// the empty string.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len = 0;

			while ((len = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, len);
			}

			data = outputStream.toByteArray();
			string = new String(data);
			return string;

		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		return string;
	}

	/**
	 * 发送文件方法
	 * 
	 * @param context
	 *            上下文
	 * @param file
	 *            要上传的文件 file
	 * @return 服务器返回内容，失败时为null
	 */

	public static String sendFile(Context context, File file) {

		TalsaRenLogUtil.i(TAG, "sendFile begin");

		String result = null;
		try {
			// The boundary separates parts and must not occur inside the file's bytes. It is
			// repeated in the Content-Type header and in the closing delimiter.
			String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
			String PREFIX = "--";
			String endLine = "\r\n";
			String CONTENT_TYPE = "multipart/form-data";

			URL url = new URL(TalsaRenURLMessage.PURCHASE_LOG_FILE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT); // 读取超时
			conn.setConnectTimeout(TIME_OUT);// 连接时长
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET);// 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + strBoundary);

			/**
			 * 当文件不为空时执行上传
			 */
			if (file != null) {
				// 把文件已流文件的方式 推入到url中
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());

				// The part header is "--boundary", a Content-Disposition line giving field
				// purchase_log_file and the file name, and a Content-Type line, followed by a
				// blank line before the raw file bytes.
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(strBoundary);
				sb.append(endLine);

				sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; filename=\""
						+ file.getName() + "\"" + endLine);
				sb.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + endLine);

				sb.append(endLine);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);

				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(endLine.getBytes());
				// After the file bytes, a CRLF and "--boundary--" close the body and mark the last
				// part.
				byte[] end_data = (PREFIX + strBoundary + PREFIX + endLine)
						.getBytes();

				dos.write(end_data);
				// getResponseCode then completes the request and waits for the reply within the
				// read timeout.
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */

				int res = conn.getResponseCode();
				Log.e("uploadFile", "response code:" + res);
				// Only a 200 reply is read, and each of its bytes is cast to one char. Other
				// codes, a null file or any exception leave the result null.
				if (res == 200) {
					Log.e("uploadFile", "request success");
					InputStream input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					result = sb1.toString();
					Log.e("uploadFile", "result : " + result);
				} else {
					Log.e("uploadFile", "request error");
				}
			} else {
				TalsaRenLogUtil.i(TAG, "file is NULL");
			}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}

		return result;

	}

}

/*
 * Sends an error message to a report server as a hand-built HTTP POST over a raw socket, on its
 * own thread. Report builds the submit URL from GlobalSettings and starts a thread running a new
 * instance. The constructor stamps the message with the current time. run encodes device fields
 * and the message as a form body, writes the request line, headers and body, then reads just the
 * first response line to log success or failure. Exceptions are printed, and the socket is closed
 * in finally.
 */
package com.evmeren.rxjh;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionReporter implements Runnable {
	/**
	 * Full submit URL; run sends nothing if this or mContent is null.
	 */
	String mURL; 
	String mContent;

	@SuppressLint("SimpleDateFormat")
	public ExceptionReporter(String inURL,String inContent){
		mURL = inURL;
		mContent = inContent;
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A null message stays null, so run skips the send entirely.
		if (mContent!=null){
			// Result has the form "Exception:<yyyy-MM-dd HH:mm:ss>:<message>".
			mContent = "Exception:"+ df.format(date)+":"+mContent;
		}
	}
	
	@Override
	public void run() {
		Socket socket = null;
		try{
			Log.i(GameView.TAG, "ExceptionReporter: content="+mContent+", url="+mURL);
			
			if(mContent!=null && mURL!=null)
			{
				StringBuilder builder = new StringBuilder();
				// Each value is URL-encoded as UTF-8, so an '&' or '=' inside it cannot split the
				// form fields.
				builder.append("devicetype=").append(URLEncoder.encode(Build.MANUFACTURER+"_"+Build.MODEL, "UTF-8")).append("&");
				builder.append("deviceid=").append(URLEncoder.encode(Build.ID, "UTF-8")).append("&");
				builder.append("content=").append(URLEncoder.encode(mContent, "UTF-8"));
				// No key precedes these encoded lines, so the version and device text end up
				// inside the content value after decoding.
				builder.append(URLEncoder.encode("\n"+"version_"+ GlobalSettings.mInnerVersion + "("+ GlobalSettings.mAndroidVersion +")"+"\n", "UTF-8"));
				builder.append(URLEncoder.encode("device:"+Build.MANUFACTURER+"_"+Build.MODEL+"\n","UTF-8") );
				// Every non-ASCII character was percent-encoded, so the body is ASCII and its byte
				// count matches the Content-Length header.
				byte[] postContent = builder.toString().getBytes();
					
				URL url = new URL(mURL);
				int port = 0;
				// getPort returns -1 when the URL names no port; 80 is then used.
				if(url.getPort()==-1)
					port = 80;
				else
					port = url.getPort();
				socket=new Socket(InetAddress.getByName(url.getHost()),port);
				
				OutputStream outStream = socket.getOutputStream();
				
				// getPath excludes any query string, so only the path is sent.
				String str="POST "+url.getPath()+" HTTP/1.1\r\n";
				Log.i(GameView.TAG, str);
				outStream.write(str.getBytes());
				
				str="Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n";
				Log.i(GameView.TAG, str);
				outStream.write(str.getBytes());
				
				str="Accept-Language: zh-CN\r\n";
				Log.i(GameView.TAG, str);
				outStream.write(str.getBytes());
				
				str="Content-Type: text\r\n";
				Log.i(GameView.TAG, str);
				outStream.write(str.getBytes());
				
				str="Content-Length: "+postContent.length+"\r\n";
				Log.i(GameView.TAG, str);
				outStream.write(str.getBytes());
				
				str="Connection: Keep-Alive\r\n";
				Log.i(GameView.TAG, str);
				outStream.write(str.getBytes());
				
				// The Host header always carries the port, even the default 80.
				str="Host: "+url.getHost()+":"+port+"\r\n";
				Log.i(GameView.TAG, str);
				outStream.write(str.getBytes());
				
				// The empty line ends the headers; the body must follow it directly.
				str="\r\n";
				outStream.write(str.getBytes());
				
				Log.i(GameView.TAG, builder.toString());
				outStream.write(postContent);
				
				// read return data
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Only the status line is read; for example, "HTTP/1.1 200 OK" contains "200" and
				// counts as success.
				String retContent = reader.readLine();
				
				if(retContent.indexOf("200")!=-1)
				{
					Log.i(GameView.TAG, "send exception success.");
				}
				else
				{
					Log.i(GameView.TAG, "send exception failed. "+retContent);
				}
				
				outStream.flush();
				outStream.close();
				reader.close();
				socket.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// Closing an already closed socket has no effect, so this is harmless after the close
			// above.
			try { if (socket != null) socket.close(); } catch (Exception e) {}
		}
	}
	
	public static void Report(String errmsg)
	{
		// mUseHttps only picks the port; the URL below still uses the http scheme.
		int port = GlobalSettings.mUseHttps ? GlobalSettings.mHttpsAssertPort : GlobalSettings.mAssertPort;
		// Each report runs on a new thread, so the caller never waits on the network.
		new Thread(new ExceptionReporter("http://" + GlobalSettings.mAssertServer + ":" + port + "/assertserver/submit",errmsg)).start();
	}
}

/*
 * Uploads the assert file, plus an optional config file, as a form-encoded HTTP POST written by
 * hand over a plain socket; run is meant to execute on its own thread. It reads the tail of the
 * assert file and the head of the config file, builds the body, writes the request line and
 * headers, reads only the response status line, and finally deletes the assert file.
 */
package com.evmeren.rxjh;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

class AssertUploader implements Runnable
{
	String mAssertFilePath;
	String mCfgFilePath;
	String mURL;
	
	public AssertUploader(String assertFile, String cfgFile, String url)
	{
		mAssertFilePath = assertFile;
		mCfgFilePath = cfgFile;
		mURL = url;
	}
	
	@Override
	public void run()
	{
		Socket socket = null;
		try
		{
			int maxLen = 2048;
			Log.i(GameView.TAG, "AssertUploader: file=" + mAssertFilePath + ", url=" + mURL);
			File file = new File(mAssertFilePath);
			if (!file.exists() || !file.isFile() || !file.canRead())
			{
				Log.i(GameView.TAG, "assert file not exist.");
				return;
			}
		
			InputStream inStream = new FileInputStream(file);
			// Only the last 2048 bytes are kept. A 5000-byte file gives offset 2952 and len 2048,
			// while a 300-byte file is read whole from offset 0.
			int filesize = (int)file.length();
			int offset = 0;
			int len = filesize;
			if (filesize > maxLen) {
				offset = filesize - maxLen;
				len = maxLen;
			}
			byte [] buffer = new byte[maxLen];
			inStream.skip(offset);
			len = inStream.read(buffer,0,len);
			String fileContent = new String(buffer,0,len,"UTF-8");
			inStream.close();
		
			StringBuilder sb = new StringBuilder();
			sb.append("devicetype=" + URLEncoder.encode((Build.MANUFACTURER + "_" + Build.MODEL), "UTF-8") + "&");
		    sb.append("deviceid=" + URLEncoder.encode(android.os.Build.ID,"UTF-8") + "&");
			sb.append("content=" + URLEncoder.encode(fileContent, "UTF-8"));
			// Each value is URL-encoded. The version, device and config text are appended straight
			// after the content value without a new key, so they form part of content.
			sb.append(URLEncoder.encode("\nversion_" + GlobalSettings.mInnerVersion + "(" + GlobalSettings.mAndroidVersion + ")\n", "UTF-8"));
			sb.append(URLEncoder.encode("device:" + Build.MANUFACTURER + "_" + Build.MODEL + "\n", "UTF-8"));
			
			file = new File(mCfgFilePath);
			// Unlike the assert file, the config file contributes its first 2048 bytes, and it is
			// skipped silently when missing or unreadable.
			if (file.exists() && file.isFile() && file.canRead())
			{
				inStream = new FileInputStream(file);
				filesize = (int)file.length();
				buffer = new byte[maxLen];
				if (filesize > maxLen) {
					len = maxLen;
				} else {
					len = filesize;
				}				
				len = inStream.read(buffer,0,len);
				fileContent = new String(buffer,0,len,"UTF-8");
				inStream.close();
				
				sb.append(URLEncoder.encode(fileContent, "UTF-8"));
			}
			
			byte [] postContent = sb.toString().getBytes();
			URL url = new URL(mURL);
			// A URL without an explicit port uses 80, and the same port is repeated in the Host
			// header.
			int port = url.getPort() == -1 ? 80 : url.getPort();
			socket = new Socket(InetAddress.getByName(url.getHost()), port);
			OutputStream outStream = socket.getOutputStream(); //获取该套接字的输出流
			
			String requestmethod = "POST " + url.getPath() + " HTTP/1.1\r\n";
			Log.i(GameView.TAG, requestmethod);
			
			outStream.write(requestmethod.getBytes());
			String accept = "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n";
			Log.i(GameView.TAG, accept);
			outStream.write(accept.getBytes());
			
			String language = "Accept-Language: zh-CN\r\n";
			Log.i(GameView.TAG, language);
			outStream.write(language.getBytes());
			
			String contenttype = "Content-Type: text\r\n";
			Log.i(GameView.TAG, contenttype);
			outStream.write(contenttype.getBytes());
			
			// The body is plain ASCII after URL-encoding, so its byte count equals its character
			// count.
			String contentlength = "Content-Length: " + postContent.length + "\r\n";
			Log.i(GameView.TAG, contentlength);
			outStream.write(contentlength.getBytes());
			
			String alive = "Connection: Keep-Alive\r\n";
			Log.i(GameView.TAG, alive);
			outStream.write(alive.getBytes());
			
			String host = "Host: " + url.getHost() + ":" + port + "\r\n";
			Log.i(GameView.TAG, host);
			outStream.write(host.getBytes());
			
			// HTTP 消息头以一个空行 (CRLF) 作为结束

			outStream.write("\r\n".getBytes());
			
			Log.i(GameView.TAG, sb.toString());
			outStream.write(postContent);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String retContent = reader.readLine();
			// Success is judged only by "200" appearing in the first response line. If the server
			// closes without replying, readLine returns null and the resulting exception goes to
			// the catch block.
			if (retContent.indexOf("200") != -1) {
				Log.i(GameView.TAG, "send assert success.");
				//删除断言文件
				file = new File(mAssertFilePath);
				file.delete();
			} else {
				Log.i(GameView.TAG, "send assert failed. " + retContent);
			}
			
			outStream.flush();
			outStream.close();
			reader.close();
			socket.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if (socket != null) socket.close(); } catch (Exception e) {}
			//删除断言文件
			File f = new File(mAssertFilePath);
			f.delete();
		}
	}}

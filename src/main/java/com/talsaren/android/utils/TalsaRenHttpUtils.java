/*
 * Sends HTTP requests on a new background thread and reports each result to a caller-supplied
 * listener. asyncRequestWithoutTicket hands the raw response text straight to the listener.
 * asyncRequest picks a path from the static TalsaRenAdstrack.LemonRsaORNot flag: with 0 it splits
 * the response into code, message and data; with 1 it wraps the parameters in a ticket, sends that
 * as the only request parameter, and checks an MD5 signature on the reply before passing data on.
 * Any other flag value ends the thread without a callback. All listener methods run on the worker
 * thread, not on the caller's thread.
 */
package com.talsaren.android.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.lemonrsa.TalsaRenRsa;
import com.lemonrsa.TalsaRenTicket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenHttpUtils
{
    private static final String TAG="TalsaRenHttpUtils";

    /**
     * 异步请求，使用回调处理请求结果。
     * 网络话需要在子线程中运行
     */
    public static void asyncRequestWithoutTicket(final String url, final Bundle parameters, final String httpMethod, final TalsaRen.IRequestWithoutTicketListener listener)
    {
        // An empty url only logs and returns, so the listener is never called; a null url throws
        // NullPointerException on the caller's thread before any thread starts.
        if(url.equals("")) {
        	TalsaRenLogUtil.i(TAG, "Async request url is empty.");
            return;
        }
        final String cert = "";
        // Each call starts its own thread, and the method returns before the request is made.
        new Thread()
        {
            @Override
			public void run()
            {
                try
                {
                	
                	String resp = TalsaRenUtil.openUrl(url,httpMethod,parameters,cert);
                    listener.onComplete(resp);
                }
                catch (FileNotFoundException e)
                {
                	// FileNotFoundException and MalformedURLException both extend IOException, so
                	// their catch blocks must come first or the code would not compile. Runtime
                	// exceptions are not caught here and end the thread with no callback.
                	TalsaRenLogUtil.i(TAG, "onFileNotFoundException:"+e.getMessage());
                    listener.onFileNotFoundException(e);
                }
                catch (MalformedURLException e)
                {
                	TalsaRenLogUtil.i(TAG, "MalformedURLException:"+e.getMessage());
                    listener.onMalformedURLException(e);
                }
                catch (IOException e)
                {
                	TalsaRenLogUtil.i(TAG, "IOException:"+e.getMessage());
                    listener.onIOException(e);
                }
            }
        }.start();
    }
    
    
    /**
     * 异步请求，使用回调处理请求结果。
     * 网络话需要在子线程中运行
     */
    public static void asyncRequest(final String url, final Bundle parameters, final String httpMethod, final TalsaRen.IRequestListener listener)
    {
        if(url.equals("")) {
        	TalsaRenLogUtil.i(TAG, "Async request url is empty.");
            return;
        }
        final String cert = "";
        new Thread()
        {
            @Override
			public void run()
            {
                try
                {
                if(TalsaRenAdstrack.LemonRsaORNot==0){
                	String resp = TalsaRenUtil.openUrl(url,httpMethod,parameters,cert);
                	// The raw text is passed to TalsaRenResponse, and its getters supply the three
                	// callback arguments.
                	TalsaRenResponse talsaRenResponse=new TalsaRenResponse(resp);
        		
        			int code = talsaRenResponse.getCode();
        			
        			String message = talsaRenResponse.getMessage();
        			
        			String data = talsaRenResponse.getData();
        			TalsaRenLogUtil.i(TAG, "非 ticket response："+code);
        			TalsaRenLogUtil.i(TAG, "非 ticket response："+message);
        			TalsaRenLogUtil.i(TAG, "非 ticket response："+data);
                	listener.onComplete(code, message, data);
                }
                	else if(TalsaRenAdstrack.LemonRsaORNot==1){
               
                  TalsaRenTicket ticket=new TalsaRenTicket();
              	
            	
            	// With null parameters no uid or password is read, and the ticket gets null
            	// params.
            	if (parameters != null) {
                 String uid = parameters.getString("uid");
            		 if (!TextUtils.isEmpty(uid))
                     {
                     	ticket.setUid(uid);                     		
                     }
                     String Pwd = parameters.getString("password");
                     if (!TextUtils.isEmpty(Pwd))
                     {
                    	 // The encrypted value replaces the password in the caller's own Bundle.
                    	 // If that Bundle is reused for another request, the already encrypted
                    	 // text goes through rsaEncrypt again.
                    	 String Pwd64base= TalsaRenRsa.rsaEncrypt(Pwd);
                    	 parameters.remove("password");
                    	 parameters.putString("password", Pwd64base);
                     }
            	   		    
                }
            	ticket.setParams(parameters);
            	// Only the ticket JSON is sent, under the single key "ticket"; the original
            	// parameters travel inside it.
            	Bundle ticketParams = new Bundle();
     			String tickets = ticket.toJson();
     			ticketParams.putString("ticket", tickets);
            	String response = TalsaRenUtil.openUrl(url,httpMethod,ticketParams,cert);
            	TalsaRenLogUtil.i(TAG, "sendTicket Response:"+response);
            	
            	// This try catches every Exception, including JSONException from a missing key or
            	// bad JSON, and reports it as code -1. IOException from openUrl above is outside
            	// it and reaches the outer catches.
            	try{
            		JSONObject jsonObject = new JSONObject(response);
           		// The reply must look like
           		// {"ticket":{"code":..,"msg":..,"ticket_sdata":..,"ticket_sign":..}}; a missing
           		// key throws and ends in the -1 callback.
           		JSONObject jsonObjectTicket = jsonObject.getJSONObject("ticket");
           		int _code = jsonObjectTicket.getInt("code");
           		String _message = jsonObjectTicket.getString("msg");
           		String _sdata = jsonObjectTicket.getString("ticket_sdata");
           		String sign = jsonObjectTicket.getString("ticket_sign");
           		Log.i("talsaren",_code+"..."+_message+"..."+_sdata+"...11111111111");
           		// 130 不做验签操作，直接返回
           		if(_code==130){
           			// ticket_sdata is passed on unparsed, and the ticket response logs below are
           			// skipped.
           			listener.onComplete(_code, _message, _sdata);
           		}else{
           		// The signed text is cut from the raw response rather than taken from the parsed
           		// _sdata.
           		String sDataToSign = TalsaRenTicket.extractTicketSdata(response);
           		// Example: with code 200 and msg "ok", the hashed text is TalsaRenTicket.cert +
           		// sdata + "200ok".
           		String mySign = TalsaRenUtil.md5(TalsaRenTicket.cert+sDataToSign+_code+_message);
       				TalsaRenLogUtil.i(TAG, "服务器 md5Source："+sDataToSign+_code+_message);
           			TalsaRenLogUtil.i(TAG, "服务器sign："+sign);
           			TalsaRenLogUtil.i(TAG, "客户端sign："+mySign);
           			// 验签
           			if(sign.equals(mySign)){
           				// The comparison is exact and case-sensitive, so the hex case from md5
           				// must match the server's sign.
           				TalsaRenLogUtil.i(TAG, "验证签名成功");
           				
           				JSONObject json_sdata=new JSONObject(_sdata);
           				// getString coerces non-string values, so an empty JSON array arrives here
           				// as the text "[]".
           				String data=json_sdata.getString("data");
           				TalsaRenLogUtil.i(TAG, "解析之后得到的data:"+data);
           				// An empty array is reported as empty data.
           				if(data.equals("[]")){
           					listener.onComplete(_code, _message, "");
           					Log.i("talsaren","1111");
           				}else{
           					Log.i("talsaren","2222");
           					// Any other data must be JSON object text; a non-empty array throws
           					// and ends in the -1 callback.
           					JSONObject json_s=new JSONObject(data);
           					TalsaRenLogUtil.i(TAG, "json_s:"+json_s);
           					Log.i("talsaren",_code+"..."+_message+"..."+_sdata+"...222222222222");
           					listener.onComplete(_code, _message, json_s.toString());	
           				}
           				
           			}else{
           				Log.i("talsaren","3333");
           				// A sign mismatch is reported as code -1 with an empty data string.
           				_code =-1 ;
        				_message = "验证签名失败";
        				TalsaRenLogUtil.i(TAG, "验证签名失败");
        				listener.onComplete(_code, _message, "");
           			}
           			// These logs run after the callback in both signature branches.
           			TalsaRenLogUtil.i(TAG, "ticket response："+_code);
           			TalsaRenLogUtil.i(TAG, "ticket response："+_message);
           			TalsaRenLogUtil.i(TAG, "ticket response："+_sdata);
           		}	           		
            	}catch(Exception e){
            		// getMessage may be null, so the listener can receive a null message.
            		listener.onComplete(-1, e.getMessage(), "");
            	}   	
                }
                }
                catch (FileNotFoundException e)
                {
                	TalsaRenLogUtil.i(TAG, "onFileNotFoundException:"+e.getMessage());
                	 listener.onFileNotFoundException(e);
                }
                catch (MalformedURLException e)
                {
                	TalsaRenLogUtil.i(TAG, "MalformedURLException:"+e.getMessage());
                    listener.onMalformedURLException(e);
                }
                catch (IOException e)
                {
                	TalsaRenLogUtil.i(TAG, "IOException:"+e.getMessage());
                    listener.onIOException(e);
                }
            }
        }.start();
    }
}

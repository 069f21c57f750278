// Stand-in for the union SDK's result listener (com.bh.sdk.UnionSDKListener), which the game implements.
package com.bh.sdk;

public interface UnionSDKListener {

	void LTUnionSDKInitCallBack(int code, String msg);

	void LTUnionSDKLoginCallBack(int code, String msg, LTEntity userInfo);

	void LTUnionSDKPayCallBack(int code, String msg);

	void LTUnionSDKLogoutCallBack(int code, String msg);

	void LTUnionSDKExitgameCallBack(int code, String msg);
}

// Stand-in for the share SDK core's com.lt.outinterface.ShareListener: the game's share result listener.
package com.lt.outinterface;

public interface ShareListener {
	void complete(int code, String msg);

	void fail(int code, String msg);

	void cancle(int code, String msg);
}

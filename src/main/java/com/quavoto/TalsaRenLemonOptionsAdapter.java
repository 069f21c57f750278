/*
 * Backs the saved-account drop-down. list holds TalsaRenPerson entries and each row shows the
 * entry's nick name. Taps on ordinary rows become Messages for the owning handler, which does the
 * selecting and deleting. The row whose type is "other" instead dismisses the drop-down and the
 * returning-user dialog itself and opens the account login screen. Positions in the messages are
 * indexes into list, so the handler must use the same list.
 */
package com.quavoto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.dao.TalsaRenPerson;

import java.util.ArrayList;

/**
 * 下拉列表适配器：每行显示一个保存的账号及删除按钮，最后一行是“其他账号登录”。
 * 选中发 what 1（"selIndex"），删除发 what 2（"delIndex"）给 handler。
 */
class TalsaRenLemonOptionsAdapter extends BaseAdapter {
	private final Context context;
	private final Handler handler;
	/**
	 * The list is kept by reference, so the adapter sees whatever its owner adds to it or removes
	 * from it.
	 */
	private final ArrayList<TalsaRenPerson> list;

	TalsaRenLemonOptionsAdapter(Context context, Handler handler, ArrayList<TalsaRenPerson> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, since the entries carry no separate id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only once and then reused. Every call still rebinds the text, the
		// delete button's visibility and both listeners, so a recycled row never reports an old
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_option_item"), null);
		}
		TextView textView = (TextView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "item_text"));
		Button delButton = (Button) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "item_delete"));
		// Every entry needs a non-null type, because equals is called on it here.
		final boolean other = list.get(position).getType().equals("other");
		textView.setText(list.get(position).getNick_name());
		//“其他账号登录”一行没有账号可删
		delButton.setVisibility(other ? View.GONE : View.VISIBLE);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (other) {
					//其他账号登录：关闭下拉列表和对话框，进入账号登录界面
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				} else {
					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					// position is captured as final, so each listener reports the index its row
					// was last bound to.
					data.putInt("selIndex", position);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				Bundle data = new Bundle();
				data.putInt("delIndex", position);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}

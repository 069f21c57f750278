// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. In place of the Facebook app's
// share screen it shows the content in an AlertDialog with "Post" and "Cancel" (a photo without a bitmap is
// refused with an error). The answer goes back to the activity as an activity result under the request code
// the callback is registered for, so it reaches the FacebookCallback once the activity hands its results on
// to the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;

public final class ShareDialog {

	private static final int REQUEST_CODE = 0xface + 1;
	private static final String EXTRA_ERROR = "com.facebook.platform.status.ERROR_DESCRIPTION";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (data != null && data.hasExtra(EXTRA_ERROR)) {
					callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
				} else {
					callback.onSuccess(new Sharer.Result());
				}
				return true;
			}
		});
	}

	public void show(ShareContent content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Facebook");
		if (content instanceof SharePhotoContent) {
			List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
			if (photos.isEmpty() || photos.get(0).getBitmap() == null) {
				answer(Activity.RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "Cannot share a photo without a bitmap"));
				return;
			}
			ImageView image = new ImageView(activity);
			image.setImageBitmap(photos.get(0).getBitmap());
			builder.setView(image);
		} else {
			ShareLinkContent link = (ShareLinkContent) content;
			StringBuilder message = new StringBuilder();
			for (Object part : new Object[] { link.getContentTitle(), link.getContentDescription(), link.getContentUrl() }) {
				if (part != null) {
					message.append(message.length() > 0 ? "\n" : "").append(part);
				}
			}
			builder.setMessage(message);
		}
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer(which == DialogInterface.BUTTON_POSITIVE ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			}
		};
		builder.setPositiveButton("Post", onClick).setNegativeButton("Cancel", onClick)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						answer(Activity.RESULT_CANCELED, null);
					}
				}).show();
	}

	private void answer(int resultCode, Intent data) {
		activity.onActivityResult(REQUEST_CODE, resultCode, data, null);
	}
}

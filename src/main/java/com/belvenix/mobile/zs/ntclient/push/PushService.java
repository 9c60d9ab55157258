/*
 * Fetches at most one notice per run, sending the id of the last notice shown, and posts it as a
 * notification that opens voteNewActivity with the notice's url. The id is saved only after
 * posting, so a notice already shown is not shown again. An empty answer, or one without "id",
 * ends the run silently.
 */
package com.belvenix.mobile.zs.ntclient.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.activity.voteNewActivity;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.qingyun.mobile.dswz.R;

import org.json.JSONObject;

/**
 * 推送：取最新的通知，未显示过的发到通知栏，点击打开其页面
 * 
 */
public class PushService extends IntentService {

	public PushService() {
		super("PushService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// "0" before any notice has been shown.
		String last = PreferenceData.getMQString(this, "PUSH_ID", "0");
		String scontent = WAPI.get_content_from_remote_url(
				"http://api.newsapp.example/api/push.php?last=" + last, 10000);
		if (scontent == null || scontent.length() == 0)
			return;
		try {
			JSONObject jObject = new JSONObject(scontent);
			if (!jObject.has("id"))
				return;
			int id = jObject.getInt("id");
			Intent it = new Intent(this, voteNewActivity.class);
			it.putExtra("fromNotification", true);
			it.putExtra("newsInfo", jObject.getString("url"));
			// Using the notice id as the request code keeps a separate PendingIntent for each
			// notice, and FLAG_UPDATE_CURRENT refreshes the extras if the same id comes again.
			PendingIntent pi = PendingIntent.getActivity(this, id, it,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(jObject.getString("title"))
					.setContentIntent(pi).setAutoCancel(true).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.notify(id, notification);
			// Saved only after notify; a JSON error earlier in the block leaves PUSH_ID unchanged,
			// so the next run asks for the same notice again.
			PreferenceData.putMQString(this, "PUSH_ID", String.valueOf(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Checks the order in which the feedback screen validates its fields, the record it sends to the
 * stub, and what the result parser gives when there is no answer.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.qingyun.mobile.dswz.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FeedbackTest extends AppTestBase {

	@Test
	public void feedbackChecksItsFieldsAndReachesTheServer() throws Exception {
		FeedbackActivity activity = start(FeedbackActivity.class);
		assertEquals(app().getString(R.string.feedback), text(activity, R.id.tv_title_title));
		int[] fields = { R.id.edt_description, R.id.edt_username, R.id.edt_user_phone };
		int[] messages = { R.string.content_not_null, R.string.contacts_name_not_null, R.string.contacts_phone_not_null };
		String[] values = { "希望增加回放", "张三", "13700000000" };
		// Each round sends, expects the message for the first empty field, then fills that field,
		// which proves the checks run in the order description, name, phone.
		for (int i = 0; i < 3; i++) {
			click(activity, R.id.btn_send_feedback);
			waitForToast(messages[i]);
			type(activity, fields[i], values[i]);
		}
		click(activity, R.id.btn_send_feedback);
		waitForToast("感谢您的反馈，我们会尽快处理");
		// A successful send clears the description field.
		assertEquals("", text(activity, R.id.edt_description));
		JSONArray feedback = state().getJSONArray("feedback");
		JSONObject sent = feedback.getJSONObject(feedback.length() - 1);
		assertEquals("希望增加回放", sent.getString("content"));
		// The stored record carries version "1" plus the platform release and the manufacturer and
		// model from Build.
		assertEquals("1", sent.getString("version"));
		assertEquals(Build.VERSION.RELEASE, sent.getString("os"));
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, sent.getString("device"));
	}

	@Test
	public void noAnswerGivesAnEmptyMessage() {
		HashMap<String, String> map = new HashMap<String, String>();
		// With a null answer the message is "" rather than missing.
		WAPI.parse_commentupload_result(null, map);
		assertEquals("", map.get("message"));
	}
}

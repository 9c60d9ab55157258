/*
 * Tests the screen for asking a question. Before each test, MainActivity is started and the test
 * waits until a value is stored under "501". The choose helper starts the tag picker
 * (GameActivity) with the form's request, ticks grid rows and confirms. The answer helper hands
 * the picker's result back to the form as the reply to its pending request. The main test fills in
 * departments, district, a picture and text, and reads the stored question back from state(). The
 * others check the refusals for empty input and for too few or too many tags.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.qingyun.mobile.dswz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class QuestionTest extends AppTestBase {

	@Before
	public void cacheCategories() throws Exception {
		start(MainActivity.class);
		// The tests below start only once this value is stored.
		waitFor(() -> PreferenceData.getMQString(app(), "501", null) != null);
	}

	// 在 GameActivity 里依次点选，再点确定
	private static GameActivity choose(Intent intent, int... positions) {
		// A new picker instance is started for each call; the form's own pending request stays
		// queued until answer takes it.
		GameActivity game = start(GameActivity.class, intent);
		ListAdapter adapter = ((GridView) game.findViewById(R.id.leave_port)).getAdapter();
		for (int position : positions)
			adapter.getView(position, null, null).findViewById(R.id.flpo).performClick();
		// Confirming sets the picker's result code and intent, which answer and the tests read
		// from the shadow.
		click(game, R.id.llverify);
		return game;
	}

	// 把打开的界面的结果交回给 AddFileActivity
	private static void answer(Activity form, GameActivity game) {
		// This takes the form's oldest pending for-result request, so the request must still be
		// queued; callers peek at it rather than take it.
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// The result is delivered as onActivityResult for that request, with the picker's code and
		// data.
		shadowOf(form).receiveResult(request.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
	}

	@Test
	public void questionWithTagsAndPictureReachesTheServer() throws Exception {
		login();
		AddFileActivity form = start(AddFileActivity.class);
		assertEquals("我要问政", text(form, R.id.tv_title_title));
		click(form, R.id.rl_department);
		// peek leaves the request queued for answer to take later.
		Intent intent = shadowOf(form).peekNextStartedActivityForResult().intent;
		assertEquals(5, ((GridView) start(GameActivity.class, intent).findViewById(R.id.leave_port)).getAdapter().getCount());
		// Rows 0 and 1 are saved as department ids "1,2", as the asserts at the end show.
		answer(form, choose(intent, 0, 1));
		assertEquals("公安局、交通局", text(form, R.id.tv_department));
		click(form, R.id.rl_district);
		intent = shadowOf(form).peekNextStartedActivityForResult().intent;
		assertEquals("选择区域", text(start(GameActivity.class, intent), R.id.tv_title_title));
		// Row 2 of the district list is stored as district "503".
		answer(form, choose(intent, 2));
		assertEquals("江南区", text(form, R.id.tv_district));

		click(form, R.id.rl_picture);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		String path = pictureFile().getPath();
		// The pick result carries a file URI to a real test picture, so the form can decode it
		// into the preview.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new java.io.File(path))));
		assertNotNull(((ImageView) form.findViewById(R.id.iv_picture)).getDrawable());
		click(form, R.id.iv_picture);
		// The preview click passes on the same file path it was loaded from.
		assertEquals(path, nextStarted().getStringExtra("imagepath"));

		type(form, R.id.edt_content, "路灯坏了");
		click(form, R.id.btn_send);
		waitForToast("提交成功，请等待审核");
		assertEquals("", text(form, R.id.edt_content));
		// After a successful send, the form clears the text and hides the preview.
		assertEquals(View.GONE, form.findViewById(R.id.iv_picture).getVisibility());
		JSONArray questions = state().getJSONArray("questions");
		JSONObject question = questions.getJSONObject(questions.length() - 1);
		assertEquals("路灯坏了", question.getString("content"));
		assertEquals("1,2", question.getString("department"));
		// The district is stored by id, not by the name shown on the form.
		assertEquals("503", question.getString("district"));
		assertEquals("1", question.getString("uid"));
		// The picture is checked by size: the stored value must equal the length of the picked
		// file.
		assertEquals(new java.io.File(path).length(), question.getLong("picture"));
	}

	@Test
	public void emptyQuestionIsRefused() throws Exception {
		login();
		AddFileActivity form = start(MyUploadActivity.class);
		click(form, R.id.btn_send);
		assertEquals(app().getString(R.string.content_not_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tagsNeedOneChoiceAndAtMostThree() throws Exception {
		// Confirming with nothing ticked is refused with a toast.
		choose(new Intent(app(), GameActivity.class));
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
		// Positions 0 to 3 map to ids 1 to 4; the fourth tick is refused, so the result keeps only
		// [1, 2, 3].
		GameActivity game = choose(new Intent(app(), GameActivity.class), 0, 1, 2, 3);
		assertEquals("最多只能选择三项", ShadowToast.getTextOfLatestToast());
		assertEquals("[1, 2, 3]", shadowOf(game).getResultIntent().getIntegerArrayListExtra("idprt").toString());
		// 重新生成的行显示当前的选择，再点一次取消
		View row = ((GridView) game.findViewById(R.id.leave_port)).getAdapter().getView(0, null, null);
		// choose_yes1 marks a ticked row; a new row for position 0 shows it because the selection
		// is held outside the row views.
		assertEquals(View.VISIBLE, row.findViewById(R.id.choose_yes1).getVisibility());
		row.findViewById(R.id.flpo).performClick();
		click(game, R.id.llverify);
		// Unticking position 0 drops id 1, leaving [2, 3].
		assertEquals("[2, 3]", shadowOf(game).getResultIntent().getIntegerArrayListExtra("idprt").toString());
	}
}

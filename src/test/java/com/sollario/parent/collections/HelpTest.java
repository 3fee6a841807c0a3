/*
 * Covers the help and feedback screen and the settings screen. An empty opinion is refused, and a
 * filled one reaches the backend, whose stored suggestions are read back per account. The help
 * video and dealers rows start their screens, and the settings rows open the about screen and a
 * separate send-opinion screen that closes after sending.
 */
package com.sollario.parent.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sollario.parent.HelpAndFedBackActivity;
import com.sollario.parent.ProxyUsersActivity;
import com.sollario.parent.R;
import com.sollario.parent.SendOptionActivity;
import com.sollario.parent.SettingActivity;
import com.sollario.parent.UserScoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.CollectionsEndpoints;

/** About, help and feedback, send opinion, and the dealers. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AreaTest {

	@Test
	public void helpSendsAnOpinionTheStandInHoldsAndItsPhoneRowShowsTheDealers() throws Exception {
		HelpAndFedBackActivity help = host.start(HelpAndFedBackActivity.class, new Intent());
		// The progress view turning GONE marks that the help records have loaded.
		until("help records", () -> help.findViewById(R.id.progress_id).getVisibility() == View.GONE);

		help.findViewById(R.id.relative_help_opinion_icon).performClick();
		// The opinion form is a panel in the same activity, not a new screen.
		assertEquals(View.VISIBLE, help.findViewById(R.id.relative_send_opinion).getVisibility());
		assertEquals("意见反馈", text(help, R.id.text_title));
		help.findViewById(R.id.btn_release).performClick(); // empty: refused
		assertEquals("意见反馈不能为空", toast());
		((EditText) help.findViewById(R.id.edit_opinion)).setText("希望多一些英语内容");
		help.findViewById(R.id.btn_release).performClick();
		until("sent", () -> "反馈成功".equals(toast()));
		// After a successful send the help panel is shown again.
		assertEquals(View.VISIBLE, help.findViewById(R.id.linear_help_and_fed_back).getVisibility());
		assertEquals(Arrays.asList("希望多一些英语内容"), CollectionsEndpoints.suggestions(backend, PARENT));

		help.findViewById(R.id.main_help).performClick();
		// The help row starts a video intent, and only its MIME type is checked.
		assertEquals("video/*", started(help).getType());

		help.findViewById(R.id.relative_help_phone_icon).performClick();
		ProxyUsersActivity dealers = (ProxyUsersActivity) host.follow(started(help));
		AdapterView<?> provinces = (AdapterView<?>) dealers.findViewById(R.id.gv_proxy_users);
		until("dealers", () -> count(provinces) == 2);
		View guangdong = row(provinces, 0);
		assertEquals("广东省", text(guangdong, R.id.tv_proxy_user_name));
		// Each province row nests its own grid of dealers, which is filled by the time the row is
		// built.
		AdapterView<?> agents = (AdapterView<?>) guangdong.findViewById(R.id.gv_proxy_user_list);
		assertEquals(2, count(agents));
		assertEquals("深圳智宝教育科技有限公司", text(row(agents, 0), R.id.tv_proxy_user_company));
		assertEquals("0755-26000001", text(row(agents, 0), R.id.tv_proxy_user_phone));
		// Only the end is checked, as the hotline number follows a label.
		assertTrue(text(dealers, R.id.tv_phone).endsWith("0755-26000000"));
	}

	@Test
	public void settingsOpenAboutAndSendOpinionWhichSendsAndCloses() throws Exception {
		SettingActivity settings = host.start(SettingActivity.class, new Intent());
		settings.findViewById(R.id.relative_about).performClick();
		// The about row opens the screen class named here, whose title reads 关于.
		UserScoreActivity about = (UserScoreActivity) host.follow(started(settings));
		assertEquals("关于", text(about, R.id.text_title));

		settings.findViewById(R.id.relative_help_opinion_icon).performClick();
		SendOptionActivity send = (SendOptionActivity) host.follow(started(settings));
		send.findViewById(R.id.btn_release).performClick();
		assertEquals("意见反馈不能为空", toast());
		((EditText) send.findViewById(R.id.edit_opinion)).setText("界面很好用");
		send.findViewById(R.id.btn_release).performClick();
		// Unlike the help panel, this screen finishes itself after a successful send.
		until("sent and closed", () -> send.isFinishing());
		assertEquals("反馈成功", toast());
		// The backend holds only the opinion sent from this screen, since the refused empty one
		// left no trace.
		assertEquals(Arrays.asList("界面很好用"), CollectionsEndpoints.suggestions(backend, PARENT));
	}
}

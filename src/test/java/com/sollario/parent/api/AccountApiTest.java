package com.sollario.parent.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sollario.parent.model.AddressBean;
import com.sollario.parent.model.ChildGroupListBean;
import com.sollario.parent.model.ChildrenListBean;
import com.sollario.parent.model.Contact;
import com.sollario.parent.model.Login;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The start and account calls, through the app's api classes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountApiTest {

	static final String PARENT = "13800000001";
	static final String PASSWORD = "123456";

	private BackendServer server;
	private Application context;
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		context = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(context, "rest_base_url", "http://127.0.0.1:" + server.port());
		RestClient.sUserId = "";
		RestClient.childrenId = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the handler gets a reply with this what; returns its obj. */
	private Object reply(int what) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : replies) {
				if (m.what == what) {
					replies.remove(m);
					return m.obj;
				}
			}
			Thread.sleep(10);
		}
		fail("no reply with what " + what);
		return null;
	}

	private Login login(String mobile, String password) throws InterruptedException {
		LoginApi.login(context, handler, mobile, password);
		return (Login) reply(10001);
	}

	@Test
	public void loginWithTheRightPasswordGivesTheParent() throws Exception {
		Login login = login(PARENT, PASSWORD);
		assertEquals(0, login.code);
		assertEquals(PARENT, login.data.mobile);
		assertEquals(4, login.data.user_role);
		assertNotEquals(0, login.data.childrenId);
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		Login login = login(PARENT, "wrong");
		assertNotEquals(0, login.code);
		assertNull(login.data);
		assertNotNull(login.message);
	}

	@Test
	public void registrationCascadeThenLoginAsTheNewParent() throws Exception {
		String mobile = "13911112222";
		UpdatePassWord.obtainAuthCodeForActivation(context, handler, mobile);
		assertEquals(0, ((ResponeBase) reply(50001)).code);
		UpdatePassWord.obtainAuthCodeCheck(context, handler, mobile, server.authCode(mobile) + "9");
		assertNotEquals(0, ((ResponeBase) reply(50002)).code);
		UpdatePassWord.obtainAuthCodeCheck(context, handler, mobile, server.authCode(mobile));
		assertEquals(0, ((ResponeBase) reply(50002)).code);

		RegisterApi.getProvinces(context, handler);
		AddressBean.Data.Bean province = first(reply(60001));
		RegisterApi.getCitys(context, handler, province.value);
		AddressBean.Data.Bean city = first(reply(60002));
		RegisterApi.getCountys(context, handler, city.value);
		AddressBean.Data.Bean district = first(reply(60003));
		RegisterApi.getSchools(context, handler, district.value);
		AddressBean.Data.Bean school = first(reply(60004));
		RegisterApi.getGrade(context, handler, school.id);
		AddressBean.Data.Bean grade = first(reply(60007));
		RegisterApi.getClasses(context, handler, school.id, grade.sep_id);
		AddressBean.Data.Bean clz = first(reply(60005));

		RegisterApi.register(context, handler, school.id, clz.id, mobile, "secret1", "小明", "M");
		assertEquals(305, ((ResponeBase) reply(60006)).code);

		Login login = login(mobile, "secret1");
		assertEquals(mobile, login.data.mobile);
		assertEquals(4, login.data.user_role);
	}

	private static AddressBean.Data.Bean first(Object reply) {
		List<AddressBean.Data.Bean> records = ((AddressBean) reply).data.records;
		assertFalse(records.isEmpty());
		return records.get(0);
	}

	@Test
	public void childrenGroupsAndContactsOfASeededParent() throws Exception {
		Login login = login(PARENT, PASSWORD);
		RestClient.sUserId = login.data.mobile;
		RestClient.childrenId = login.data.childrenId;

		ParentsProfileApi.getChildrenList(context, handler);
		ChildrenListBean children = (ChildrenListBean) reply(30007);
		assertTrue(children.data.childrenList.size() >= 1);
		assertEquals(login.data.childrenId, children.data.childrenList.get(0).id);

		ChildQuestionDynamicApi.getChildGroup(context, handler, PARENT);
		ChildGroupListBean groups = (ChildGroupListBean) reply(7);
		assertFalse(groups.data.records.isEmpty());

		ContactApi.getContacts(context, handler, PARENT, "-1");
		Contact contact = (Contact) reply(1);
		assertEquals(0, contact.code);
		assertFalse(contact.data.teachers.isEmpty());
	}
}

package com.android.education.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sollario.parent.api.UploadFileApi;
import com.sollario.parent.model.FileBean;
import com.sollario.parent.model.UploadFile;
import com.sollario.parent.model.UploadFileInfo;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import backend.BackendServer;

/** The native upload stand-in (stubs/native) through UploadFileApi, as the compose screens use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadFileTest {

	private BackendServer server;
	private Application context;
	private final List<String> progress = new ArrayList<String>();
	private final List<String> results = new ArrayList<String>();
	private boolean offMainThread;
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		context = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(context, "rest_base_url", "http://127.0.0.1:" + server.port());
		RestClient.sUserId = "13800000001";
		Constants.setHttpHeader(context);
		// as StudentQuestionDialog and PublishClzDynamicActivity do in onCreate
		UploadFileJNI.setOnUploadCallback(new UploadFileJNI.OnUploadCallback() {
			@Override
			public void onProcess(String processMsg) {
				offMainThread |= Looper.myLooper() != Looper.getMainLooper();
				progress.add(processMsg);
			}

			@Override
			public void onResult(String resultMsg) {
				offMainThread |= Looper.myLooper() != Looper.getMainLooper();
				results.add(resultMsg);
			}
		});
	}

	@After
	public void tearDown() {
		UploadFileJNI.uploadRelease();
		UploadFileJNI.setOnUploadCallback(null);
		server.stop();
	}

	@Test
	public void uploadStoresTheFileAndTheBackendServesIt() throws Exception {
		byte[] bytes = new byte[100000];
		new Random(7).nextBytes(bytes);
		File local = File.createTempFile("voice", ".amr");
		local.deleteOnExit();
		Files.write(local.toPath(), bytes);

		UploadFileApi.uploadFile(local.getAbsolutePath(), 5);

		assertFalse(offMainThread);
		assertEquals("0", progress.get(0));
		assertEquals("100", progress.get(progress.size() - 1));
		for (String p : progress) Integer.parseInt(p);
		assertEquals(1, results.size());
		String result = results.get(0);
		assertTrue(result.contains("file_id"));

		UploadFile upload = JsonParser.fromJsonObject(result, UploadFile.class);
		assertEquals(0, upload.code);
		assertNotNull(upload.data.fileId);
		File stored = new File(upload.data.savePath);
		assertEquals(new File(System.getProperty("upload.dir"), upload.data.fileId).getCanonicalFile(), stored.getCanonicalFile());
		assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
		FileBean fileBean = JsonParser.fromJsonObject(result, FileBean.class);
		assertEquals(upload.data.fileId, fileBean.data.file_id);
		assertEquals("13800000001", fileBean.data.user_id);

		UploadFileApi.uploadFileInfo(context, handler, upload.data.fileId);
		UploadFileInfo info = (UploadFileInfo) reply(2);
		assertEquals(0, info.code);
		assertEquals(upload.data.uploadUrl, info.message);
		assertArrayEquals(bytes, get(info.message));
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

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}

/*
 * Signs a parent in. It checks the typed account and password and sends them to the login REST
 * API. When the user's role is 4, it passes the returned mobile number and the password to the
 * bound XMPP service. Every asynchronous result comes back to one Handler, keyed by msg.what. A
 * successful connection, reported through connectionStatusChanged, saves the profile and then
 * starts a chain: group list (7), then children list (30007), then contacts (1), then
 * FragmentTabActivity opens and this screen finishes. The service is started and bound in onCreate
 * and unbound in onDestroy.
 */
package com.sollario.parent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.api.LoginApi;
import com.sollario.parent.api.ParentsProfileApi;
import com.sollario.parent.im.manager.UserManager;
import com.sollario.parent.model.ChildGroupList;
import com.sollario.parent.model.ChildGroupListBean;
import com.sollario.parent.model.ChildrenListBean;
import com.sollario.parent.model.Contact;
import com.sollario.parent.model.ContactDetial;
import com.sollario.parent.model.Login;
import com.sollario.parent.model.LoginConfig;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.service.IConnectionStatusCallback;
import com.sollario.parent.service.XXService;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

/**
 * Acts as click listener for the login, forgot-password and register views, and as the
 * connection-status callback that the service calls once the XMPP login has an outcome.
 */
public class LoginActivity extends Activity implements View.OnClickListener, IConnectionStatusCallback {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private CheckBox rememberPwd;
    private Button login;
    private TextView forgetPwd;
    private TextView register;
    private EditText account;
    private EditText password;
    private LoginConfig loginConfig;
    private String loginAccount;
    private String loginPassword;
    private boolean isCheck;
    /**
     * Mobile number returned by the server; it is the XMPP user name and the self_jid of every
     * contact row written by addDataToDB.
     */
    private String realAccount;
    private XXService mXxService;
    private String gender;
    private String name;
    private String userID;
    private String loginMobile;
    private ContentResolver mContentResolver;
    /**
     * Watchdog that is started in the login-result case only when an instance is present, and
     * stopped on timeout, on a connection result or in onDestroy.
     */
    private ConnectionOutTimeProcess mLoginOutTimeProcess = null;
    public static final String LOGIN_ACTION = "com.sollario.action.LOGIN";
    private ProgressDialog pd;
    private String boxName;
    private String treeNo;

    /**
     * Created on the main thread, so every API callback posted here runs on the UI thread and may
     * touch views and the dialog directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // login result
                case 10001: {
                    Login login = (Login) msg.obj;
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (login == null) {
                        Toast.makeText(LoginActivity.this, "登录失败...", Toast.LENGTH_SHORT).show();
                    } else {
                        // Rejected when there is no data, or when mobile is null and code is not
                        // 100; for example code 100 with a null mobile still goes on to the role
                        // check.
                        if (login.data == null || (login.data.mobile == null && login.code != 100)) {
                            Toast.makeText(LoginActivity.this, login.message, Toast.LENGTH_SHORT).show();
                        } else if (login.data.user_role == 4) {
                            Log.d(LoginActivity.TAG, "loginNumber--" + login.data.login);
                            loginMobile = login.data.mobile;
                            if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running) {
                                mLoginOutTimeProcess.start();
                            }
                            // Kept in static RestClient fields; childrenId is read back in the
                            // children-list case to pick the active database.
                            RestClient.sUserId = loginMobile;
                            RestClient.childrenId = login.data.childrenId;
                            realAccount = loginMobile;

                            // These values are only held in fields here and are written to
                            // preferences later, in save2Preferences, after the XMPP connection
                            // succeeds.
                            name = login.data.name;
                            gender = login.data.sex;
                            boxName = login.data.box_name;
                            treeNo = login.data.tree_no;
                            userID = String.valueOf(login.data.id);

                            // If the service binding has not completed yet, no XMPP login is
                            // attempted, so connectionStatusChanged never fires and the rest of
                            // the chain does not start.
                            if (mXxService != null) {
                                mXxService.Login(realAccount, loginPassword);
                            }
                            // "children" is the fallback that the children-list case reads when
                            // RestClient.childrenId is 0.
                            PreferenceUtils.setPrefLong(LoginActivity.this, "children", login.data.childrenId);
                            PreferenceUtils.setPrefLong(LoginActivity.this, "default_children", login.data.childrenId);

                        } else {
                            Toast.makeText(LoginActivity.this, "此账号不是家长账号", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                    break;

                // LOGIN_OUT_TIME is 0, so any message with what 0 stops the watchdog and closes
                // the progress dialog.
                case LOGIN_OUT_TIME:
                    if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
                        mLoginOutTimeProcess.stop();
                    }
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    break;

                // contacts loaded
                case 1:
                    Contact contacts = (Contact) msg.obj;
                    if (contacts != null && contacts.data != null) {
                        List<ContactDetial> students = contacts.data.students;
                        List<ContactDetial> teachers = contacts.data.teachers;
                        List<ContactDetial> parents = contacts.data.parents;
                        // For each student, a visible children-provider row whose child_id equals
                        // the contact's id forces valid to "Y"; otherwise the server's valid flag
                        // is stored.
                        if (students != null && students.size() > 0) {
                            for (ContactDetial contactDetial : students) {
                                Log.d(LoginActivity.TAG, "students loop insert size:" + students.size());
                                Cursor c = mContentResolver.query(ChildrenProvider.CONTENT_URI, null, "child_id = ? and is_display = 'Y'", new String[]{
                                        "" + (contactDetial.id)}, null);
                                if (c.moveToNext()) {
                                    addDataToDB(contactDetial.child_id, contactDetial.id, contactDetial.jid, contactDetial.loginName, contactDetial.name,
                                            contactDetial.userRoll, contactDetial.gender, String.valueOf(contactDetial.lastDate), "Y");
                                } else {
                                    addDataToDB(contactDetial.child_id, contactDetial.id, contactDetial.jid, contactDetial.loginName, contactDetial.name,
                                            contactDetial.userRoll, contactDetial.gender, String.valueOf(contactDetial.lastDate), contactDetial.valid);

                                }
                                c.close();
                            }
                        }
                        // Teachers and parents are stored with the server's valid flag as is.
                        if (teachers != null && teachers.size() > 0) {
                            for (ContactDetial contactDetial : teachers) {
                                addDataToDB(contactDetial.child_id, contactDetial.id, contactDetial.jid, contactDetial.loginName, contactDetial.name,
                                        contactDetial.userRoll, contactDetial.gender, String.valueOf(contactDetial.lastDate), contactDetial.valid);
                            }
                        }
                        if (parents != null && parents.size() > 0) {
                            for (ContactDetial contactDetial : parents) {
                                addDataToDB(contactDetial.child_id, contactDetial.id, contactDetial.jid, contactDetial.loginName, contactDetial.name,
                                        contactDetial.userRoll, contactDetial.gender, String.valueOf(contactDetial.lastDate), contactDetial.valid);
                            }
                        }
                    }
                    // Runs whether or not contacts arrived, so a failed contacts request still
                    // opens the main tabs and closes the login screen.
                    startActivity(new Intent(LoginActivity.this, FragmentTabActivity.class));
                    finish();
                    break;

                // group list loaded
                case 7: {
                    // Each group name gets the conference-domain suffix to form a room address;
                    // contains() keeps the list free of duplicates. Each name's child_id is saved
                    // under a preference key equal to the name, so a repeated name keeps the last
                    // child_id.
                    ChildGroupListBean gbl = (ChildGroupListBean) msg.obj;
                    if (gbl != null && gbl.data.records != null) {
                        List<String> groupName = new ArrayList<String>();
                        for (ChildGroupList cgl : gbl.data.records) {
                            if (!groupName.contains(cgl.name + "@conference.chat.example")) {
                                groupName.add(cgl.name + "@conference.chat.example");
                            }
                            PreferenceUtils.setPrefLong(LoginActivity.this, cgl.name, cgl.child_id);
                        }
                        SollarioApplication sollarioApplication = ((SollarioApplication) getApplication());
                        sollarioApplication.setGroupList(groupName);
                        // Stores the room list on the application, then broadcasts that multi-user
                        // chat can be set up.
                        sendBroadcast(new Intent("com.sollario.parent.action.intent.MULTI_USER_CHAT_INIT"));
                    }
                    // The next step of the chain is requested even when the group list was
                    // missing.
                    ParentsProfileApi.getChildrenList(LoginActivity.this, handler);
                }
                break;

                // children list loaded
                case 30007: {
                    ChildrenListBean cl = (ChildrenListBean) msg.obj;

                    // Every child row is first marked hidden, then each returned child is re-shown
                    // or inserted, so children the server no longer lists stay hidden. Example:
                    // stored 3 and 5, server returns 5 and 7, giving 3 = N, 5 = Y and 7 inserted
                    // as Y.
                    if (cl != null && cl.data != null && cl.data.childrenList != null) {
                        ContentValues v = new ContentValues();
                        v.put("is_display", "N");
                        mContentResolver.update(ChildrenProvider.CONTENT_URI, v, null, null);
                        for (int i = 0; i < cl.data.childrenList.size(); i++) {
                            ChildrenListBean.ChildrenInfo ci = cl.data.childrenList.get(i);
                            Cursor c = mContentResolver.query(ChildrenProvider.CONTENT_URI, null, "child_id = ?", new String[]{"" + (ci.id)}, null);
                            if (!c.moveToNext()) {
                                addChildToDB(ci);
                            } else {
                                ContentValues value = new ContentValues();
                                value.put("is_display", "Y");
                                mContentResolver.update(ChildrenProvider.CONTENT_URI, value, "child_id = ?", new String[]{"" + (ci.id)});
                            }
                            c.close();
                            // Each child gets its own database under
                            // databases/<account>/<childId>/<childId>.db, keyed by the account
                            // saved just before in save2Preferences.
                            File dest = new File("/data/data/" + getPackageName() + "/databases/" + PreferenceUtils.getPrefString(LoginActivity.this, "account", "") + '/' + ci.id);
                            if (!dest.exists()) {
                                dest.mkdirs();
                            }
                            DBHelper dbHelper = new DBHelper(LoginActivity.this, dest.getAbsolutePath(), ci.id + ".db");
                            File destFile = new File("/data/data/" + getPackageName() + "/databases/" + PreferenceUtils.getPrefString(LoginActivity.this, "account", "") + '/'
                                    + ci.id + '/' + ci.id + ".db");
                            // createDB runs only when the file is absent, so an existing child
                            // database is reused.
                            if (!destFile.exists())
                                dbHelper.createDB();
                            ((SollarioApplication) getApplication()).DBMap.put(String.valueOf(ci.id), dbHelper);
                        }
                        // A childrenId of 0 turns into the string "0" and falls back to the saved
                        // "children" preference; the helper for that id becomes the one
                        // addDataToDB writes through.
                        String id = RestClient.childrenId + "";
                        if ("".equals(id) || id.length() <= 0 || "0".equals(id))
                            id = String.valueOf(PreferenceUtils.getPrefLong(LoginActivity.this, "children", 0));
                        ((SollarioApplication) getApplication()).operationDBHelper = ((SollarioApplication) getApplication()).DBMap.get(id);
                    }
                    // Contacts are requested only after the per-child helpers are registered,
                    // because the contacts case writes through operationDBHelper.
                    ContactApi.getContacts(LoginActivity.this, handler, loginAccount, "-1");
                }
                break;
            }
        }
    };

    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once bound, this activity registers itself so that login outcomes come back through
            // connectionStatusChanged.
            mXxService = ((XXService.XXBinder) service).getService();
            mXxService.registerConnectionStatusCallback(LoginActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };

    /**
     * Unbinding a connection that was never bound throws IllegalArgumentException, which is caught
     * and only logged.
     */
    private void unbindXMPPService() {
        try {
            unbindService(mServiceConnection);
            Log.i(LoginActivity.class.getName(), "[SERVICE] Unbind");
        } catch (IllegalArgumentException e) {
            Log.e(LoginActivity.class.getName(), "Service wasn't bound!");
        }
    }

    private void bindXMPPService() {
        Log.i(LoginActivity.class.getName(), "[SERVICE] Unbind");
        Intent mServiceIntent = new Intent(this, XXService.class);
        mServiceIntent.setAction(LOGIN_ACTION);
        // The two flags are distinct bits, so adding them equals OR-ing them; BIND_AUTO_CREATE
        // creates the service if it is not running.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }

    /**
     * Polls every 10 ms. Once 20000 ms have passed since start, it posts LOGIN_OUT_TIME on every
     * pass until running is cleared; the handler's timeout case clears it through stop().
     */
    class ConnectionOutTimeProcess implements Runnable {
        public boolean running = false;

        private long startTime = 0;
        private Thread thread = null;

        @Override
        public void run() {
            while (running) {
                if (System.currentTimeMillis() - startTime > 20000) {
                    handler.sendEmptyMessage(LOGIN_OUT_TIME);
                }
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                }
            }
        }

        public void start() {
            thread = new Thread(this);
            running = true;
            startTime = System.currentTimeMillis();
            thread.start();
        }

        /**
         * Does not interrupt the thread; the loop ends at its next check of running.
         */
        public void stop() {
            running = false;
            thread = null;
            startTime = 0;
        }
    }

    private static final int LOGIN_OUT_TIME = 0;

    /**
     * A newly reported child is inserted visible, with zero messages and empty remarks.
     */
    private void addChildToDB(ChildrenListBean.ChildrenInfo ci) {
        ContentValues value = new ContentValues();
        value.put("child_id", ci.id);
        value.put("name", ci.name);
        value.put("login_name", ci.login_name);
        value.put("icon_url", ci.avatar_url);
        value.put("msg_number", 0);
        value.put("is_display", "Y");
        value.put("remarks", "");
        mContentResolver.insert(ChildrenProvider.CONTENT_URI, value);
    }

    /**
     * Updates or inserts a contact, keyed on (self_jid, id), in the contact table of the currently
     * selected child database; if the query returns a null cursor, nothing is written.
     */
    private void addDataToDB(long child_id, long id, String jid, String name, String nickName, int userRoll, String gender, String date, String isValid) {
        ContentValues value = new ContentValues();
        value.put("id", id);
        value.put("jid", jid);
        value.put("self_jid", realAccount);
        value.put("name", name);
        value.put("nick_name", nickName);
        value.put("user_role", userRoll);
        value.put("gender", gender);
        value.put("date", date);
        value.put("valid", isValid);
        value.put("child_id", child_id + "");

        String selection = "self_jid = ? AND id = ?";
        String[] selectionArgs = new String[]{realAccount, String.valueOf(id)};

        Cursor c = ((SollarioApplication) getApplication()).operationDBHelper.contactUtil.query(new String[]{"id", "self_jid"},
                selection, selectionArgs, null);

        if (c != null) {
            c.moveToFirst();
            int count = c.getCount();
            c.close();
            // A row for the same account and contact id is updated in place, so reloading contacts
            // never duplicates it.
            if (count > 0) {
                ((SollarioApplication) getApplication()).operationDBHelper.contactUtil.update(value, selection, selectionArgs);
            } else {
                ((SollarioApplication) getApplication()).operationDBHelper.contactUtil.insert(value);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before binding so that the service keeps running after this activity unbinds in
        // onDestroy.
        startService(new Intent(LoginActivity.this, com.sollario.parent.service.XXService.class));
        bindXMPPService();
        setContentView(R.layout.activity_login_view);
        mContentResolver = getContentResolver();

        account = ((EditText) findViewById(R.id.account));
        password = (EditText) findViewById(R.id.password);
        rememberPwd = (CheckBox) findViewById(R.id.remember_pwd);
        forgetPwd = (TextView) findViewById(R.id.forget_pwd);
        register = (TextView) findViewById(R.id.register);
        login = (Button) findViewById(R.id.login);

        login.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        register.setOnClickListener(this);

        // Two entry modes: credentials passed in the intent log in at once; otherwise saved
        // preferences refill the form.
        Intent data = getIntent();
        loginAccount = data.getStringExtra("user_phone");
        loginPassword = data.getStringExtra("password");
        if (!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(loginPassword)) {
            Log.e(TAG, "auto login.............");
            account.setText(data.getStringExtra("user_phone"));
            password.setText(data.getStringExtra("password"));
            avatarPath = data.getStringExtra("avatar_path");
            // performClick goes through onClick, so the network check and field validation still
            // apply to auto-login.
            login.performClick();
        } else {
            loginAccount = PreferenceUtils.getPrefString(LoginActivity.this, "account", "");
            realAccount = PreferenceUtils.getPrefString(LoginActivity.this, "real_account", "");
            loginPassword = PreferenceUtils.getPrefString(this, "password", "");
            isCheck = PreferenceUtils.getPrefBoolean(LoginActivity.this, "ischeck", false);
            if (!TextUtils.isEmpty(loginAccount)) {
                account.setText(loginAccount);
            }
            // The saved password is shown only when "remember password" was checked and an account
            // is saved.
            if (isCheck && !TextUtils.isEmpty(loginAccount)) {
                password.setText(loginPassword);
            }
            if (isCheck) {
                rememberPwd.setChecked(true);
            } else {
                rememberPwd.setChecked(false);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindXMPPService();
        if (mLoginOutTimeProcess != null) {
            mLoginOutTimeProcess.stop();
            mLoginOutTimeProcess = null;
        }
    }

    @Override
    public void onClick(View v) {

        // A network state of 0 is treated as no connection; all three buttons are blocked and a
        // toast is shown.
        if (NetUtil.getNetworkState(this) != 0) {

            if (v == login) {
                onLoginClick();
            } else if (v == forgetPwd) {
                Intent mIntent = new Intent("com.sollario.parent.action.intent.FORGETPASSWORD");
                if (mIntent != null) {
                    mIntent.putExtra("userNumber", account.getText().toString().trim());
                    startActivity(mIntent);
                }
            } else if (v == register) {
                Intent iRegister = new Intent();
                iRegister.setClass(this, RegisterActivity.class);
                if (iRegister != null) {
                    startActivity(iRegister);
                }
            }

        } else {
            Toast.makeText(LoginActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads and trims both fields and strips any server part, then validates. It then shows a
     * cancelable spinner and sends the login request, whose reply arrives as case 10001.
     */
    public void onLoginClick() {
        loginAccount = account.getText().toString().trim();
        loginPassword = password.getText().toString().trim();

        loginAccount = splitAndSaveServer(loginAccount);

        if (TextUtils.isEmpty(loginAccount)) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.put_login_name), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(loginPassword)) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.put_password), Toast.LENGTH_SHORT).show();
        } else {
            pd = new ProgressDialog(this);
            pd.setCancelable(true);
            pd.setMessage("正在登录，请稍后......");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
            LoginApi.login(this, handler, loginAccount, loginPassword);
        }
    }

    /**
     * Examples: "abc" is returned unchanged; "abc@" returns "abc" and saves nothing; "abc@host"
     * returns "abc" and saves "host" as the server. For the chat domain literal, the whole
     * "abc@domain" is kept as the user name. The -1 limit keeps trailing empty parts, so res[1]
     * exists even for "abc@"; parts after a second "@" are ignored.
     */
    private String splitAndSaveServer(String account) {

        if (account.contains("@")) {
            String[] res = account.split("@", -1);
            String userName = res[0];
            String server = res[1];
            if (server.length() == 0) {
                return userName;
            }
            if ("chat.example".equals(server)) {
                userName = account;
            }

            PreferenceUtils.setPrefString(LoginActivity.this, "server", server);

            return userName;
        }


        return account;
    }

    /**
     * Every outcome closes the dialog and ends the watchdog; only state 0 goes on, and any other
     * state leaves the user on this screen to retry.
     */
    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
            mLoginOutTimeProcess.stop();
            mLoginOutTimeProcess = null;
        }
        // 0: connected
        if (connectedState == 0) {
            // Must run first: the group request below and the children-list case both read the
            // "account" preference written here.
            save2Preferences();
            if (avatarPath != null && !"".equals(avatarPath)) {
                // The avatar is read and uploaded on a separate thread; any failure is only logged
                // and does not stop the login chain. avatarPath is set only from intent extras.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VCard vCard = new VCard();
                        try {
                            byte[] bytes = UserManager.getFileBytes(new File(avatarPath));
                            vCard.setAvatar(bytes);
                            UserManager.saveUserVCard(vCard);
                        } catch (Exception e) {
                            Log.e(TAG, "upload avatar error:", e);
                        }
                    }
                }).start();
            }

            if (mXxService != null) {
                // Unregistering stops later status changes from reaching this activity once it has
                // moved on.
                mXxService.unRegisterConnectionStatusCallback();
            }


            ChildQuestionDynamicApi.getChildGroup(this, handler, PreferenceUtils.getPrefString(LoginActivity.this, "account", ""));

        }
    }

    /**
     * Stores the password under both "login_password" and "password". "temppassword" and "ischeck"
     * follow the checkbox, and "isFirst" is cleared.
     */
    private void save2Preferences() {
        PreferenceUtils.setPrefString(LoginActivity.this, "name", name);
        PreferenceUtils.setPrefString(LoginActivity.this, "gender", gender);
        PreferenceUtils.setPrefString(LoginActivity.this, "userID", userID);
        PreferenceUtils.setPrefString(LoginActivity.this, "account", loginAccount);
        PreferenceUtils.setPrefString(LoginActivity.this, "real_account", realAccount);
        PreferenceUtils.setPrefString(LoginActivity.this, "login_password", loginPassword);
        PreferenceUtils.setPrefString(this, "password", loginPassword);
        PreferenceUtils.setPrefString(this, "box_name", boxName);
        PreferenceUtils.setPrefString(this, "tree_no", treeNo);
        PreferenceUtils.setPrefBoolean(LoginActivity.this, "isFirst", false);
        if (rememberPwd.isChecked()) {
            PreferenceUtils.setPrefString(this, "temppassword", loginPassword);
            PreferenceUtils.setPrefBoolean(LoginActivity.this, "ischeck", true);
        } else {
            PreferenceUtils.setPrefString(this, "temppassword", "");
            PreferenceUtils.setPrefBoolean(LoginActivity.this, "ischeck", false);
        }
    }

    private String avatarPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1 and RESULT_OK fills in the returned credentials and logs
        // in, just like the intent-driven auto-login path.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            account.setText(data.getStringExtra("user_phone"));
            password.setText(data.getStringExtra("password"));
            avatarPath = data.getStringExtra("avatar_path");
            login.performClick();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press resets "isupdate" to 0 before normal key handling.
        PreferenceUtils.setPrefInt(LoginActivity.this, "isupdate", 0);
        return super.onKeyDown(keyCode, event);
    }
}

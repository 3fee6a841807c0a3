/*
 * Lists the user's group chats in an expandable list and opens a chat room when a group row is
 * tapped. The group_type extra picks class groups or discussion groups. Loading is a two-step
 * chain through mHandler: onResume requests the service, case 1 stores its subdomain and requests
 * the group list, and case 2 sorts the records by the clz- prefix into the lists the adapter
 * shows. Typing in the search box posts message 10, which filters the loaded groups. The click
 * listener indexes whichever list is on screen, so these lists must stay in step with the adapter.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.adapter.ContactGroupListAdapter;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.model.ContactGroupBean;
import com.sollario.parent.model.GetServiceBean;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 通讯录里的群组列表界面
 */
public class ContactGroupActivtiy extends Activity implements View.OnClickListener {

    private static final String TAG = ContactGroupActivtiy.class.getSimpleName();

    private SollarioApplication sollarioApplication;
    private XMPPConnection connection;
    private Context context;
    // 显示当前用户的jid
    private String jid;

    public String memberJid;
    public String roomId;

    private TextView title;
    private Button btnBack;
    private Button btnFinish;
    /**
     * Set only by a successful service response in case 1 and passed on to the add screen; it
     * stays null until then.
     */
    private String subdomain;

    // 搜索
    private EditText searchGroup;
    private String searchGroupName;
    private ContactGroupListAdapter mGroupListAdapter;

    // 显示群组列表
    private ExpandableListView mGroupListView;

    List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();

	private ProgressBar pro;
    private TextView noData;
    // 记录查询的群组id
    private List<ContactGroupBean.ContactGroupData.ContactGroupRecord> groupRecords = new ArrayList<ContactGroupBean.ContactGroupData.ContactGroupRecord>();
    // 搜索后记录的群组id
    private List<ContactGroupBean.ContactGroupData.ContactGroupRecord> searchGroupRecords = new ArrayList<ContactGroupBean.ContactGroupData.ContactGroupRecord>();
    // 记录查询的班级群id(规则："clz-班级id")
    private List<String> classGroupRecords = new ArrayList<String>();
    // 记录查询的群组列表(规则："群组名@会议服务器")
    private List<String> groupList = new ArrayList<String>();
    // 记录当前群组是班级群/讨论组 (1:班级群;2:讨论组)
    private int mGroupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);

        context = getApplicationContext();
        sollarioApplication = (SollarioApplication) getApplication();
        // 获取当前要显示的群组类型(班级群/讨论组)
        mGroupType = getIntent().getIntExtra("group_type", 0);
        initView();
    }

    private void initView() {
        // 获取当前用户的jid
        jid = PreferenceUtils.getPrefString(getApplicationContext(), "real_account", "");
        title = (TextView) findViewById(R.id.text_title);
        pro = (ProgressBar) findViewById(R.id.progress_id);
        btnFinish = (Button) findViewById(R.id.btn_release);
        // The title bar's right button becomes an add icon: its background is removed and the icon
        // is drawn on its right side, and the zero ids leave the other sides empty.
        btnFinish.setVisibility(View.VISIBLE);
        btnFinish.setBackgroundResource(0);
        btnFinish.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.top_addicon_group, 0);
        btnFinish.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_come_back);
        btnBack.setOnClickListener(this);
        searchGroup = (EditText) findViewById(R.id.contact_group_search_et);
        // Type 1 hides both search and add; any other value, including the default 0 when no extra
        // is passed, gets the discussion-group setup.
        if (mGroupType == 1) {
            title.setText("班级群");
            // 搜索框隐藏
            searchGroup.setVisibility(View.GONE);
            btnFinish.setVisibility(View.GONE);
        } else {
            title.setText("讨论组");
            searchGroup.setVisibility(View.VISIBLE);
        }
        searchGroup.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is not done here but posted as message 10, so it runs in the same
                // switch that fills the lists.
                mHandler.sendEmptyMessage(10);
            }
        });
        mGroupListView = (ExpandableListView) findViewById(R.id.exlist_group);
        noData = (TextView) findViewById(R.id.no_data);
        // The adapter receives the same mHandler that the API calls report to.
        mGroupListAdapter = new ContactGroupListAdapter(ContactGroupActivtiy.this, mHandler, ContactGroupActivtiy.this);
        mGroupListView.setAdapter(mGroupListAdapter);
        // A null indicator removes the default expand arrow.
        mGroupListView.setGroupIndicator(null);
        mGroupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 当前群组是班级群组时
                String roomName = null;
                if (mGroupType == 1) {
                    // With text in the search box the adapter shows searchGroupRecords, so
                    // groupPosition indexes that list; otherwise it indexes the full lists built
                    // in case 2, which share the same order.
                    if (searchGroup.getText().toString().length() != 0) {
                        roomName = searchGroupRecords.get(groupPosition).name;
                        // Records in the list were already trimmed in case 2, for example from
                        // clz-301 to 301, and this cuts after the last '-' again; a name with no
                        // '-' gives lastIndexOf -1, so the whole name is kept.
                        roomName = roomName.substring(roomName.lastIndexOf("-") + 1, roomName.length()) + "@conference.chat.example";
                    } else {
                        roomName = classGroupRecords.get(groupPosition) + "@conference.chat.example";
                    }

                } else if (mGroupType == 2) {
                    // 当前群组是讨论组时
                    if (searchGroup.getText().toString().length() != 0) {
                        roomName = searchGroupRecords.get(groupPosition).name + "@conference.chat.example";
                    } else {
                        roomName = groupRecords.get(groupPosition).name + "@conference.chat.example";
                    }

                }
                Log.d(TAG, "group chat room:"+roomName);
                // The room JID is passed as the intent's data URI and the user's own JID as an
                // extra.
                Uri userNameUri = Uri.parse(roomName);
                Intent toChatIntent = new Intent(ContactGroupActivtiy.this, ChatActivity.class);
                toChatIntent.setData(userNameUri);
                // The stored account has the chat domain appended before it is passed to
                // splitJidAndServer.
                toChatIntent.putExtra("JID", XMPPHelper.splitJidAndServer(jid + "@" + "chat.example"));
                startActivity(toChatIntent);
                // Returning true consumes the click, so a group row opens the chat and never
                // expands.
                return true;
            }
        });
        mGroupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child clicks only refresh the adapter and are consumed.
                mGroupListAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取群组列表信息
        if (searchGroup.getText().toString().length() == 0) {
            requestContactGroup();
        }
    }

    /**
     * 显示群列表
     */
    private void requestContactGroup() {
        Log.i("显示讨论组列表", "jid:=" + jid);
        // The spinner stays until case 2 hides it.
        pro.setVisibility(View.VISIBLE);
        // 获取服务
        ContactApi.getService(context, mHandler);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * every list and view update below runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
                case 1:
                    GetServiceBean serviceBean = (GetServiceBean) msg.obj;
                    // The subdomain must be non-null and non-empty before the group list is
                    // requested; otherwise a toast is shown and the chain stops here.
                    if (serviceBean != null && serviceBean.data != null && serviceBean.data.subdomain != null && !"".equals(serviceBean.data.subdomain)) {
                        subdomain = serviceBean.data.subdomain;
                        ContactApi.getGroupList(ContactGroupActivtiy.this, mHandler, jid);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.fail_to_get), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    ContactGroupBean bean = (ContactGroupBean) msg.obj;
                    if (bean != null && bean.data != null && bean.data.records != null) {
                        // The lists are cleared before they are refilled, so repeated loads from
                        // onResume do not add duplicates.
                        classGroupRecords.clear();
                        groupRecords.clear();
                        groupList.clear();
                        Log.d("group_type", mGroupType+":1-class...2-contact");
                        if (mGroupType == 1) {
                            for (ContactGroupBean.ContactGroupData.ContactGroupRecord record : bean.data.records) {
                                if (record.name.startsWith("clz-")) {
                                    classGroupRecords.add(record.name);
                                    // 规则："群组名@会议服务器"
                                    groupList.add(record.name + "@conference.chat.example");
                                    record.name = record.name.substring(record.name.lastIndexOf("-") + 1, record.name.length());
                                    groupRecords.add(record);
                                }
                            }
                        } else if (mGroupType == 2) {
                            for (ContactGroupBean.ContactGroupData.ContactGroupRecord record : bean.data.records) {
                                // Type 2 keeps every name without the clz- prefix and leaves it
                                // unchanged.
                                if (!record.name.startsWith("clz-")) {
                                    groupList.add(record.name + "@conference.chat.example");
                                    groupRecords.add(record);
                                }
                            }
                        }
                        pro.setVisibility(View.GONE);
                        mGroupListAdapter.setGroupRecords(groupRecords, mGroupType);
                        mGroupListAdapter.notifyDataSetChanged();
                        if (groupRecords.size() > 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            // An empty result hides the search box and shows the no-data text.
                            searchGroup.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A null bean, data or records list is shown the same way as an empty
                        // result.
                        Log.d(TAG, "no contactGroups");
                        pro.setVisibility(View.GONE);
                        classGroupRecords.clear();
                        groupRecords.clear();
                        mGroupListAdapter.setGroupRecords(groupRecords, mGroupType);
                        mGroupListAdapter.notifyDataSetChanged();
                        searchGroup.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                    break;
                // 按搜索框内容过滤群组
                case 10:
                    // Each edit rebuilds the matches from scratch. The test is a case-sensitive
                    // substring match, so with groups "Math club" and "Art", typing "th" keeps
                    // only "Math club"; class groups are matched on trimmed names such as 301.
                    searchGroupRecords.clear();
                    searchGroupName = searchGroup.getText().toString();
                    // When no groups are loaded, nothing is passed to the adapter and the list
                    // stays as it is.
                    if (groupRecords != null && groupRecords.size() > 0) {
                        if (searchGroupName.length() != 0) {
                            for (int i = 0; i < groupRecords.size(); i++) {
                                if (groupRecords.get(i).name.indexOf(searchGroupName) != -1) {
                                    searchGroupRecords.add(groupRecords.get(i));
                                }
                            }
                            mGroupListAdapter.setGroupRecords(searchGroupRecords, mGroupType);
                            mGroupListAdapter.notifyDataSetChanged();
                        } else {
                            mGroupListAdapter.setGroupRecords(groupRecords, mGroupType);
                            mGroupListAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two buttons found in initView.
        if (v == btnBack) {
            finish();
        } else if (v == btnFinish) {
            Intent intent = new Intent(ContactGroupActivtiy.this, ContactGroupAddActivtiy.class);
            // Only discussion groups show this button. The subdomain is null if the service
            // response has not arrived yet, and the log appends "" so that null prints as text.
            intent.putExtra("subdomain", subdomain);
            Log.i("sbudomain...activiy", subdomain + "");
            startActivity(intent);
        }
    }

}

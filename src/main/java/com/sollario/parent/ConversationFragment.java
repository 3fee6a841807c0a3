/*
 * Shows the latest chat message of each conversation for the logged-in XMPP user in a swipe list
 * with a network-error header, plus a list of the user's other children. Loads run through
 * updateMessage, which starts two AsyncTasks: one reads the chat table through the application's
 * current operationDBHelper, and the other reads displayed children from ChildrenProvider. Loads
 * are triggered by the first view creation, onResume, the chat ContentObserver and a
 * chat-table-change broadcast. SELECT and SELECT_ARGS are static and shared, and must be set in
 * onCreateView before any load runs. Tapping a conversation opens a screen chosen by the jid and
 * message prefixes. Tapping a child switches the active child, reloads, and upserts that child's
 * contacts when the contact request returns to mHandler.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.adapter.ConversationListAdapter;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.model.Contact;
import com.sollario.parent.model.ContactDetial;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.ChatProvider;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;
import com.sollario.parent.widget.swipelistview.BaseSwipeListViewListener;
import com.sollario.parent.widget.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>{
	private static final String TAG = ConversationFragment.class.getSimpleName();
	/**
	 * Newest first. Used by both the AsyncTask query and the CursorLoader.
	 */
	private static final String SORT_ORDER = "date DESC";
	/**
	 * Static, so it is shared by every instance of this fragment. It is built once in onCreateView
	 * and then read by LoadDataTask and onCreateLoader.
	 */
	static String SELECT;
	static String[] SELECT_ARGS;
	/**
	 * Projection for the chat table. The click handler reads "jid" and "message" by name from rows
	 * fetched with it.
	 */
	private static final String FROM[] = { "_id" ,
			"date", "from_me", "jid",
			"group_msg_from", "type" ,"self_jid",
			"message","delivery_status",};

	/**
	 * Kept across onCreateView calls so the views, adapters and query are built only once per
	 * fragment instance.
	 */
	private View rootView;
	private ConversationListAdapter conversationListAdapter;
	private ContentResolver mContentResolver;
	/**
	 * Registered in onResume and unregistered in onPause, so it only triggers reloads while the
	 * fragment is resumed.
	 */
	private ContentObserver mChatObserver = new ChatObserver();
	private SwipeListView mSwipeListView;
	/**
	 * Bare JID of the logged-in user, with any "/resource" part removed. It is the only value
	 * bound into SELECT.
	 */
	private String selfJid;
	private ListView childList;
	private listAdapter adapter;
	/**
	 * The chat observer is handed this handler and posts its reloads through it.
	 */
	private Handler handler = new Handler();
	private RelativeLayout networkError;
	private NetworkStateReceive networkReceive = new NetworkStateReceive();

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
    /**
     * Avatar memory cache keyed by XMPPHelper.splitJidAndServer of a child's jid; getView reads
     * from it.
     */
    private ImageCache imageCache = ImageCache.getInstance();

	/**
	 * Each call creates fresh task instances, since an AsyncTask can run only once. The two tasks
	 * run independently, and neither waits for the other.
	 */
	public void updateMessage(){
		new LoadDataTask().execute();
		new LoadChildDataTask().execute();
	}
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the options-menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);
		getActivity().getActionBar().setTitle(R.string.tab_title_conversation);
		// Cached for the content observer and for the children queries made from background
		// threads and mHandler.
		mContentResolver = getActivity().getContentResolver();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call builds the views and starts the first load. Later calls return the
		// same rootView.
		if (rootView == null){
			// Inflated with no parent because it becomes the swipe list's header, not part of the
			// fragment layout.
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_network_error, null);
			networkError = (RelativeLayout) header.findViewById(R.id.network_error_layout);
			rootView = inflater.inflate(R.layout.fragment_conversation_list,
					container, false);
			childList = (ListView) rootView.findViewById(R.id.lv_child);
			adapter = new listAdapter();
			childList.setAdapter(adapter);
			mSwipeListView = (SwipeListView) rootView.findViewById(R.id.conversation_list);
			mSwipeListView.setEmptyView(rootView.findViewById(R.id.conversation_empty));
			// The header takes list position 0, which shifts every cursor row down by one;
			// onClickFrontView undoes this shift.
			mSwipeListView.addHeaderView(header);
			// A network state of 0 from NetUtil is treated as offline, so the banner shows.
			// NetworkStateReceive updates the banner later.
			if (NetUtil.getNetworkState(getActivity()) == 0) {
				networkError.setVisibility(View.VISIBLE);
			} else {
				networkError.setVisibility(View.GONE);
			}
			networkError.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "header view is clicked");
					NetUtil.setNetworkMethod(getActivity());
				}
			});
			conversationListAdapter = new ConversationListAdapter(
					getActivity());
			mSwipeListView.setAdapter(conversationListAdapter);
            mSwipeListView.setSwipeListViewListener(mSwipeListViewListener);
			// Example: "parent@host/Smack" becomes "parent@host". A JID without "/" is kept as it
			// is.
			selfJid = XmppConnectionManager.getInstance().getConnection().getUser();
			if(selfJid!= null && (selfJid.contains("/"))){
				selfJid = selfJid.split("/")[0];
			}
			Log.e(TAG, "selfJid == "+selfJid);
			// latest message of each conversation of the current user
			SELECT = "date in (select max(date) from "+DBHelper.TABLE_CHATS+" where self_jid=? group by jid)";
			// If selfJid is null, String.valueOf turns it into the text "null", which is then used
			// as the query argument.
			SELECT_ARGS = new String[]{ String.valueOf(selfJid) };
			Log.e(TAG, "select == "+SELECT);
			updateMessage();
		}

		// The reused rootView may still be attached to the container from an earlier view
		// creation. Returning a view that already has a parent would make the framework throw when
		// it adds the view again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	  /*
     监听事件操作
     */
    BaseSwipeListViewListener mSwipeListViewListener = new BaseSwipeListViewListener(){
    	@Override
        public void onClickFrontView(final int position) {
    		Cursor clickCursor = conversationListAdapter.getCursor();
    		if (position != 0) {
				clickCursor.moveToPosition(position-1);
				String jid = clickCursor.getString(clickCursor.getColumnIndex("jid"));
                String message = clickCursor.getString(clickCursor.getColumnIndex("message"));
                // Drops the resource so the prefix checks and the extras below use the bare JID.
                if (jid.contains("/")) {
                    jid = jid.split("/")[0];
                }
				// Homework and notice jids always open the teacher area, whatever the message
				// says.
				if (jid.startsWith("unipolar_homework")
						|| jid.startsWith("unipolar_notice")) {
					Intent mIntent = new Intent(getActivity(), TeacherAreaActivtiy.class);
					startActivity(mIntent);
				} else if (jid.startsWith("unipolar_system")){
                    Log.d(TAG, "msg==" + message);
                    Intent mIntent = null;
                    if (message.startsWith("<NEWS>_")){
                        mIntent = new Intent(getActivity(), NewsCenterActivity.class);
                    } else if (message.startsWith("<COLLECTNO>_")){
                        mIntent = new Intent(getActivity(), CollectionCenterActivity.class);
                    } else if (message.startsWith("<INSCHOOL>_")){
                        Log.d(TAG, jid);
                        Uri userNameUri = Uri.parse(jid);
                        // Arrival and departure share one screen. The "type" extra is "Y" for
                        // arrival and "N" for departure, and the jid goes in both the data URI and
                        // the "JID" extra.
                        mIntent = new Intent(getActivity(), SchoolMessageActivity.class);
                        mIntent.setData(userNameUri);
                        mIntent.putExtra("JID", jid);
                        mIntent.putExtra("title", "到校信息");
                        mIntent.putExtra("type", "Y");
                    } else if (message.startsWith("<OUTSCHOOL>_")){
                        Log.d(TAG, jid);
                        Uri userNameUri = Uri.parse(jid);
                        mIntent = new Intent(getActivity(), SchoolMessageActivity.class);
                        mIntent.setData(userNameUri);
                        mIntent.putExtra("JID", jid);
                        mIntent.putExtra("title", "离校信息");
                        mIntent.putExtra("type", "N");
                    } else if (message.startsWith("<TRAIN_ORDER>_")) {
                        mIntent = new Intent(getActivity(), MyOrderFormActivity.class);
                    }

                    if(mIntent != null){
                        startActivity(mIntent);
                    }
                } else {
                    // For every other jid, the message prefix picks the screen, and plain messages
                    // fall through to ChatActivity.
                    if (message.startsWith("<QA>_")) {
                        Intent mIntent = new Intent(getActivity(), ChildQuestionDynamicActivity.class);
                        mIntent.putExtra("hasRZB", "Y");
                        mIntent.putExtra("type", 0);
                        mIntent.putExtra("jid", jid);
                        mIntent.putExtra("title", "子女提问");
                        startActivity(mIntent);
                    } else if (message.startsWith("<GAME>_")) {
                        int appId = 0;
                        // The app id is the text between the last "_" and the first "$$". For
                        // example, "<GAME>_12$$x" gives 12. A non-numeric id makes parseInt throw.
                        // When "$$" does not follow the "_", or the check fails, appId stays 0.
                        if(message.lastIndexOf("_") > 0
                                && message.indexOf("$$") > message.lastIndexOf("_")
                                && !"".equals(message.substring(message.lastIndexOf("_")+1))){
                            appId = Integer.parseInt(message.substring(message.lastIndexOf("_")+1, message.indexOf("$$")));
                        }
                        Intent mIntent = new Intent(getActivity(), GameDetailActivity.class);
                        mIntent.putExtra("jid", jid);
                        mIntent.putExtra("hasRZB", "Y");
                        mIntent.putExtra("app_id", appId);
                        startActivity(mIntent);
                        // After the game screen starts, every chat row with this jid in the
                        // current child's database gets delivery_status set to 1.
                        ContentValues values = new ContentValues();
                        values.put("delivery_status",
                                Integer.valueOf(1));
                        ((SollarioApplication)getActivity().getApplication()).operationDBHelper.chatUtil.update(values,  "jid = ?",  new String[]{jid});
                    } else if (message.startsWith("<SENDTIME>_")) {
                        Intent mIntent = new Intent(getActivity(), SollarioResourcesActivity.class);
                        mIntent.putExtra("hasRZB", "Y");
                        mIntent.putExtra("jid", jid);
						mIntent.putExtra("type",3);
                        startActivity(mIntent);
                    } else if (message.startsWith("<EVALUATION>_")) {
                        Intent mIntent = new Intent(getActivity(), LearningEvaluationActivity.class);
                        mIntent.putExtra("hasRZB", "Y");
                        mIntent.putExtra("jid", jid);
                        startActivity(mIntent);
                    } else if (message.startsWith("<HOMEWORKANSWER>_")) {
                        Intent mIntent = new Intent(getActivity(), ChildQuestionDynamicActivity.class);
                        mIntent.putExtra("hasRZB", "Y");
                        mIntent.putExtra("jid", jid);
                        mIntent.putExtra("type", 1);
                        mIntent.putExtra("title", "作业情况");
                        startActivity(mIntent);
                    } else if (message.startsWith("<TRAININGREC>_")) {
                        String systemMessage = message;
                        int classId = 0;
                        // The class id is the text between the first "_" and the first "/".
                        // Example: "<TRAININGREC>_7/abc" gives 7. With no "/" after position 0,
                        // classId stays 0.
                        if(systemMessage.indexOf("/") > 0){
                            classId = Integer.parseInt(systemMessage.substring(systemMessage.indexOf("_") + 1, systemMessage.indexOf("/")));
                        }
                        Log.d(TAG, "classId==" + classId);
                        Intent mIntent = new Intent(getActivity(), TrainingClassDetailsActivity.class);
                        mIntent.putExtra("jid", jid);
                        mIntent.putExtra("classId", classId);
                        startActivity(mIntent);
                    } else {
                        // The "jid" extra carries the bare JID, and the "JID" extra carries the
                        // result of XMPPHelper.splitJidAndServer on it.
                        Uri userNameUri = Uri.parse(jid);
                        Intent toChatIntent = new Intent(getActivity(), ChatActivity.class);
                        toChatIntent.setData(userNameUri);
                        toChatIntent.putExtra("jid", jid);
                        toChatIntent.putExtra("JID", XMPPHelper.splitJidAndServer(jid));
                        startActivity(toChatIntent);
                    }
                }
            }
        }

        @Override
        public void onClickBackView(final int position) {
            // Tapping the revealed back view only collapses any swiped-open rows.
            mSwipeListView.closeOpenedItems();

        }
    };

	@Override
	public void onResume() {
		super.onResume();
		// Register for broadcasts when the network state or the chat table changes
		IntentFilter filter = new IntentFilter();
		// One receiver handles both connectivity changes and the app's own chat-table-change
		// broadcast.
		filter.addAction(NetworkStateReceive.ACTION);
        filter.addAction("com.sollario.parent.action.intent.CHAT_TABLE_CHANGE");
		getActivity().registerReceiver(networkReceive, filter);

		// The true flag also reports changes to URIs below ChatProvider.CONTENT_URI.
		mContentResolver.registerContentObserver(ChatProvider.CONTENT_URI, true,
				mChatObserver);
		// Reloads because changes made while paused were not observed.
		updateMessage();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters exactly what onResume registered. Unregistering the receiver without that
		// pairing would throw.
		getActivity().unregisterReceiver(networkReceive);
		mContentResolver.unregisterContentObserver(mChatObserver);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Builds the same chat query as LoadDataTask, using the shared static SELECT and
		// SELECT_ARGS.
		return new CursorLoader(getActivity(), ChatProvider.CONTENT_URI, FROM,
				SELECT, SELECT_ARGS, SORT_ORDER);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Hands over the cursor from the loader, and the old one is not closed here. LoadDataTask,
		// by contrast, closes the cursor it replaces.
		conversationListAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		conversationListAdapter.swapCursor(null);
	}
    /**
     * Turns any change under the chat URI into a full reload of both lists.
     */
    private class ChatObserver extends ContentObserver {

        public ChatObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The reload is posted to handler instead of being started directly inside onChange.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateMessage();
                }
            });
            Log.i(TAG, "selfChange"+selfChange);
        }

	}

	private class NetworkStateReceive extends BroadcastReceiver {
		/**
		 * Alias for the system connectivity action, so onReceive can tell the two registered
		 * actions apart.
		 */
		public static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A connectivity change only toggles the banner. A chat-table change reloads the data
			// and collapses open rows so they do not stay swiped over changed items.
			if (intent.getAction().equals(ACTION)) {
				ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connManager.getActiveNetworkInfo();
				if (info == null || !info.isAvailable()) {
					networkError.setVisibility(View.VISIBLE);

				}else {
					networkError.setVisibility(View.GONE);
				}
			} else if(intent.getAction().equals("com.sollario.parent.action.intent.CHAT_TABLE_CHANGE")){
                updateMessage();
                mSwipeListView.closeOpenedItems();
            }

		}
	}

    /**
     * Loads the conversation list from whichever per-child database operationDBHelper points at
     * when the task runs.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Cursor>{

        @Override
        protected Cursor doInBackground(Void... params) {
            Cursor c = null;
            Activity activity = getActivity();
            // Returns null when the fragment is detached or no helper is set, and onPostExecute
            // then leaves the list unchanged.
            if (activity != null && ((SollarioApplication)activity.getApplication()).operationDBHelper != null){
                c = ((SollarioApplication)activity.getApplication()).operationDBHelper.chatUtil.query(FROM, SELECT, SELECT_ARGS, SORT_ORDER);
                // Forces the cursor to actually run its query here on the background thread,
                // instead of later on the UI thread when the list first reads it.
                c.getCount();
            }
            return c;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (result != null){
                // Gives the adapter the swipe list before the new cursor arrives.
                conversationListAdapter.setSwipeList(mSwipeListView);
                // This task owns the cursors it creates, so the one it replaces is closed here.
                Cursor old = conversationListAdapter.swapCursor(result);
                if (old != null) {
                    old.close();
                }
                super.onPostExecute(result);
            }
        }
    }
	/**
	 * Loads the children other than the currently selected one, stored under "children" with a
	 * default of 0, whose is_display is 'Y'.
	 */
	private class LoadChildDataTask extends AsyncTask<Void, Void, Cursor>{

		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor c = null;
			if (getActivity() != null) {
				long childId = PreferenceUtils.getPrefLong(getActivity(), "children", 0L);
				String selection = "child_id != ? and is_display = 'Y'";
				c = mContentResolver.query(ChildrenProvider.CONTENT_URI, null, selection, new String[]{""+childId}, null);
			}
			return c;
		}
		@Override
		protected void onPostExecute(Cursor result) {
			if (result != null) {
				// The rows are copied into a list first, so the cursor can be closed right away
				// while the adapter keeps only plain objects.
				adapter.setList(CursorToList(result));
				result.close();
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
		@Override
		protected void onCancelled() {
		}
	
	}
	/**
	 * Starts from the cursor's current position. A fresh cursor starts before the first row, so
	 * every row is read. Each column is looked up by name on every row.
	 */
	private List<ChildListInfo> CursorToList(Cursor c) {
		List<ChildListInfo> list = new ArrayList<ChildListInfo>();
		while (c.moveToNext()) {
			ChildListInfo info = new ChildListInfo();
			info.id = c.getString(c.getColumnIndex("child_id"));
			info.jid = c.getString(c.getColumnIndex("login_name"));
			info.name = c.getString(c.getColumnIndex("name"));
			info.count = c.getInt(c.getColumnIndex("msg_number"));
			list.add(info);
		}
		return list;
	}

	/**
	 * Adapter for the other-children list. A null list shows as empty until LoadChildDataTask
	 * delivers one.
	 */
	private class listAdapter extends BaseAdapter {
		List<ChildListInfo> list = null;

		public void setList(List<ChildListInfo> newList) {
			list = newList;
		}

		public listAdapter() {
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the ViewHolder stored in the row's tag when the framework passes back a
			// recycled row.
			final ChildListInfo info = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.childreninfo_list_item, null);
				holder.iv_icon= (ImageView)convertView.findViewById(R.id.iv_icon);
				holder.tv_msg = (TextView)convertView.findViewById(R.id.tv_msg);
				holder.tv_name= (TextView)convertView.findViewById(R.id.tv_childName);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			if (info.jid != null) {
                Bitmap bitmap = imageCache.getBitmapFromMemCache(XMPPHelper.splitJidAndServer(info.jid));
                // The placeholder and the jid tag are set before any lookup, so a recycled row
                // never keeps the previous child's avatar.
                holder.iv_icon.setImageResource(R.drawable.ic_avatar);
                holder.iv_icon.setTag(info.jid);
                if (bitmap != null) {
                    holder.iv_icon.setImageBitmap(bitmap);
                    Log.d(ConversationListAdapter.class.getSimpleName(), "load avatar from momery");
                } else {
                            // On a cache miss, the avatar is fetched asynchronously by VCardTask.
                            VCardTask task = new VCardTask(getActivity(), info.jid);
                            task.execute(XMPPHelper.splitJidAndServer(info.jid));
                            final ViewHolder holder1 = holder;
                            task.setVCardCallback(new VCardTask.VCardCallback() {

                                @Override
                                public void onFinish(Bitmap bitmap) {
                                    // The callback applies the bitmap only if the row is still
                                    // tagged with the same jid. Example: if row A is rebound to
                                    // child B before the fetch ends, A's bitmap is dropped.
                                    if (info.jid.equals(holder1.iv_icon.getTag())) {
                                        holder1.iv_icon.setImageBitmap(bitmap);
                                    }
                                }
                            });
                    }
                }
			
			// The item shows the child's name and its msg_number count.
			holder.tv_name.setText("其它子女：("+info.name+")");
			holder.tv_msg.setText(""+info.count);
			// Switches the active child. The child's name and id are saved to preferences and
			// RestClient, operationDBHelper is pointed at that child's DBMap entry, both lists are
			// reloaded, and the contact list is requested. Long.parseLong throws if the child id
			// is not numeric.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PreferenceUtils.setPrefString(getActivity(), "name", info.name);
					PreferenceUtils.setPrefLong(getActivity(), "children", Long.parseLong(info.id));
					RestClient.childrenId = Long.parseLong(info.id);
					((SollarioApplication)getActivity().getApplication()).operationDBHelper = ((SollarioApplication)getActivity().getApplication()).DBMap.get(info.id);
					updateMessage();
					// This fragment's own receiver also gets this broadcast, so it reloads again
					// and collapses any open rows.
					getActivity().sendBroadcast(new Intent("com.sollario.parent.action.intent.CHAT_TABLE_CHANGE"));
					ContactApi.getContacts(getActivity(), mHandler, PreferenceUtils.getPrefString(getActivity(), "account", ""), "-1");
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_icon;
			private TextView tv_msg, tv_name;

		}
	} // content adapter

	/**
	 * One child row from ChildrenProvider. id comes from child_id, jid from login_name, and count
	 * from msg_number.
	 */
	class ChildListInfo {
		String id, jid, name;
		int count;
	}
	/**
	 * Receives ContactApi results. what=1 carries a Contact to store, and what=10 means the
	 * request failed and shows a toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Contact contacts = (Contact) msg.obj;
				if (contacts != null && contacts.data != null) {
					List<ContactDetial> students = contacts.data.students;
					List<ContactDetial> teachers = contacts.data.teachers;
					List<ContactDetial> parents = contacts.data.parents;
					// A student whose id matches a displayed child_id in ChildrenProvider is
					// stored with valid "Y". Other students keep the valid value from the server.
					if (students != null && students.size() > 0) {
						for (ContactDetial contact : students) {
							
							Log.d(TAG, "students loop insert size:" + students.size());
							Cursor cur = mContentResolver.query(ChildrenProvider.CONTENT_URI,
									null,
									"child_id = ? and is_display = 'Y'", new String[]{""+contact.id}, null);
							if (cur.moveToNext()) {
							    addDataToDB(contact.child_id, contact.id, contact.jid, contact.loginName,
	                                    contact.name, contact.userRoll, contact.gender, String.valueOf(contact.lastDate), "Y");
                            } else{
                                addDataToDB(contact.child_id, contact.id, contact.jid, contact.loginName,
                                  contact.name, contact.userRoll, contact.gender, String.valueOf(contact.lastDate), contact.valid);
                            }
						    cur.close();
						}
					}
					// Teachers and parents are stored exactly as the server sends them.
					if (teachers != null && teachers.size() > 0) {
						for (ContactDetial contact : teachers) {
							addDataToDB(contact.child_id, contact.id, contact.jid, contact.loginName,
							        contact.name, contact.userRoll, contact.gender, String.valueOf(contact.lastDate), contact.valid);
						}
					}
					if (parents != null && parents.size() > 0) {
						for (ContactDetial contact : parents) {
							addDataToDB(contact.child_id, contact.id, contact.jid, contact.loginName,
							        contact.name, contact.userRoll, contact.gender, String.valueOf(contact.lastDate), contact.valid);
						}
					}
				}
				break;
			case 10:
				String desp = (String)msg.obj;
				Toast.makeText(getActivity(), "访问服务器失败！", Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}

	};
    /**
     * Inserts or updates one contact row in the current child's contact table. Rows are matched on
     * self_jid plus id, or on self_jid plus child_id when user_role is 4. A match count above 0
     * means update and 0 means insert. If the query returns null, nothing is written.
     */
    private void addDataToDB(long child_id, long id, String jid, String name, String nick_name,
                                    int user_role, String gender, String date, String valid){
        ContentValues value = new ContentValues();
        value.put("id", id);
        value.put("jid", jid);
        value.put("self_jid", PreferenceUtils.getPrefString(getActivity(), "real_account",""));
        value.put("name", name);
        value.put("nick_name", nick_name);
        value.put("user_role", user_role);
        value.put("gender", gender);
        // The date is stored as the decimal text of lastDate.
        value.put("date", date);
        value.put("valid", valid);
        value.put("child_id", ""+child_id);
        String selection = "self_jid = ? AND id = ?";
        // self_jid comes from the "real_account" preference, not from selfJid, with "" when that
        // preference is unset.
        String[] selectionArgs = new String[]{
                PreferenceUtils.getPrefString(getActivity(), "real_account", ""),
                String.valueOf(id)};
        if (user_role == 4){
            selection = "self_jid = ? AND child_id = ?";
            selectionArgs = new String[]{
                    PreferenceUtils.getPrefString(getActivity(), "real_account", ""),
                    String.valueOf(child_id)};
        }

        Cursor c =  ((SollarioApplication)getActivity().getApplication()).operationDBHelper.contactUtil.query(new String[]{"id", "self_jid"}, selection, selectionArgs, null);
        if (c != null){
            c.moveToFirst();
            int count = c.getCount();
            c.close();
            if (count > 0){
                ((SollarioApplication)getActivity().getApplication()).operationDBHelper.contactUtil.update(value, selection, selectionArgs);
            } else{
                ((SollarioApplication)getActivity().getApplication()).operationDBHelper.contactUtil.insert(value);
            }
        }

    }

}

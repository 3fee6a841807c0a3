package com.sollario.parent;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: four tabs (conversations, contacts, plugins, mine) in a FragmentTabHost. The
 * plugin tab's indicator carries the "new" badge, shown and hidden by the system-message
 * broadcasts.
 */
public class FragmentTabActivity extends FragmentActivity {

	public static final String ACTION_SYSTEM_MESSAGE = "com.sollario.parent.action.intent.SYSTEM_MESSAGE";
	public static final String ACTION_CANCEL_SYSTEM_MESSAGE = "com.sollario.parent.action.intent.CANCEL_SYSTEM_MESSAGE";

	private static final String TAB_CONVERSATION = "conversation";
	private static final String TAB_CONTACTS = "contacts";
	private static final String TAB_PLUGIN = "plugin";
	private static final String TAB_MINE = "mine";

	private FragmentTabHost mTabHost;
	/** Child 1 of tab 2's indicator; PluginDynamicFragment reaches the same view. */
	private TextView pluginBadge;
	private List<String> tabTitles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SollarioApplication app = (SollarioApplication) getApplication();
		// A child switch starts a new main screen; the older one goes. Listed in atyList so that
		// logout finishes it too.
		for (Activity aty : new ArrayList<Activity>(app.atyList)) {
			if (aty instanceof FragmentTabActivity) {
				aty.finish();
			}
		}
		app.atyList.add(this);

		setContentView(R.layout.activity_fragment_tab);
		// ContactsFragment reads the custom view when its view is first built, so it is set
		// before any tab exists. It sits at the right end, only as wide as its views, so the
		// title stays visible.
		ActionBar actionBar = getActionBar();
		ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.actionbar_main, null);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(rowWidth(customView),
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		actionBar.setDisplayShowTitleEnabled(true);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab(TAB_CONVERSATION, R.string.tab_title_conversation, ConversationFragment.class);
		addTab(TAB_CONTACTS, R.string.tab_title_contacts, ContactsFragment.class);
		addTab(TAB_PLUGIN, R.string.tab_title_plugin, PluginDynamicFragment.class);
		addTab(TAB_MINE, R.string.tab_title_mine, SetupFragment.class);

		RelativeLayout pluginIndicator = (RelativeLayout) mTabHost.getTabWidget().getChildTabViewAt(2);
		pluginBadge = (TextView) pluginIndicator.getChildAt(1);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				showTabBar(tabId);
			}
		});
		showTabBar(mTabHost.getCurrentTabTag());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SYSTEM_MESSAGE);
		filter.addAction(ACTION_CANCEL_SYSTEM_MESSAGE);
		registerReceiver(systemMessageReceiver, filter);
	}

	/**
	 * Width of the views of group side by side, the hidden ones included (the progress bar shows
	 * while contacts refresh).
	 */
	private static int rowWidth(ViewGroup group) {
		int width = group.getPaddingLeft() + group.getPaddingRight();
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.measure(unspecified, unspecified);
			width += child.getMeasuredWidth();
			if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
				width += lp.leftMargin + lp.rightMargin;
			}
		}
		return width;
	}

	private void addTab(String tag, int titleRes, Class<?> fragment) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.tab_indicator_title)).setText(titleRes);
		tabTitles.add(getString(titleRes));
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator), fragment, null);
	}

	/**
	 * The action bar shows the tab's title; the invite button (custom view) belongs to the
	 * contacts tab.
	 */
	private void showTabBar(String tabId) {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(tabTitles.get(mTabHost.getCurrentTab()));
		actionBar.setDisplayShowCustomEnabled(TAB_CONTACTS.equals(tabId));
	}

	private BroadcastReceiver systemMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_SYSTEM_MESSAGE.equals(intent.getAction())) {
				pluginBadge.setVisibility(View.VISIBLE);
			} else if (ACTION_CANCEL_SYSTEM_MESSAGE.equals(intent.getAction())) {
				pluginBadge.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(systemMessageReceiver);
		((SollarioApplication) getApplication()).atyList.remove(this);
		super.onDestroy();
	}
}

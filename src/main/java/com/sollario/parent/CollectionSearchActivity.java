/*
 * Searches collection records by a typed keyword and pages through the results with
 * pull-to-refresh. The search button resets `page` to 1 and sets `isClearList`, then calls
 * `CollectionListApi`. The reply comes back to `mHandler` as message 10033, carrying a
 * `CollectionBean`, or as 10034 on failure. A swipe refresh reuses the stored `queryKey`, bumps
 * `page` and appends the next batch. `page`, `isClearList` and `queryKey` are shared by the click
 * handler, the refresh callback and the handler, so each request depends on what the previous one
 * left there.
 */
package com.sollario.parent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sollario.parent.adapter.CollectionSearchAdapter;
import com.sollario.parent.api.CollectionListApi;
import com.sollario.parent.model.CollectionBean;
import com.sollario.parent.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.List;

public class CollectionSearchActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = CollectionSearchActivity.class
			.getSimpleName();

	/**
	 * Page number sent with `PAGE_SIZE` on each request; it starts at 1, a new search resets it
	 * and each refresh adds one.
	 */
	private int page = 1;
	/**
	 * Holds the records of every page loaded so far; the same list is handed to the adapter after
	 * each successful load.
	 */
	private List<CollectionBean.Data.Collection> allCollectionList = new ArrayList<CollectionBean.Data.Collection>();

	private SollarioDialog pd;
	private Context mContext;
	private ImageButton actionbarBackBtn;
	private ImageButton ibCollectSearch;
	private ImageButton ibCollectClear;
	private EditText editCollecSearch;
	private ListView lvCollectSearch;
	private String queryKey;
	private CollectionSearchAdapter collectionSearchAdapter;
	private SwipeRefreshLayout collectionSearchLayout;
	private static final int PAGE_SIZE = 10;
	/**
	 * True for a new search, so results replace the list; false for a refresh, so results are
	 * appended and a failure rolls `page` back.
	 */
	private boolean isClearList = true;

	/**
	 * Results from `CollectionListApi` arrive here: 10033 carries the bean in `msg.obj`, 10034
	 * reports a failed request.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10033:

				closeDialog();
				CollectionBean bean = (CollectionBean) msg.obj;
				showCollectList(bean);
				break;

			case 10034:
				closeDialog();
				// Only a refresh advanced `page`, so a failure undoes it: if page 2 fails, `page`
				// returns to 1 and the next pull asks for page 2 again.
				if (!isClearList) {
					page--;
				}
				Toast.makeText(mContext, R.string.fail_to_get_data,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The search bar is inflated without a parent and installed as the custom action bar view,
		// so its buttons are found through `viewTitleBar`, not the activity layout.
		View viewTitleBar = getLayoutInflater().inflate(
				R.layout.search_bar_layout, null);

		getActionBar().setCustomView(viewTitleBar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(getActionBar().DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.top_bg));

		// backbtn
		actionbarBackBtn = (ImageButton) viewTitleBar
				.findViewById(R.id.actionbar_back_btn);

		ibCollectSearch = (ImageButton) viewTitleBar
				.findViewById(R.id.ib_collect_search);
		ibCollectClear = (ImageButton) viewTitleBar
				.findViewById(R.id.ib_collect_clear);
		editCollecSearch = (EditText) viewTitleBar
				.findViewById(R.id.edit_collect_search);

		ibCollectSearch.setOnClickListener(this);
		ibCollectClear.setOnClickListener(this);
		actionbarBackBtn.setOnClickListener(this);

		setContentView(R.layout.collection_search_layout);
		lvCollectSearch = (ListView) findViewById(R.id.lv_collect_search_list);
		collectionSearchLayout = (SwipeRefreshLayout) findViewById(R.id.collection_search_layout);
		collectionSearchLayout.setOnRefreshListener(this);
		// The adapter is created here but only attached to the list once the first result with
		// records arrives.
		collectionSearchAdapter = new CollectionSearchAdapter(this);

	}

	/**
	 * Shows a new loading dialog and keeps it in `pd`, so `closeDialog` in the handler can dismiss
	 * it when the reply arrives.
	 */
	private void startDialog() {
		if (pd != null)
			pd = null;

		if (pd == null) {
			pd = new SollarioDialog(this);
			pd.setDialogTextResource(R.string.loading);
			pd.show();
		}
	}

	private void closeDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	private void getCollectionList(String queryKey) {
		startDialog();
		CollectionListApi.getCollectionByQuerykey(this, mHandler, queryKey,
				page,PAGE_SIZE);
	}
	
	/**
	 * Only a bean with at least one record changes the list. A refresh that returns nothing shows
	 * the no-data toast, keeps the shown list, and leaves `page` advanced.
	 */
	private void showCollectList(CollectionBean bean){
		if (bean != null && bean.data != null && bean.data.records != null
				&& bean.data.records.size() >= 1) {
			if(isClearList && allCollectionList !=null){
				allCollectionList.clear();
			}
			allCollectionList.addAll(bean.data.records);
			collectionSearchAdapter.setCollectionList(allCollectionList);
			lvCollectSearch.setAdapter(collectionSearchAdapter);
		}else {
			Toast.makeText(mContext, R.string.common_no_data,
					Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v == actionbarBackBtn) {
			finish();
		} else if (v == ibCollectSearch) {
			queryKey = editCollecSearch.getText().toString().trim();
			// The text is trimmed, so input made only of spaces counts as empty.
			if (queryKey.equals("")) {
				Toast.makeText(mContext, R.string.collect_search, Toast.LENGTH_LONG).show();
			} else {
				isClearList = true;
				// a new search starts again from the first page
				page = 1;
				getCollectionList(queryKey);
			}
		} else if (v == ibCollectClear) {
			editCollecSearch.setText("");
		}
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped at once; the loading dialog shows progress instead.
		collectionSearchLayout.setRefreshing(false);
		// A refresh before any non-empty search has nothing to page through.
		if (queryKey == null || queryKey.equals("")) {
			return;
		}
		isClearList = false;
		page ++;
		getCollectionList(queryKey);
	}
}

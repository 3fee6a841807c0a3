/*
 * Lists the resources parents published for one homework. onCreate sends one request, and mHandler
 * replaces records with the reply when a message with what 10024 arrives, then refreshes the list.
 * Each row binds its own grid adapter over that record's media. A tap on a cell asks open() for an
 * intent and starts it only if one comes back.
 */
package com.sollario.parent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.api.ParentsPublishHomeWorkResourceApi;
import com.sollario.parent.model.ParentsPublishHomeWorkResourceBean;
import com.sollario.parent.model.ParentsPublishHomeWorkResourceBean.Data.ParentsPublishHomeWorkResource;
import com.sollario.parent.model.ParentsPublishHomeWorkResourceBean.Data.ParentsPublishHomeWorkResource.MediaArchived;
import com.sollario.parent.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources parents published for one homework (action PARENTSPUBLISHHOMEWORKRESOURCE, extra
 * "homework_id", started by TeacherAreaActivtiy's "check resource"): title, text, date and media,
 * the media opened as the teacher feed opens them (video or audio viewer, the photo screen).
 */
public class ParentsPublishHomeWorkResourceActivity extends BaseActivity {

	/**
	 * Replaced as a whole on each reply; ResourceAdapter reads it directly.
	 */
	private final List<ParentsPublishHomeWorkResource> records = new ArrayList<ParentsPublishHomeWorkResource>();
	private ResourceAdapter adapter;
	private View pro;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other messages are ignored and leave the spinner as it was.
			if (msg.what != 10024) return;
			pro.setVisibility(View.GONE);
			ParentsPublishHomeWorkResourceBean bean = (ParentsPublishHomeWorkResourceBean) msg.obj;
			// Clearing first means an empty or null reply empties the list and shows the none
			// toast.
			records.clear();
			if (bean != null && bean.data != null && bean.data.records != null) records.addAll(bean.data.records);
			if (records.isEmpty()) Toast.makeText(ParentsPublishHomeWorkResourceActivity.this, R.string.parents_homework_resource_none, Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parents_homework_resource);
		pro = findViewById(R.id.progress_id);
		findViewById(R.id.btn_come_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ResourceAdapter();
		((ListView) findViewById(R.id.resource_list)).setAdapter(adapter);
		// The homework id defaults to 0 when the extra is missing.
		ParentsPublishHomeWorkResourceApi.getParentsPublishHomeWorkResource(this, mHandler, getIntent().getIntExtra("homework_id", 0));
	}

	/** The intent that opens one medium, as TeacherAreaActivtiy's media grid builds it; null for other kinds. */
	private static Intent open(MediaArchived m) {
		if (m.file_type_dsid == 1) return new Intent().setDataAndType(Uri.parse(m.media_url), "video/*");
		if (m.file_type_dsid == 2) return new Intent().setDataAndType(Uri.parse(m.media_url), "audio/*");
		if (m.file_type_dsid != 3) return null;
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(m.media_url);
		// A one-photo list starting at position 0.
		return new Intent("com.sollario.parent.action.intent.CLASSDYNAMICPHOTO").putExtra("item_id", 0).putStringArrayListExtra("mediaUrlList", urls);
	}

	private class ResourceAdapter extends BaseAdapter {
		public int getCount() { return records.size(); }
		public Object getItem(int position) { return records.get(position); }
		public long getItemId(int position) { return position; }

		public View getView(int position, View view, ViewGroup parent) {
			// Row views are reused when the list passes one back.
			if (view == null) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parents_homework_resource_item, parent, false);
			final ParentsPublishHomeWorkResource r = records.get(position);
			((TextView) view.findViewById(R.id.resource_title)).setText(r.title);
			((TextView) view.findViewById(R.id.resource_content)).setText(r.content);
			((TextView) view.findViewById(R.id.resource_date)).setText(TimeUtils.getDateFromLong("yyyy-MM-dd", r.create_date));
			GridView grid = (GridView) view.findViewById(R.id.resource_media_grid);
			// A null media list is treated as empty, so the grid shows no cells.
			final List<MediaArchived> media = r.media_archived_list == null ? new ArrayList<MediaArchived>() : r.media_archived_list;
			// A fresh adapter per bind keeps a reused row's grid pointing at this record's media.
			grid.setAdapter(new BaseAdapter() {
				public int getCount() { return media.size(); }
				public Object getItem(int i) { return media.get(i); }
				public long getItemId(int i) { return i; }
				public View getView(int i, View cell, ViewGroup p) {
					if (cell == null) cell = LayoutInflater.from(p.getContext()).inflate(R.layout.image_item, p, false);
					MediaArchived m = media.get(i);
					// The snapshot is preferred, and media_url is the fallback when there is none.
					ImageLoader.getInstance().displayImage(m.media_snapshot != null ? m.media_snapshot : m.media_url, (ImageView) cell.findViewById(R.id.photo_iv));
					((TextView) cell.findViewById(R.id.text_description)).setText("");
					return cell;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int i, long id) {
					Intent intent = open(media.get(i));
					// Unknown media types make the tap do nothing.
					if (intent != null) startActivity(intent);
				}
			});
			return view;
		}
	}
}

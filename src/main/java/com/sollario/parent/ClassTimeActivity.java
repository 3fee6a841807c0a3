package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.TrainingCenterApi;
import com.sollario.parent.model.ClassTimeBean;

import java.util.List;

public class ClassTimeActivity extends BaseActivity implements View.OnClickListener 
	{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classtime_activity);
		mContext=this;
		Intent intent = this.getIntent();
		if(intent!=null){
			// classId is 0 when the intent has no "classId" extra, and that value is sent as is.
			classId=intent.getIntExtra("classId",0);
		}
		findViews();
		TrainingCenterApi.getClassTimeById(mContext, mHandler, classId);
	}	
	private void findViews() {	
		btn_come_back=(Button) findViewById(R.id.btn_come_back);
		progressBar = (ProgressBar) findViewById(R.id.progress_id);
		progressBar.setVisibility(View.VISIBLE);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.class_time);
		list = (ListView) findViewById(R.id.classTime_list);
		adapter = new listAdapter();
		list.setAdapter(adapter);
		btn_come_back.setOnClickListener(this);
	}
	private ListView list;
	private Button btn_come_back;
	private listAdapter adapter;
	private ProgressBar progressBar;
	private TextView text_title;
	private int classId;
	private Context mContext;
	
	
	private Handler mHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{	
				case 10043:
					ClassTimeBean classTimeBean=(ClassTimeBean)msg.obj;
					if(classTimeBean!=null&&classTimeBean.data!=null&&classTimeBean.data.classInfo!=null){
						adapter.setList(classTimeBean.data.classInfo);
						adapter.notifyDataSetChanged();
					}
					// The progress bar is hidden on every 10043 reply, even when it carries no
					// courses.
					progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	
	private class listAdapter extends BaseAdapter
	{
		List<ClassTimeBean.Data.CourseInfo> list=null;
		/**
		 * Stores the reply's list by reference; the caller then calls notifyDataSetChanged to
		 * redraw.
		 */
		public void setList(List<ClassTimeBean.Data.CourseInfo> List)
		{
			this.list = List;
		}
		
		@Override
		public int getCount() {
			// Reports 0 until setList is given a list, so getView never reads list while it is
			// null.
			return list==null?0:list.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return list==null?null:list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		class ViewHolder
		{
			private TextView tv_name;
			private TextView tv_look;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ClassTimeBean.Data.CourseInfo info=list.get(position);
			ViewHolder holder = null;
			if(view == null){
				holder = new ViewHolder(); 
				view = LayoutInflater.from(mContext).inflate(R.layout.classtime_listitem_layout,null);
				holder.tv_name = (TextView)view.findViewById(R.id.tv_name);
				holder.tv_look = (TextView)view.findViewById(R.id.tv_look);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			holder.tv_name.setText(info.name);
			
			// The listener is replaced on every bind, so a recycled row always opens the course it
			// currently shows.
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//先判断有没有地址，因为地址有可能为null
					if(info.mediaPath!=null&&info.mediaPath.length()>0)
					{
						Intent mIntent = new Intent();
						//传输一种格式为video/*的数据
						mIntent.setDataAndType(Uri.parse(info.mediaPath), "video/*");
						startActivity(mIntent); 
					}else{
						Toast.makeText(mContext, "资源地址有误！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			return view;
		}
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_come_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}

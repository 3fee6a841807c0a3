/*
 * Shows the details of one homework item. The subject, finish time, title, job id and creation
 * time come from the launching Intent and are shown at once. After a 500 ms delay it asks
 * ChildQuestionDynamicApi for the full detail, passing mHandler to receive the result. The handler
 * fills in the teacher name and text, and sorts the media list into a video grid, an image grid
 * and a single audio snapshot. user_id is worked out once in onCreate and reused for every detail
 * request, including the re-request that message 27 triggers.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sollario.parent.adapter.AnswerImageListAdapter;
import com.sollario.parent.adapter.AnswerVideoGridAdapter;
import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.model.HomeworkBean;
import com.sollario.parent.model.JobOrTipItemDetailBean;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.SystemPlay;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;
import com.sollario.parent.widget.CameraOprate;
import com.sollario.parent.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDetailInfoActivity extends Activity{
	
	//定义UI
	private TextView home_work_obj;//课程
	private TextView do_home_work_time;//完成时间
	private TextView techerN;//老师
	private ImageButton homework_detail_btn;//答题
	private TextView createTimeTv;
	private ImageView auidoSnack;//语音快照
	private TextView workTextTv;
	private View layoutAudioView;//语音view
	private GridView imgGv;//作业图片
	private GridView videoGv;//作业视频
	private ImageView headIv;//老师头像
	private TextView createByNameTv;//老师姓名
	
	private String job_id;
	private String user_id;//用户id
	private SollarioDialog dialog;
	private String playUrl;//播放语音url
	private ProgressBar pro;
	
	DisplayImageOptions options;
	
	ImageLoader loader = ImageLoader.getInstance();//显示图片对象
	 ImageCache imageCache = ImageCache.getInstance();
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		setContentView(R.layout.activity_homework_detail_info);
		//获取用户id
		if("".equals(RestClient.sUserId)){
			// This runs only when RestClient.sUserId is exactly the empty string. A null sUserId
			// takes the else branch, so user_id becomes null.
			user_id = PreferenceUtils.getPrefString(HomeworkDetailInfoActivity.this, "real_account", "");
		}else{
			user_id = RestClient.sUserId;
		}
		
		//图片的属性设置
		options = new DisplayImageOptions.Builder()
			    .showImageOnLoading(R.drawable.aio_image_default) // resource or drawable
			    .showImageForEmptyUri(R.drawable.aio_image_default) // resource or drawable
			    .showImageOnFail(R.drawable.aio_image_default) // resource or drawable
			    .resetViewBeforeLoading(true)
			    .cacheOnDisc(true)
			    .imageScaleType(ImageScaleType.EXACTLY)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .considerExifParams(true)
			    .displayer(new FadeInBitmapDisplayer(300)) //设置渐入的时间
			    .build();
		// initView posts the delayed detail request, and the handler's media display uses options,
		// so options has to be built before this call.
		initView();
	}
	private void initView() {
		//初始化UI
		home_work_obj = (TextView)findViewById(R.id.home_work_obj);
		do_home_work_time = (TextView)findViewById(R.id.do_home_work_time);
		
		homework_detail_btn = (ImageButton)findViewById(R.id.homework_detail_btn);
		
		
		createTimeTv = (TextView)findViewById(R.id.create_time_tv);
		
		auidoSnack = (ImageView)findViewById(R.id.audio_snack_iv);
		// Nothing plays until a type-2 media item in the detail response has set playUrl.
		auidoSnack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(playUrl != null){
					SystemPlay.playAudio(HomeworkDetailInfoActivity.this, playUrl);
				}
			}
		});
		
		workTextTv = (TextView)findViewById(R.id.work_answer_text);
		
		layoutAudioView = (View)findViewById(R.id.layout_homework_audio);
		
		//初始化gridview
		imgGv = (GridView) findViewById(R.id.work_img_gv);
		videoGv = (GridView) findViewById(R.id.work_video_gv);
		
		 // The audio block is shown again only when the detail holds a type-2 item. The answer
		 // button is never made visible in this class.
		 layoutAudioView.setVisibility(View.GONE);
		homework_detail_btn.setVisibility(View.GONE);
		
		//设置老师头像显示
		ImageView headImg = (ImageView) findViewById(R.id.teacher_head_iv);
		//获取用户头像名字
		String loginMobile = "";
		// Uses the same empty-string fallback as onCreate, here to get the key for the head image
		// cache.
		if("".equals(RestClient.sUserId)){
			loginMobile = PreferenceUtils.getPrefString(HomeworkDetailInfoActivity.this, "real_account", "");
		}else{
			loginMobile = RestClient.sUserId;
		}
		//获取用户头像
		Bitmap headBit = imageCache.getBitmapFromMemCache(loginMobile);
		// On a memory-cache hit the bitmap is set directly. Otherwise VCardTask is started with
		// headImg and XMPPHelper.splitJidAndServer(loginMobile) as its argument.
		if(headBit != null){
			headImg.setImageBitmap(headBit);
		}else{
			//获取头像
			new VCardTask(HomeworkDetailInfoActivity.this, loginMobile, headImg).execute(
					new String[] { XMPPHelper.splitJidAndServer(loginMobile) });
		}
		
		techerN = (TextView)findViewById(R.id.create_by_tv);
		View backView = (View) findViewById(R.id.btn_come_back);
		pro = (ProgressBar)findViewById(R.id.progress_id);
		TextView title = (TextView)findViewById(R.id.text_title);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//读取传入的作业参数
		Intent intent = getIntent();
		// Every field, including job_id, is read only inside this block. If there is no Intent, no
		// detail request is posted and the progress bar stays hidden.
		if(intent != null){			
			String clz = intent.getStringExtra("clz");
			home_work_obj.setText(clz);
			
			String time = intent.getStringExtra("time");
			// A missing "time" extra shows the finish-time label alone. The appended empty string
			// changes nothing.
			if(time == null){
				time = getResources().getString(R.string.finish_time)+"";
			}else{
			    time = (getResources().getString(R.string.finish_time))+time;
			}
			do_home_work_time.setText(time);
			
			String textString = intent.getStringExtra("titleName");
			title.setText(textString);
			
			job_id = intent.getStringExtra("id");
			// If there is no "create_time" extra, the current time is shown until the server's
			// create_date replaces it in message 19.
			long createT = intent.getLongExtra("create_time", System.currentTimeMillis());
			String createTime = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm",createT);
			createTimeTv.setText(createTime);
			// The progress bar stays visible until the handler gets message 19 or 20.
			pro.setVisibility(View.VISIBLE);
			//获取详情数据
			mHandler.postDelayed(run, 500);
			
		}
		
	}
	//获取数据
  Runnable run = new Runnable() {
		
		@Override
		public void run() {
			// job_id and user_id are read when the Runnable runs, 500 ms after posting, not when
			// it was created.
			ChildQuestionDynamicApi.getJobDetailById(mHandler,job_id,user_id);
		}
	};

	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	/**
	 * This handler is created while the Activity is constructed, so handleMessage runs on the main
	 * thread and may touch views. Message 19 carries a JobOrTipItemDetailBean, 20 carries an error
	 * string or null, and 27 carries a job id to fetch again.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 19:
				pro.setVisibility(View.GONE);
				JobOrTipItemDetailBean detailBean = (JobOrTipItemDetailBean) msg.obj;
				// If the bean or its data is null, the only visible change is that the progress
				// bar is hidden.
				if(detailBean != null && detailBean.data != null){
					String createTime = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm",detailBean.data.create_date);
					createTimeTv.setText(createTime);
					techerN.setText(detailBean.data.full_name);
					
					// A null content leaves workTextTv in whatever state the layout gave it.
					if(detailBean.data.content != null){
						workTextTv.setVisibility(View.VISIBLE);
						workTextTv.setText(detailBean.data.content);
					}
							
					//遍历所有提示数据--作业
					List<HomeworkBean.MediaBean> tipList = detailBean.data.media_list;
					if(tipList != null){
						int size = tipList.size();
						 List<HomeworkBean.MediaBean> imgList = new ArrayList<HomeworkBean.MediaBean>();//图片集合
						 List<HomeworkBean.MediaBean> videoList = new ArrayList<HomeworkBean.MediaBean>();//视频集合
						 // These lists are final so the click listener can capture them. Each one
						 // is filled in the same loop order as its bean list, so a grid position
						 // points to the same item in both.
						 final ArrayList<String> imgUrlString = new ArrayList<String>();//定义图片url的ArrayList
						 final ArrayList<String> videoUrlString = new ArrayList<String>();//定义视频url的ArrayList
						 // Types 1, 2 and 3 go to video, audio and image, and any other type is
						 // skipped. With several audio items, the last one sets both the snapshot
						 // and playUrl. For example, types [3,1,3,2] give two images, one video
						 // and the audio from the fourth item.
						 for(int i=0; i<size;i++){
							 HomeworkBean.MediaBean mediaBean = tipList.get(i);
							 switch(mediaBean.file_type_dsid){
							 case 1://视频
								 videoList.add(mediaBean);
								 videoUrlString.add(mediaBean.media_url);
								 break;
								 
							 case 2://语音
								 loader.displayImage(mediaBean.media_snapshot,auidoSnack,options);
								 layoutAudioView.setVisibility(View.VISIBLE);
								 //记录下语音地址
								 playUrl = mediaBean.media_url;
								 break;
								 
							 case 3://图片
								 imgList.add(mediaBean);
								 imgUrlString.add(mediaBean.media_url);
								 break;
							 default:
								 break;
							 }
						 }
						 // The image grid is shown only when at least one type-3 item was found.
						 if(imgList.size()>0 && imgGv != null){
							 imgGv.setVisibility(View.VISIBLE);
							 imgGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									
										// position indexes imgUrlString, which matches the
										// adapter's imgList order, so the pager opens on the
										// tapped image.
										CameraOprate.startImagePagerActivity(HomeworkDetailInfoActivity.this, position, imgUrlString);
								}
							});
							 AnswerImageListAdapter imgAdapter = new AnswerImageListAdapter(imgList,loader,getLayoutInflater(),options);
							 imgGv.setAdapter(imgAdapter);
							 imgAdapter.notifyDataSetChanged();
						 }else{
							 imgGv.setVisibility(View.GONE);
						 }
						 //填充视频
						 if(videoList.size()>0 && videoGv != null){
							 // The video grid gets no click listener here, so item taps are left
							 // to the adapter's views.
							 videoGv.setVisibility(View.VISIBLE);
							 
							 AnswerVideoGridAdapter videoAdapter = new AnswerVideoGridAdapter(videoList,loader,getLayoutInflater(),options);
							 videoGv.setAdapter(videoAdapter);
							 videoAdapter.notifyDataSetChanged(); 
						 }else{
							 videoGv.setVisibility(View.GONE);
						 }
					}					
				}
				break;
			case 20:
				pro.setVisibility(View.GONE);
				// A null error string falls back to the generic R.string.err text.
				String error = (String) msg.obj;
				if(error == null){
					Toast.makeText(HomeworkDetailInfoActivity.this, R.string.err, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(HomeworkDetailInfoActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				break;				
			case 27:
				// This local job_id hides the field, so the field keeps the id from the Intent.
				// The progress bar is shown again until the new response arrives.
				String job_id = (String)msg.obj;
				pro.setVisibility(View.VISIBLE);
				ChildQuestionDynamicApi.getJobDetailById(mHandler,job_id,user_id);
				
				break;
			default:
				break;
			}
		};
	};	
}

/*
 * Shows one saved favourite post: it reads a news id, a jid and a display name from the launching
 * Intent, asks SettingApi.getFavDatail for the details, and fills the reused class-dynamic item
 * layout when mHandler receives the result. The poster's avatar comes from ImageCache or, on a
 * miss, from a VCardTask. Two inner adapters feed the grids: one for the post's media and one for
 * its reply comments. In both, tapping a media item opens a video or audio viewer by MIME type, or
 * ImagePagerActivity for photos.
 */
package com.sollario.parent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.SettingApi;
import com.sollario.parent.model.ClassDynMediaComment;
import com.sollario.parent.model.ClassDynamicBean;
import com.sollario.parent.model.FavDetailBean;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

public class FavDetailActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = FavDetailActivity.class.getSimpleName();
	/**
	 * Defaults to 0 when the Intent has no "news_id" extra, and that value is still sent to the
	 * request.
	 */
	private int news_id;
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private ProgressBar pro;
	//家长动态
	private TextView parentsName;
	private TextView parentsDynamicText;
	private TextView classDynamicRateText;
	private LinearLayout dynamicBtnLayout;
	private ImageView parentsHeaderImg;
	private GridView parentsDynamicGridview;
	private GridView classDynamicReplyGridview;
	private String useName;

	/**
	 * Passed through XMPPHelper.splitJidAndServer to form the memory-cache key and the VCardTask
	 * argument for the avatar.
	 */
	private String jid;

    private ImageCache imageCache = ImageCache.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list-item layout is reused as the page; the included action bar section is hidden in
		// that layout by default, so it is switched on here.
		setContentView(R.layout.class_dynamic_item);
		findViewById(R.id.layout_include).setVisibility(View.VISIBLE);

		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("我的收藏");

		news_id = getIntent().getIntExtra("news_id", 0);
		jid = getIntent().getStringExtra("jid");
		useName = getIntent().getStringExtra("use_name");
		parentsName = (TextView) findViewById(R.id.parents_name);
		parentsDynamicText = (TextView) findViewById(R.id.parents_dynamic_text);
		classDynamicRateText = (TextView) findViewById(R.id.class_dynamic_rate_text);
		dynamicBtnLayout = (LinearLayout) findViewById(R.id.dynamic_btn_layout);
		parentsHeaderImg = (ImageView) findViewById(R.id.parents_header_img);
		parentsDynamicGridview = (GridView) findViewById(R.id.parents_dynamic_img_gridview);
		classDynamicReplyGridview=(GridView) findViewById(R.id.class_dynamic_reply_gv);
		// This screen only displays the post, so the action buttons and rate text from the item
		// layout are hidden.
		dynamicBtnLayout.setVisibility(View.GONE);
		classDynamicRateText.setVisibility(View.GONE);

		// Every view is bound before the request starts because the handler writes to them; the
		// progress bar stays visible until the result message arrives.
		pro.setVisibility(View.VISIBLE);
		SettingApi.getFavDatail(this, mHandler, news_id);

	}

	@Override
	public void onClick(View v) {
		if(v == actionbar_back_btn){
			this.finish();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views directly.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 40007 is handled; any other message code is ignored and leaves the
			// progress bar showing.
			switch(msg.what){
			//收藏详情
			case 40007:
				pro.setVisibility(View.GONE);
				// The avatar is loaded before the payload is checked, so it appears even when the
				// bean or its data is null.
				Bitmap bitmap = imageCache.getBitmapFromMemCache(XMPPHelper.splitJidAndServer(jid));
				if(bitmap != null){
					parentsHeaderImg.setImageBitmap(bitmap);
				}else{
					new VCardTask(FavDetailActivity.this,jid,parentsHeaderImg).execute(XMPPHelper.splitJidAndServer(jid));
				}
				FavDetailBean mFavDetailBean = (FavDetailBean) msg.obj;
				// A null bean or null favDetailData leaves the name, text and grids as the layout
				// defines them.
				if(mFavDetailBean != null && mFavDetailBean.favDetailData != null){
					
					parentsName.setText(useName);
					parentsDynamicText.setText(mFavDetailBean.favDetailData.content);
					
					// The grids get adapters only when their list is non-empty, so an empty or
					// null list leaves the grid without an adapter.
					if(mFavDetailBean.favDetailData.media_list != null && mFavDetailBean.favDetailData.media_list.size()>0){
						parentsDynamicAdapter = new ParentsDynamicAdapter();
						parentsDynamicAdapter.setMediaList(mFavDetailBean.favDetailData.media_list);
						parentsDynamicGridview.setAdapter(parentsDynamicAdapter);
					}
					if(mFavDetailBean.favDetailData.media_comments!= null && mFavDetailBean.favDetailData.media_comments.size()>0){
						// The reply grid is made visible only here, so a post without comments
						// keeps the layout's default visibility.
						classDynamicReplyGridview.setVisibility(View.VISIBLE);
						classDynamicReplyAdapter = new ClassDynamicReplyAdapter();
						classDynamicReplyAdapter.setMediaComments(mFavDetailBean.favDetailData.media_comments);
						classDynamicReplyGridview.setAdapter(classDynamicReplyAdapter);
					}
				}
				break;

			}
		};

	};
    /**
     * Both adapters are created in the handler, so they stay null until the details arrive.
     */
    private ParentsDynamicAdapter parentsDynamicAdapter;
    private ClassDynamicReplyAdapter classDynamicReplyAdapter;

    /**
     * Backs the post's media grid; every cell shows one media item and opens it on tap.
     */
    private class ParentsDynamicAdapter extends BaseAdapter{
        private List<ClassDynamicBean.ClassDynamicData.ClassDynamicMedia> mediaList;

        /**
         * Reused across clicks and cleared before each photo launch, so it never carries URLs from
         * an earlier tap.
         */
        final ArrayList<String> imgUrlString = new ArrayList<>();
        public void setMediaList(List<ClassDynamicBean.ClassDynamicData.ClassDynamicMedia> mediaList) {
            this.mediaList = mediaList;
        }

        @Override
        public int getCount() {
            // A null list yields zero cells, so the grid draws nothing until setMediaList has been
            // called.
            return mediaList == null?0:mediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaList == null?null:mediaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if(convertView == null){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(FavDetailActivity.this).inflate(R.layout.class_dynamic_media_item, null);
                vh.classDynamicMediaImg = (ImageView) convertView.findViewById(R.id.class_dynamic_media_img);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            // The image is requested on every bind, because a recycled view may still hold the
            // picture of another position.
            mImageLoader.displayImage(mediaList.get(position).media_url, vh.classDynamicMediaImg, options);
            // A new listener is set on every bind so the click uses this bind's position and not
            // the one the recycled view had before.
            vh.classDynamicMediaImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(mediaList.size() >= 1){
                        int type = mediaList.get(position).file_type_dsid;
                        String playUrl;
                        Intent mIntent = null;
                        if(type == 1 || type == 2){
                            mIntent = new Intent();
                            playUrl = mediaList.get(position).media_url;
                            if(type == 1){
                                mIntent.setDataAndType(Uri.parse(playUrl), "video/*");
                            }
                            else if(type == 2){
                                mIntent.setDataAndType(Uri.parse(playUrl), "audio/*");
                            }
                        }
                        //相片
                        else if (type == 3){
                            //如果图片列表中有内容则在进入ImagePagerActiviy之前先清空
                            if(imgUrlString != null){
                                // Only the tapped photo goes to the pager: tapping the third cell
                                // sends a one-item list holding that cell's URL, with start
                                // position 0.
                                imgUrlString.clear();
                            }
                            imgUrlString.add(
                                    mediaList.get(position).media_url);
                            Intent intent = new Intent();
                            mIntent = new Intent(FavDetailActivity.this, ImagePagerActivity.class);
                            mIntent.putExtra("com.sollario.parent.IMAGE_POSITION", 0);
                            mIntent.putStringArrayListExtra("com.sollario.parent.IMAGES",imgUrlString);
                        }else{
                            // Any other type shows a toast and leaves mIntent null, so the check
                            // below starts nothing.
                            Toast.makeText(FavDetailActivity.this, "此资源不支持播放", Toast.LENGTH_LONG).show();;
                        }
                        if(mIntent != null){
                            startActivity(mIntent);
                        }
                    }
                }
            });
            return convertView;
        }

        class ViewHolder{
            ImageView classDynamicMediaImg;
        }
    }

    /**
     * Backs the reply grid; each cell shows one comment as text, or as a label plus thumbnail when
     * it carries media and no text.
     */
    private class ClassDynamicReplyAdapter extends BaseAdapter{
        private List<ClassDynMediaComment> mediaComments;
        final ArrayList<String> imgUrlString = new ArrayList<>();
        public void setMediaComments(List<ClassDynMediaComment> mediaComments) {
            this.mediaComments = mediaComments;
        }

        @Override
        public int getCount() {
            return mediaComments == null?0:mediaComments.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaComments == null?null:mediaComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Read before the holder is set up, so the listener below captures this position's
            // comment as a final local.
            final ClassDynMediaComment mClassDynamicMediaComment = mediaComments.get(position);
            ViewHolder vh;
            if(convertView == null){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(FavDetailActivity.this).inflate(R.layout.class_dynamic_reply_item, null);
                vh.class_dynamic_reply = (TextView) convertView.findViewById(R.id.class_dynamic_reply);
                vh.class_dynamic_reply_text = (TextView) convertView.findViewById(R.id.class_dynamic_reply_text);
                vh.class_dynamic_reply_img = (ImageView) convertView.findViewById(R.id.class_dynamic_reply_img);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            // Display name example: full_name "Li" with user_role 4 and gender_type "F" becomes
            // "Li" plus the mother suffix; other roles, or other or null genders, keep the bare
            // full_name, and a null full_name starts from "".
            String name = "";
            if(mClassDynamicMediaComment.full_name != null){
                name = mClassDynamicMediaComment.full_name;
            }
            //user_role 4 是家长
            if(mClassDynamicMediaComment.user_role == 4){
                if(mClassDynamicMediaComment.gender_type != null && mClassDynamicMediaComment.gender_type.equals("M")){
                    name += "爸爸";
                }else if(mClassDynamicMediaComment.gender_type != null && mClassDynamicMediaComment.gender_type.equals("F")){
                    name += "妈妈";
                }
            }
            // Both branches show only the text row: with content it reads "name：content", without
            // content it reads "name：赞".
            if(mClassDynamicMediaComment.content != null){
                vh.class_dynamic_reply_text.setText(name+"："+mClassDynamicMediaComment.content);
                vh.class_dynamic_reply_text.setVisibility(View.VISIBLE);
                vh.class_dynamic_reply.setVisibility(View.GONE);
                vh.class_dynamic_reply_img.setVisibility(View.GONE);
            }else if(mClassDynamicMediaComment.content == null){
                vh.class_dynamic_reply_text.setText(name+"：赞");
                vh.class_dynamic_reply_text.setVisibility(View.VISIBLE);
                vh.class_dynamic_reply.setVisibility(View.GONE);
                vh.class_dynamic_reply_img.setVisibility(View.GONE);
            }
			/*
			 * 回复内容如果是图片的话
			 */
            if(mClassDynamicMediaComment.comment_media_list != null
                    && mClassDynamicMediaComment.comment_media_list.size() > 0
                    && mClassDynamicMediaComment.content==null){
                // Only the first attachment's snapshot is shown; this overrides the text row set
                // above, switching to the label plus thumbnail layout.
                mImageLoader.displayImage(mClassDynamicMediaComment.comment_media_list.get(0).media_snapshot, vh.class_dynamic_reply_img, options);
                vh.class_dynamic_reply.setText(name+"：赞");
                vh.class_dynamic_reply_img.setVisibility(View.VISIBLE);
                vh.class_dynamic_reply.setVisibility(View.VISIBLE);
                vh.class_dynamic_reply_text.setVisibility(View.GONE);
            }
            //评论图片浏览大图
            vh.class_dynamic_reply_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The media type is taken from the first attachment; for photos every
                    // attachment URL is sent to the pager, starting at position 0.
                    if(mClassDynamicMediaComment.comment_media_list.size() >= 1){
                        int type = mClassDynamicMediaComment.comment_media_list.get(0).file_type_dsid;
                        String playUrl;
                        Intent mIntent = new Intent();
                        if(type == 1 || type == 2){
                            playUrl = mClassDynamicMediaComment.comment_media_list.get(0).media_url;
                            if(type == 1){
                                mIntent.setDataAndType(Uri.parse(playUrl), "video/*");
                            }
                            else if(type == 2){
                                mIntent.setDataAndType(Uri.parse(playUrl), "audio/*");
                            }
                        }
                        //相片
                        else if (type == 3){
                            //如果图片列表中有内容则在进入ImagePagerActiviy之前先清空
                            if(imgUrlString != null){
                                imgUrlString.clear();
                            }
                            for(int i=0; i<mClassDynamicMediaComment.comment_media_list.size(); i++){
                                imgUrlString.add(
                                        mClassDynamicMediaComment.comment_media_list.get(i).media_url);
                            }
                            mIntent = new Intent(FavDetailActivity.this, ImagePagerActivity.class);
                            mIntent.putExtra("com.sollario.parent.IMAGE_POSITION", 0);
                            mIntent.putStringArrayListExtra("com.sollario.parent.IMAGES",imgUrlString);
                        }
                        // Only types 1, 2 and 3 start an activity; other types do nothing, with no
                        // toast unlike the media grid.
                        if(type == 1 || type == 2 || type == 3) startActivity(mIntent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the three views of a reply cell so recycled cells skip findViewById.
         */
        class ViewHolder{
            TextView class_dynamic_reply;
            TextView class_dynamic_reply_text;
            ImageView class_dynamic_reply_img;
        }
    }
}

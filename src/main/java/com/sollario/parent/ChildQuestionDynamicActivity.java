/*
 * Shows a parent either a paged feed of a child's question activity (type 0) or two paged homework
 * tabs, submitted and not submitted (type 1), chosen by the "type" intent extra in onCreate.
 * loadApi, the tab taps and the upward drag in onTouch start requests through
 * ChildQuestionDynamicApi and pass it mHandler. mHandler casts each result to its bean, appends
 * the records to a per-list accumulator and rebinds the grid. The shared fields page,
 * allResourceListClearFlag and isReview decide whether a response appends a further page or
 * replaces the list, and where the grid scrolls afterwards. Nested adapters render the rows,
 * avatars (memory cache first, then VCardTask) and media thumbnails, and the not-submitted rows
 * can send an XMPP reminder to the student.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.api.SollarioInfoApi;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.model.ChildQuestionDynamicBean;
import com.sollario.parent.model.ChildQuestionDynamicBean.ChildQuestionDynamicData.ChildQuestionDynamicRecord;
import com.sollario.parent.model.ChildQuestionDynamicBean.ChildQuestionDynamicData.ChildQuestionDynamicRecord.ChildQuestionDynamicAnswerList;
import com.sollario.parent.model.ChildQuestionDynamicBean.ChildQuestionDynamicData.ChildQuestionDynamicRecord.ChildQuestionDynamicAnswerList.ChildQuestionAnwerMediaList;
import com.sollario.parent.model.ChildQuestionDynamicBean.ChildQuestionDynamicData.ChildQuestionDynamicRecord.ChildQuestionMediaList;
import com.sollario.parent.model.ChildrenHomeworkAnswerBean;
import com.sollario.parent.model.ChildrenHomeworkAnswerBean.ChildrenHomeworkAnswerData.ChildrenHomeworkAnswerRecords;
import com.sollario.parent.model.ChildrenHomeworkAnswerBean.ChildrenHomeworkAnswerData.ChildrenHomeworkAnswerRecords.ChildrenHomeworkAnswer.ChildrenHomeworkAnswerMediaList;
import com.sollario.parent.model.ChildrenHomeworkAnswerBean.ChildrenHomeworkAnswerData.ChildrenHomeworkAnswerRecords.ChildrenHomeworkMediaList;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 孩子题目动态页面
 * 
 */
public class ChildQuestionDynamicActivity extends BaseActivity implements
		OnClickListener, OnTouchListener, OnScrollListener {
	private static final String TAG = ChildQuestionDynamicActivity.class
			.getSimpleName();
	/**
	 * Overwritten in onCreate from the "type" extra, which defaults to 0 when absent; only 0
	 * (question feed) and 1 (homework tabs) set up a list.
	 */
	private int type = 1000;
	private Context mContext;

	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private ProgressBar pro;

	private String title;
	/**
	 * Taken from the "hasRZB" extra; the value "N" shows child_about_rzb_layout instead of any
	 * list and skips loading.
	 */
	private String hasRZB;
	private RelativeLayout child_about_rzb_layout;
	private Button btn_about_rzb;
	private Button btn_search_dealer;

	/**
	 * 1-based page counter shared by all three grids: onTouch increments it, stepBackEmptyPage
	 * undoes an empty step, and tab taps reset it to 1.
	 */
	private int page = 1;
	/**
	 * Page size for the question feed and the submitted tab; the not-submitted requests pass a
	 * fixed 3 instead.
	 */
	private int page_size = 2;
	/**
	 * startY is the y of the last ACTION_DOWN; tempY is startY minus the ACTION_UP y, so it is
	 * positive when the finger moved up the screen.
	 */
	private int tempY = 0;
	private int startY;

	/**
	 * Records of the most recent question response only; allChildrenQuestion holds the accumulated
	 * feed.
	 */
	private List<ChildQuestionDynamicRecord> childrenProfileRecord;

	private HomeworkListAdapter homeworkListAdapter;
	private QuestionDynamicAdapter mQuestionDynamicAdapter;

	// 家长只显示题目动态展示列表，
	private GridView gridChildQuestionDynamicList;
	/**
	 * Only the first tap on the not-submitted tab clears it, and nothing sets it back.
	 */
	private boolean isFirst = true;

	/**
	 * Set by onActivityResult before a refresh so mHandler scrolls back to reviewPosition; onTouch
	 * clears it when it requests a further page.
	 */
	private boolean isReview = false;
	/**
	 * Row index of the question whose reply button was tapped last; -1 until then.
	 */
	private int reviewPosition = -1;

	/**
	 * Written by QuestionDynamicAdapter.getView for each row just before that row's answer adapter
	 * reads it; null when the row has no answers.
	 */
	private List<ChildQuestionDynamicAnswerList> questionDynamicAnswerLists = null;
	/**
	 * Last values reported by onScroll from whichever grid scrolled most recently; onTouch uses
	 * them to tell whether the last item is on screen.
	 */
	private int gridViewFirstVisibleItem;
	private int gridViewVisibleItemCount;
	private int gridViewTotalItemCount;

	/**
	 * Accumulated question records across pages; the same list object is handed to
	 * mQuestionDynamicAdapter on every response.
	 */
	private List<ChildQuestionDynamicRecord> allChildrenQuestion = new ArrayList<ChildQuestionDynamicRecord>();

	// 家长只显示作业列表 已提交和未提交两个Tab
	private LinearLayout linearHomework;
	private GridView gvHaveSubmitList;
	private GridView gvNotSubmitList;
	private TextView tvHaveSubmit;
	private TextView tvNotSubmit;
	private TextView tvHaveSubmitLine;
	private TextView tvNotSubmitLine;

	/**
	 * When true, the next list response in mHandler clears its accumulator before adding, so the
	 * result replaces what is shown; when false, records are appended and stepBackEmptyPage may
	 * roll page back.
	 */
	private boolean allResourceListClearFlag;
	/**
	 * Accumulated submitted-homework records shown in gvHaveSubmitList.
	 */
	private List<ChildrenHomeworkAnswerRecords> allAnswerRecords = new ArrayList<ChildrenHomeworkAnswerRecords>();
	/**
	 * Total from the last submitted response, clamped to at least 0, shown in the tab label.
	 */
	private int submitCount;

	/**
	 * Accumulated not-submitted records for gvNotSubmitList; notSubmitCount is its clamped total.
	 */
	private List<ChildrenHomeworkAnswerRecords> allNotAnswerRecords = new ArrayList<ChildrenHomeworkAnswerRecords>();
	private int notSubmitCount;

	/**
	 * Renders one homework record per row for both tabs; isAnswer true shows the student's
	 * submission and any teacher evaluation, false hides the submission and shows a reminder
	 * button.
	 */
	class HomeworkListAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private Context mContext;
		private List<ChildrenHomeworkAnswerRecords> list;
		private boolean isAnswer;

		public HomeworkListAdapter(Context mContext, boolean answer) {
			this.mContext = mContext;
			isAnswer = answer;
		}

		/**
		 * Keeps the reference itself, so records later added to the activity's accumulator are the
		 * ones this adapter reads.
		 */
		public void setList(List<ChildrenHomeworkAnswerRecords> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Children are looked up once per inflated view and cached in a ViewHolder tag; the
			// branches below set visibility and text explicitly because a recycled view still
			// carries the previous row's state.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.homework_list_item, null);
				vh = new ViewHolder();
				vh.teacherAvatar = (ImageView) convertView
						.findViewById(R.id.image_teacher_avatar);
				vh.studentAvatar = (ImageView) convertView
						.findViewById(R.id.image_student_avatar);
				vh.teacherName = (TextView) convertView
						.findViewById(R.id.text_teacher_name);
				vh.homeworkTitle = (TextView) convertView
						.findViewById(R.id.text_homework_name);
				vh.homeworLastSubmitTime = (TextView) convertView
						.findViewById(R.id.text_homework_last_submit_time);
				vh.homeworReleaseTime = (TextView) convertView
						.findViewById(R.id.text_homework_release_time);
				vh.studentName = (TextView) convertView
						.findViewById(R.id.text_student_name);
				vh.homeworkStudentSubmitTime = (TextView) convertView
						.findViewById(R.id.text_homework_student_submit_time);
				vh.homeworDescription = (TextView) convertView
						.findViewById(R.id.text_homework_description);
				vh.homeworkSubmitTime = (TextView) convertView
						.findViewById(R.id.text_homework_submit_time);
				vh.homeworkSubmitContent = (TextView) convertView
						.findViewById(R.id.text_homework_student_submit_content);
				vh.tvTeacherContent = (TextView) convertView
						.findViewById(R.id.tv_evaluation_content);
				vh.studentAnswer = (RelativeLayout) convertView
						.findViewById(R.id.relative_student_submit);
				vh.teacherEvaluation = (RelativeLayout) convertView
						.findViewById(R.id.relative_teacher_evaluation);
				vh.gvImageList = (GridView) convertView
						.findViewById(R.id.child_question_answer);
				vh.gvTeacherImageList = (GridView) convertView
						.findViewById(R.id.child_teacher_question);
				vh.mindBtn = (Button) convertView.findViewById(R.id.mind_btn);
				vh.rbTeacherEvaluation = (RatingBar) convertView
						.findViewById(R.id.rb_teacher_evaluation);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final ChildrenHomeworkAnswerRecords record = list.get(position);
			if (record != null) {
				// 本地缓存获取老师头像
				String loginName = record.login_name;
				// The login name goes through XMPPHelper.splitJidAndServer and the result is both
				// the memory-cache key and the VCardTask argument; an empty name leaves the avatar
				// view untouched.
				if (!TextUtils.isEmpty(loginName)) {
					// 先从内存缓存中获取，不存在再通过VCardTask加载
					loginName = XMPPHelper.splitJidAndServer(loginName);
					Bitmap bitmap = imageCache
							.getBitmapFromMemCache(loginName);
					if (bitmap != null) {
						vh.teacherAvatar.setImageBitmap(bitmap);
					} else {
						VCardTask task = new VCardTask(mContext, loginName,vh.teacherAvatar);
						task.execute(loginName);
					}
				}

				// Shows the teacher as "name(subject)", built from full_name and subject_name.
				vh.teacherName.setText(record.full_name + "(" + record.subject_name + ")");
				String title = "作业题目：" + record.name;
				vh.homeworkTitle.setText(title);
				// Both timestamps are long values formatted by TimeUtils: the deadline as a date
				// only, the release time with hours and minutes.
				vh.homeworLastSubmitTime.setText("完成时间:" + TimeUtils.getDateFromLong("yyyy-MM-dd", record.end_date));
				vh.homeworReleaseTime.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm", record.create_date));
				// Opens the homework detail with the record id as a string, the prefixed title,
				// the raw create_date and the deadline formatted as yyyy-MM-dd.
				vh.homeworkTitle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(
								ChildQuestionDynamicActivity.this,
								HomeworkDetailInfoActivity.class);
						mIntent.putExtra("id", record.id + "");
						mIntent.putExtra("clz", "作业题目：" + record.name);
						mIntent.putExtra("create_time", record.create_date);
						mIntent.putExtra("time",
								TimeUtils.getDateFromLong("yyyy-MM-dd", record.end_date));
						startActivity(mIntent);
					}
				});

				// The first media item supplies the description text, and its file_type_dsid picks
				// the grid layout: 4 gives one full-width column, any other value a three-column
				// grid.
				if (record.mediaList != null) {
					Log.d(TAG, position + "--not null--");
					if (record.mediaList.get(0).media_content != null) {
						vh.homeworDescription
								.setText(record.mediaList.get(0).media_content);
					} else {
						vh.homeworDescription.setText("");
					}
					vh.gvTeacherImageList.setVisibility(View.VISIBLE);
					ImageTeacherListAdapter imageTeacherListAdapter = new ImageTeacherListAdapter(
							mContext, record.mediaList);
					vh.gvTeacherImageList.setAdapter(imageTeacherListAdapter);
					
					if (record.mediaList.get(0).file_type_dsid == 4) {
						vh.gvTeacherImageList.setNumColumns(1);
					} else {
						vh.gvTeacherImageList.setNumColumns(3);
					}
				} else {
					// Without media the description is blanked and the grid hidden, so a recycled
					// row shows no other record's media.
					Log.d(TAG, position + "--null--");
					vh.homeworDescription.setText("");
					vh.gvTeacherImageList.setVisibility(View.GONE);
				}

				// Not-submitted tab: the answer block is hidden and the reminder button sends an
				// XMPP chat message to the student's stu_login_name.
				if (!isAnswer) {
					// 未提交提醒按钮显示
					vh.studentAnswer.setVisibility(View.GONE);
					vh.mindBtn.setVisibility(View.VISIBLE);
					vh.mindBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							XMPPConnection connection = XmppConnectionManager
									.getInstance().getConnection();
							try {
								// The body starts with the "<HOMEWORK>_" prefix, followed by the
								// request text and the homework name; remind sends it with
								// remindType 1.
								String subject = "<HOMEWORK>_"
										+ "请提交" + record.name + "的作业";
								// remind reports XMPPException itself; anything else it throws,
								// such as a NullPointerException when connection is null, is
								// caught below and reported through the same REMIND_FALSE toast.
								remind(connection, record.stu_login_name, 1,
										subject);
							} catch (Exception e) {
								mHandler.sendEmptyMessage(REMIND_FALSE);
								e.printStackTrace();
							}
						}
					});
				} else {
					// Submitted tab: the answer block is shown and is filled only when
					// record.answer is present.
					vh.studentAnswer.setVisibility(View.VISIBLE);
					if (record.answer != null) {
						Log.d(TAG, "record.answer.login_name--"
								+ record.answer.login_name);
						// 本地缓存获取学生头像
						String answerLoginName = record.answer.login_name;
						if (!TextUtils.isEmpty(answerLoginName)) {
							// 先从内存缓存中获取，不存在再通过VCardTask加载
							answerLoginName = XMPPHelper.splitJidAndServer(answerLoginName);
							Bitmap bitmap = imageCache.getBitmapFromMemCache(answerLoginName);
							if (bitmap != null) {
								vh.studentAvatar.setImageBitmap(bitmap);
							} else {
								VCardTask task = new VCardTask(mContext, answerLoginName, vh.studentAvatar);
								task.execute(answerLoginName);
							}
						}

						vh.studentName.setText(record.answer.full_name);
						// The same answer create_date appears twice: once with a literal prefix
						// inside the date pattern, once as a bare date.
						vh.homeworkStudentSubmitTime
								.setText(TimeUtils.getDateFromLong("提交时间:yyyy-MM-dd",
										record.answer.create_date));
						vh.homeworkSubmitTime
								.setText(TimeUtils.getDateFromLong("yyyy-MM-dd",
										record.answer.create_date));

						// The evaluation block appears only when teacher_has_evaluation is exactly
						// "Y"; a null comment becomes empty text, and teacher_evaluation_score
						// sets the rating bar.
						if (record.answer.teacher_has_evaluation != null
								&& record.answer.teacher_has_evaluation
										.equals("Y")) {
							vh.teacherEvaluation.setVisibility(View.VISIBLE);
							vh.tvTeacherContent
									.setText(record.answer.teacher_evaluation_comments != null ? record.answer.teacher_evaluation_comments
											: "");
							vh.rbTeacherEvaluation
									.setRating(record.answer.teacher_evaluation_score);
						} else {
							vh.teacherEvaluation.setVisibility(View.GONE);
						}

						// A new ImageListAdapter is built on every bind, and the first media
						// item's media_content becomes the submission text.
						if (record.answer.mediaList != null) {
							ImageListAdapter imageListAdapter = new ImageListAdapter(
									mContext, record.answer.mediaList);
							vh.gvImageList.setAdapter(imageListAdapter);
							vh.homeworkSubmitContent
									.setText(record.answer.mediaList.get(0).media_content);
							
							// Only non-text answers switch to 3 columns. Type 4 uses one
							// full-width column.
							if (record.answer.mediaList.get(0).file_type_dsid != 4) {
								vh.gvImageList.setNumColumns(3);
							} else {
								vh.gvImageList.setNumColumns(1);
							}
						} else {
							// Clearing the adapter and the text keeps a recycled row from showing
							// an earlier submission.
							vh.gvImageList.setAdapter(null);
							vh.homeworkSubmitContent.setText("");
						}
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView teacherAvatar;
			TextView teacherName;
			TextView homeworkTitle;
			TextView homeworLastSubmitTime;
			TextView homeworReleaseTime;
			TextView tvTeacherContent;

			ImageView studentAvatar;
			TextView studentName;
			TextView homeworkStudentSubmitTime;
			TextView homeworDescription;
			TextView homeworkSubmitTime;
			TextView homeworkSubmitContent;

			RelativeLayout studentAnswer;
			RelativeLayout teacherEvaluation;
			GridView gvImageList;
			GridView gvTeacherImageList;
			Button mindBtn;
			RatingBar rbTeacherEvaluation;
		}

		/**
		 * 作业
		 */
		class ImageListAdapter extends BaseAdapter {

			/**
			 * Backs the thumbnail grid of a student's submission; a tap opens a player or the
			 * image pager depending on file_type_dsid.
			 */
			private ImageLoader load = ImageLoader.getInstance();
			/**
			 * Reused across taps; it holds one URL at a time.
			 */
			final ArrayList<String> imgUrlString = new ArrayList<String>();
			private Context mContext;
			private List<ChildrenHomeworkAnswerMediaList> list;

			public ImageListAdapter(Context mContext,
					List<ChildrenHomeworkAnswerMediaList> list) {
				this.mContext = mContext;
				this.list = list;
			}

			@Override
			public int getCount() {
				return list != null ? list.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return list != null ? list.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder vh = null;
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.image_item, null, false);
					vh.image = (ImageView) convertView
							.findViewById(R.id.photo_iv);
					vh.text = (TextView) convertView.findViewById(R.id.text_description);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				// Set on every bind, and a snapshot is loaded for every item here, type 4
				// included.
				vh.image.setVisibility(View.VISIBLE);

				load.displayImage(list.get(position).media_snapshot, vh.image);
				vh.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The URL list belongs to the adapter and is cleared on each tap, so the
						// pager receives only the tapped item's URL.
						imgUrlString.clear();
						imgUrlString.add(list.get(position).media_url);
						Intent mIntent = null;
						if (list.get(position).file_type_dsid == 1) {
							mIntent = new Intent();
							mIntent.setDataAndType(
									Uri.parse(list.get(position).media_url),
									"video/*");
						} else if (list.get(position).file_type_dsid == 2) {
							mIntent = new Intent();
							mIntent.setDataAndType(
									Uri.parse(list.get(position).media_url),
									"audio/*");
						} else if (list.get(position).file_type_dsid == 3) {
							mIntent = new Intent(mContext,ImagePagerActivity.class);
							mIntent.putExtra("com.sollario.parent.IMAGE_POSITION",0);
							mIntent.putStringArrayListExtra("com.sollario.parent.IMAGES", imgUrlString);
						}
						else {
							Toast.makeText(ChildQuestionDynamicActivity.this,"此资源不支持播放", Toast.LENGTH_LONG).show();
						}
						// Only a built intent is started; setting the shared clear flag makes the
						// next list response in mHandler replace its accumulated records instead
						// of appending to them.
						if (mIntent != null) {
							allResourceListClearFlag = true;
							mContext.startActivity(mIntent);
						}
					}
				});
				return convertView;
			}

			class ViewHolder {
				ImageView image;
				TextView text;
			}
		}

	}

	/**
	 * Media grid for the teacher's homework content, used by HomeworkListAdapter; taps are handled
	 * as in the submission grid, but type 4 items show no thumbnail.
	 */
	class ImageTeacherListAdapter extends BaseAdapter {

		private ImageLoader load = ImageLoader.getInstance();
		final ArrayList<String> imgTeacherUrlString = new ArrayList<String>();
		private Context mContext;
		private List<ChildrenHomeworkMediaList> list;

		public ImageTeacherListAdapter(Context mContext,
				List<ChildrenHomeworkMediaList> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.image_item, null, false);
				vh.image = (ImageView) convertView
						.findViewById(R.id.photo_iv);
				vh.text = (TextView) convertView.findViewById(R.id.text_description);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// setImageDrawable(null) clears whatever a recycled view showed for a type 4 item;
			// other types load media_snapshot through the ImageLoader singleton.
			if (list.get(position).file_type_dsid == 4) {
				vh.image.setImageDrawable(null);
			} else {
				load.displayImage(list.get(position).media_snapshot,
							vh.image);
			}

			vh.image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// As in the submission grid, the URL list is rebuilt with just the
							// tapped item before the intent is chosen.
							imgTeacherUrlString.clear();
							imgTeacherUrlString.add(list.get(position).media_url);
							Intent mIntent = null;
							if (list.get(position).file_type_dsid == 1) {
								mIntent = new Intent();
								mIntent.setDataAndType(
										Uri.parse(list.get(position).media_url),
										"video/*");
							} else if (list.get(position).file_type_dsid == 2) {
								mIntent = new Intent();
								mIntent.setDataAndType(
										Uri.parse(list.get(position).media_url),
										"audio/*");
							} else if (list.get(position).file_type_dsid == 3) {
								mIntent = new Intent(mContext,ImagePagerActivity.class);
								mIntent.putExtra("com.sollario.parent.IMAGE_POSITION",0);
								mIntent.putStringArrayListExtra("com.sollario.parent.IMAGES", imgTeacherUrlString);
							}
							else {
								Toast.makeText(
										ChildQuestionDynamicActivity.this,
										"此资源不支持播放", Toast.LENGTH_LONG).show();
							}
							if (mIntent != null) {
								allResourceListClearFlag = true;
								mContext.startActivity(mIntent);
							}
						}
					});
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}
	}

	/**
	 * Lists the replies under one question; each row shows the replier's name and, taken from the
	 * first media item only, text, a playable snapshot or an image grid.
	 */
	private class QuestionAnswerAdapter extends BaseAdapter {

		private List<ChildQuestionDynamicAnswerList> answerList;

		public void setAnswerList(
				List<ChildQuestionDynamicAnswerList> answerList) {
			this.answerList = answerList;
		}

		@Override
		public int getCount() {
			return answerList != null ? answerList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return answerList != null ? answerList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the media list of the row bound most recently; every getView call overwrites it.
		 */
		private List<ChildQuestionAnwerMediaList> mediaList;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;

			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.question_answer_item, null);
				vh.answer_person_name = (TextView) convertView
						.findViewById(R.id.answer_person_name);
				vh.answer_text = (TextView) convertView
						.findViewById(R.id.answer_text);
				vh.answer_image = (ImageView) convertView
						.findViewById(R.id.answer_image);
				vh.gridView = (GridView) convertView
						.findViewById(R.id.child_question_answer);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final ChildQuestionDynamicAnswerList questionAnswerBean = answerList
					.get(position);

			// For role_user 4 a suffix follows the name: the father suffix for gender "M", the
			// mother suffix for "F", none otherwise. Example: full_name "Name", role 4, gender "F"
			// gives the label "Name妈妈:".
			String name = "";
			if (questionAnswerBean.full_name != null) {
				name = questionAnswerBean.full_name;
			}
			if (questionAnswerBean.role_user == 4) {
				if (questionAnswerBean.gender_type != null
						&& questionAnswerBean.gender_type.equals("M")) {
					name += "爸爸";
				} else if (questionAnswerBean.gender_type != null
						&& questionAnswerBean.gender_type.equals("F")) {
					name += "妈妈";
				}
			}
			// The name label is written only when full_name is non-null.
			if (questionAnswerBean.full_name != null) {
				vh.answer_person_name.setText(name + ":");
			}

			mediaList = questionAnswerBean.mediaList;
			// Only mediaList.get(0) decides the layout: 4 shows text only, 1 or 2 show text plus a
			// tappable snapshot, 3 shows text plus an image grid, and any other type shows a toast
			// while binding.
			if (mediaList != null && mediaList.size() >= 1) {
				final int type = mediaList.get(0).file_type_dsid;
				if (type == 4) {
					vh.answer_text.setText(mediaList.get(0).media_content);
					vh.answer_image.setVisibility(View.GONE);
					vh.gridView.setVisibility(View.GONE);
				} else if (type == 2 || type == 1) {
					vh.answer_text.setText(mediaList.get(0).media_content);
					vh.gridView.setVisibility(View.GONE);
					vh.answer_image.setVisibility(View.VISIBLE);
					imageLoader.displayImage(mediaList.get(0).media_snapshot,
							vh.answer_image);
					// type and playUrl are final locals so the click listener below can read them.
					final String playUrl = mediaList.get(0).media_url;
					vh.answer_image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent();
							if (type == 1) {
								mIntent.setDataAndType(Uri.parse(playUrl),
										"video/*");
							} else if (type == 2) {
								mIntent.setDataAndType(Uri.parse(playUrl),
										"audio/*");
							}
							// The intent carries only data and a MIME type, so the system chooses
							// a matching player.
							startActivity(mIntent);
						}
					});
				} else if (type == 3) {
					vh.answer_text.setText(mediaList.get(0).media_content);
					vh.answer_image.setVisibility(View.GONE);
					vh.gridView.setVisibility(View.VISIBLE);

					// Type 3 copies the list reference into the activity field imageList and hands
					// it to the ImageListAdapter class from the adapter package, not to the nested
					// ImageListAdapter above.
					imageList = mediaList;
					if (imageList != null) {
						com.sollario.parent.adapter.ImageListAdapter imageListAdapter = new com.sollario.parent.adapter.ImageListAdapter(
								mContext, imageList);
						vh.gridView.setAdapter(imageListAdapter);
					}
				} else {
					Toast.makeText(ChildQuestionDynamicActivity.this,
							"此资源不支持播放", Toast.LENGTH_LONG).show();
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView answer_person_name;
			TextView answer_text;
			ImageView answer_image;
			GridView gridView;
		}

	}

	/**
	 * Feed adapter: one row per question record, with child name, class, subject, title, avatar, a
	 * homework link, a grid of the question's media and a nested grid of replies.
	 */
	private class QuestionDynamicAdapter extends BaseAdapter {

		List<ChildQuestionDynamicRecord> record;

		/**
		 * Id of the question whose reply button was tapped last; it is sent to the reply screen.
		 */
		long questionId;

		public void setRecord(List<ChildQuestionDynamicRecord> record) {
			this.record = record;
		}

		@Override
		public int getCount() {
			return record != null ? record.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return record != null ? record.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.child_question_dynamic_item, null);
				vh.child_header_img = (ImageView) convertView
						.findViewById(R.id.child_header_img);
				vh.child_name = (TextView) convertView
						.findViewById(R.id.child_name);
				vh.homework_title = (TextView) convertView
						.findViewById(R.id.child_homework_title);
				vh.child_class_and_grades = (TextView) convertView
						.findViewById(R.id.child_class_and_grades);
				vh.child_question_subject = (TextView) convertView
						.findViewById(R.id.child_question_subject);
				vh.child_question_title = (TextView) convertView
						.findViewById(R.id.child_question_title);
				vh.child_question_body_layout = (RelativeLayout) convertView
						.findViewById(R.id.child_question_body_layout);
				vh.child_question_reply = (ImageView) convertView
						.findViewById(R.id.question_reply_img);
				vh.child_question_body_play_btn = (ImageButton) convertView
						.findViewById(R.id.child_question_body_play_btn);
				vh.child_question_body_paly_time = (TextView) convertView
						.findViewById(R.id.child_question_body_paly_time);
				vh.child_question_submit_time = (TextView) convertView
						.findViewById(R.id.child_question_submit_time);
				vh.child_question_answer = (GridView) convertView
						.findViewById(R.id.child_question_answer);
				vh.child_question = (GridView) convertView
						.findViewById(R.id.child_question);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final ChildQuestionDynamicRecord dynamicRecord = record
					.get(position);
			// These text fields are set only when non-null; homework_title further down is the
			// exception and is blanked when missing.
			if (dynamicRecord.full_name != null) {
				vh.child_name.setText(dynamicRecord.full_name);
			}

			if (dynamicRecord.clz_Name != null) {
				vh.child_class_and_grades.setText(dynamicRecord.clz_Name);
			}

			if (dynamicRecord.subject_name != null) {
				vh.child_question_subject.setText(dynamicRecord.subject_name);
			}

			if (dynamicRecord.name != null) {
				vh.child_question_title.setText(dynamicRecord.name);
			}

			// The answer list is staged in the activity field questionDynamicAnswerLists and read
			// back a few lines below; an empty list is treated like null, so the reply grid shows
			// nothing.
			if (dynamicRecord.answerList != null
					&& dynamicRecord.answerList.size() > 0) {
				questionDynamicAnswerLists = dynamicRecord.answerList;
			} else {
				questionDynamicAnswerLists = null;
			}
			// 本地缓存获取头像
			String loginName = dynamicRecord.login_name;
			// Same avatar lookup as the homework rows: memory cache under the split login name,
			// otherwise a VCardTask that fills child_header_img.
			if (!TextUtils.isEmpty(loginName)) {
				// 先从内存缓存中获取，不存在再通过VCardTask加载
				loginName = XMPPHelper.splitJidAndServer(loginName);
				Bitmap bitmap = imageCache.getBitmapFromMemCache(loginName);
				if (bitmap != null) {
					vh.child_header_img.setImageBitmap(bitmap);
				} else {
					VCardTask task = new VCardTask(ChildQuestionDynamicActivity.this, loginName,vh.child_header_img);
					task.execute(loginName);
				}
			}
			
			if (dynamicRecord.homework_name != null) {
				vh.homework_title.setText(dynamicRecord.homework_name);
			}else {
				vh.homework_title.setText("");
			}
			// 显示题目内容
			if (dynamicRecord.mediaList != null) {
				QuestionListAdapter questionListAdapter = new QuestionListAdapter(
						mContext, dynamicRecord.mediaList);
				vh.child_question.setAdapter(questionListAdapter);
			} else {
				vh.child_question.setAdapter(null);
			}

			// A fresh answer adapter is created on every bind, set on the grid, and then given the
			// staged list.
			QuestionAnswerAdapter mQuestionAnswerAdapter = new QuestionAnswerAdapter();
			vh.child_question_answer.setAdapter(mQuestionAnswerAdapter);

			mQuestionAnswerAdapter.setAnswerList(questionDynamicAnswerLists);

			vh.child_question_reply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 记录并进入评论界面，评论后，刷新
					reviewPosition = position;

					// Starts PublishClzDynamicActivity with type 100, the question id and its
					// title, using request code 0; a RESULT_OK with need_refresh true makes
					// onActivityResult reload the feed and return to reviewPosition.
					Intent intent = new Intent(
							ChildQuestionDynamicActivity.this,
							PublishClzDynamicActivity.class);
					intent.putExtra("type", 100);
					questionId = record.get(position).id;
					intent.putExtra("questionId", questionId);
					intent.putExtra("questionTitle", dynamicRecord.name);
					startActivityForResult(intent, 0);
				}
			});

			// Opens the detail of the homework this question belongs to, with the id as a string
			// and the deadline formatted as yyyy年MM月dd日.
			vh.homework_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChildQuestionDynamicActivity.this,
							HomeworkDetailInfoActivity.class);
					intent.putExtra("clz", dynamicRecord.clz_Name);
					intent.putExtra("titleName", dynamicRecord.homework_name);
					intent.putExtra("id", "" + dynamicRecord.homework_id);
					String  finishTime = TimeUtils.getDateFromLong("yyyy年MM月dd日",dynamicRecord.homework_end_date);
					intent.putExtra("time", finishTime);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView child_header_img;
			TextView child_name;
			RelativeLayout child_question_body_layout;
			ImageView child_question_body_img;
			ImageButton child_question_body_play_btn;
			TextView child_question_body_paly_time;
			ImageView child_question_reply;
			TextView child_question_title;
			TextView child_question_subject;
			TextView child_class_and_grades;
			TextView child_question_submit_time;
			GridView child_question_answer;
			GridView child_question;
			TextView homework_title;
		}

	}

	/**
	 * Shared bitmap memory cache that every adapter checks before it starts a VCardTask.
	 */
	private ImageCache imageCache = ImageCache.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set first because the adapters inflate their rows with it.
		mContext = this;
		setContentView(R.layout.activity_child_question_dynamic);
		// 获取上一个界面传来的参数值
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		hasRZB = getIntent().getStringExtra("hasRZB");

		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		// 没有如智榜
		child_about_rzb_layout = (RelativeLayout) findViewById(R.id.relative_track_rzb);
		btn_about_rzb = (Button) findViewById(R.id.btn_about_rzb);
		btn_search_dealer = (Button) findViewById(R.id.search_dealer);

		// jid names the chat rows that markAsRead updates; it may be absent, in which case nothing
		// is marked.
		String jid = getIntent().getStringExtra("jid");
		// Type 0 stores the current time under the per-user key userId + "question" and gives the
		// feed grid the touch and scroll handlers that drive paging.
		if (type == 0) {
			PreferencesUtils.putLong(this, Constants.getUserId(this)
					+ "question", System.currentTimeMillis());

			gridChildQuestionDynamicList = (GridView) findViewById(R.id.child_question_dynamic_list);
			mQuestionDynamicAdapter = new QuestionDynamicAdapter();
			gridChildQuestionDynamicList.setOnTouchListener(this);
			gridChildQuestionDynamicList.setOnScrollListener(this);
			Log.d(TAG, "jid---" + jid);
			// The mark is posted 500 ms later on a main-thread Handler, so it runs after onCreate
			// returns.
			markAsReadDelayed(jid, 500);
		} else if (type == 1) {
			// Type 1 stores the time under userId + "homework"; both tab grids then get the touch
			// and scroll handlers, so either grid can request its next page.
			PreferencesUtils.putLong(this, Constants.getUserId(this)
					+ "homework", System.currentTimeMillis());

			// 作业
			linearHomework = (LinearLayout) findViewById(R.id.linear_homework_list);
			gvHaveSubmitList = (GridView) findViewById(R.id.have_submit_list);
			gvNotSubmitList = (GridView) findViewById(R.id.not_submit_list);
			tvHaveSubmit = (TextView) findViewById(R.id.text_have_submit);
			tvNotSubmit = (TextView) findViewById(R.id.text_not_submit);
			tvHaveSubmitLine = (TextView) findViewById(R.id.have_submit_line);
			tvNotSubmitLine = (TextView) findViewById(R.id.not_submit_line);
			markAsReadDelayed(jid, 500);

			tvHaveSubmit.setOnClickListener(this);
			tvNotSubmit.setOnClickListener(this);

			gvHaveSubmitList.setOnTouchListener(this);
			gvHaveSubmitList.setOnScrollListener(this);

			gvNotSubmitList.setOnTouchListener(this);
			gvNotSubmitList.setOnScrollListener(this);
		}

		btn_about_rzb.setOnClickListener(this);
		btn_search_dealer.setOnClickListener(this);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText(title);

		/*
		 * hasRZB 为 "N" 时显示提示界面，否则显示列表并加载数据
		 */
		if (hasRZB != null && hasRZB.equals("N")) {
			child_about_rzb_layout.setVisibility(View.VISIBLE);
		} else {
			if (type == 0) {
				gridChildQuestionDynamicList.setVisibility(View.VISIBLE);
			} else if (type == 1) {
				linearHomework.setVisibility(View.VISIBLE);
			}
			// loadApi requests the first page for the chosen type.
			loadApi(type);
		}
	}
	
	/**
	 * The Handler is bound to the looper of the calling thread; called from onCreate, so
	 * markAsRead runs on the main thread after delayMillis.
	 */
	private void markAsReadDelayed(final String id, int delayMillis) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				markAsRead(id);
			}
		}, delayMillis);
	}

	// 将该会话的消息标记为已读
	private void markAsRead(String JID) {
		// Sets delivery_status to 1 for every chat row whose jid matches. Nothing happens when the
		// application's DB helper is null, or when opened with no jid (from the child-activity hub).
		ContentValues values = new ContentValues();
		values.put("delivery_status", 1);
		if (JID != null && ((SollarioApplication) getApplication()).operationDBHelper != null) {
			((SollarioApplication) getApplication()).operationDBHelper.chatUtil
					.update(values, "jid = ?",
							new String[] { JID });
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a hint to the runtime; nothing in this class depends on it.
		System.gc();
	}

	/**
	 * Receives API results and reminder outcomes on the main thread. Cases 1, 4 and 5 each hide
	 * the spinner, clear their accumulator if allResourceListClearFlag is set, append the new
	 * records and rebind their grid; an empty result rolls back the page step and shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// REMIND_TRUE and REMIND_FALSE are 1000 and 1001, apart from the codes 1, 4 and 5 used
			// for list results.
			case REMIND_TRUE:
				Toast.makeText(ChildQuestionDynamicActivity.this, "发送提醒成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case REMIND_FALSE:
				Toast.makeText(ChildQuestionDynamicActivity.this, "发送提醒失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// Question feed result, cast to ChildQuestionDynamicBean.
			case 1:
				pro.setVisibility(View.GONE);
				if (allResourceListClearFlag && allChildrenQuestion != null) {
					allChildrenQuestion.clear();
				}
				ChildQuestionDynamicBean questionDynamicData = (ChildQuestionDynamicBean) msg.obj;
				if (questionDynamicData != null
						&& questionDynamicData.data != null && questionDynamicData.data.records != null && questionDynamicData.data.records.size() >= 1) {

					childrenProfileRecord = questionDynamicData.data.records;

					allChildrenQuestion.addAll(childrenProfileRecord);

					mQuestionDynamicAdapter.setRecord(allChildrenQuestion);

					gridChildQuestionDynamicList
							.setAdapter(mQuestionDynamicAdapter);

					// After a further page the grid jumps to the last row, e.g. page 2 of size 2
					// gives a count of 4 and selects 3; after a refresh from the reply screen it
					// jumps to reviewPosition. On page 1 the selection is left alone.
					if (page != 1 && !isReview) {
						gridChildQuestionDynamicList
								.setSelection(mQuestionDynamicAdapter
										.getCount() - 1);
					} else if (page != 1 && isReview) {
						gridChildQuestionDynamicList
								.setSelection(reviewPosition);
					}
				} else {
					// With no records the grid is not rebound; only the page step is undone and a
					// toast shown.
					stepBackEmptyPage();
					Toast.makeText(ChildQuestionDynamicActivity.this,
							R.string.common_no_question, Toast.LENGTH_SHORT).show();
				}
				break;
			// Submitted tab result; the count label is updated even when no records come back.
			case 4:
				pro.setVisibility(View.GONE);

				if (allResourceListClearFlag && allAnswerRecords != null) {
					allAnswerRecords.clear();
				}
				ChildrenHomeworkAnswerBean answerBean = (ChildrenHomeworkAnswerBean) msg.obj;
				if (answerBean != null && answerBean.data != null) {

					// A zero or negative total shows as 0; total 7 gives the label text followed
					// by a tab and "(7)".
					submitCount = answerBean.data.total > 0 ? answerBean.data.total
							: 0;
					tvHaveSubmit.setText(getResources().getString(
							R.string.have_submit)
							+ "\t(" + submitCount + ")");

					if (answerBean.data.records != null && answerBean.data.records.size() >= 1) {

						allAnswerRecords.addAll(answerBean.data.records);

						// A new adapter wraps the shared accumulator on every response; on further
						// pages the grid then selects its last row.
						homeworkListAdapter = new HomeworkListAdapter(
								ChildQuestionDynamicActivity.this, true);
						homeworkListAdapter.setList(allAnswerRecords);

						gvHaveSubmitList.setAdapter(homeworkListAdapter);
						if (page != 1) {
							gvHaveSubmitList
									.setSelection(homeworkListAdapter
											.getCount() - 1);
						}
					} else {
						stepBackEmptyPage();
						Toast.makeText(ChildQuestionDynamicActivity.this,
								R.string.common_no_homework, Toast.LENGTH_SHORT).show();
					}
				} else {
					// With no bean or no data the label falls back to (0).
					tvHaveSubmit.setText(getResources().getString(
							R.string.have_submit)
							+ "\t(0)");
					stepBackEmptyPage();
					Toast.makeText(ChildQuestionDynamicActivity.this,
							R.string.common_no_homework, Toast.LENGTH_SHORT).show();
				}
				break;
			// Not-submitted tab result; it mirrors case 4 with allNotAnswerRecords and
			// notSubmitCount.
			case 5:
				pro.setVisibility(View.GONE);

				if (allResourceListClearFlag && allNotAnswerRecords != null) {
					allNotAnswerRecords.clear();
				}
				Log.d(TAG, "isFirst--" + isFirst);
				ChildrenHomeworkAnswerBean notAnswerBean = (ChildrenHomeworkAnswerBean) msg.obj;
				if (notAnswerBean != null && notAnswerBean.data != null) {

					notSubmitCount = notAnswerBean.data.total > 0 ? notAnswerBean.data.total
							: 0;
					tvNotSubmit.setText(getResources().getString(
							R.string.not_submit)
							+ "\t(" + notSubmitCount + ")");

					if (notAnswerBean.data.records != null && notAnswerBean.data.records.size() >= 1) {

						allNotAnswerRecords.addAll(notAnswerBean.data.records);

						homeworkListAdapter = new HomeworkListAdapter(
								ChildQuestionDynamicActivity.this, false);
						homeworkListAdapter.setList(allNotAnswerRecords);

						gvNotSubmitList.setAdapter(homeworkListAdapter);
						if (page != 1) {
							gvNotSubmitList
									.setSelection(homeworkListAdapter
											.getCount() - 1);
						}
					} else {
						stepBackEmptyPage();
						Toast.makeText(ChildQuestionDynamicActivity.this,
								R.string.common_no_homework, Toast.LENGTH_SHORT).show();
					}
				} else {
					tvNotSubmit.setText(getResources().getString(
							R.string.not_submit)
							+ "\t(0)");
					stepBackEmptyPage();
					Toast.makeText(ChildQuestionDynamicActivity.this,
							R.string.common_no_homework, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/** A further page that brought nothing is asked for again by the next scroll. */
	private void stepBackEmptyPage() {
		// Example: a scroll asks for page 3 and gets nothing, so page returns to 2 and the next
		// scroll asks for 3 again. After a replacing request (flag true), or on page 1, page is
		// left unchanged.
		if (!allResourceListClearFlag && page > 1) {
			page = page - 1;
		}
	}

	/**
	 * Shows the spinner, then starts the first-page request for the chosen type; type 1 starts
	 * both tabs at once, the not-submitted one with size 3.
	 */
	private void loadApi(int type) {
		pro.setVisibility(View.VISIBLE);
		if (type == 0) {
			ChildQuestionDynamicApi
					.getChildrenQuestion(mContext, mHandler, page, page_size);
		} else if (type == 1) {
			Log.e("fsdfsdf", "ddddd");
			ChildQuestionDynamicApi.getHomeworkAnswerList(mContext, mHandler,
					page, page_size);
			ChildQuestionDynamicApi.getHomeworkNotAnswerList(this, mHandler,
					page, 3);
		}
	}

	/**
	 * 获取孩子使用智榜信息
	 */
	private void showSollarioTime(String hasRZB) {
		pro.setVisibility(View.VISIBLE);
		SollarioInfoApi.getUseTime(this, mHandler, hasRZB);
	}

	/**
	 * Set by QuestionAnswerAdapter for type 3 replies; starts as an empty list.
	 */
	private List<ChildQuestionAnwerMediaList> imageList = new ArrayList<ChildQuestionAnwerMediaList>();

	/**
	 * Loads the reply snapshots in QuestionAnswerAdapter.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onClick(View v) {
		// Tab switch: shows one grid, hides the other, swaps the highlight colour, then reloads
		// page 1 with the clear flag set so the response replaces the accumulated list.
		if (v == tvHaveSubmit) {
			gvNotSubmitList.setVisibility(View.GONE);
			gvHaveSubmitList.setVisibility(View.VISIBLE);

			tvNotSubmit.setTextColor(getResources().getColor(android.R.color.darker_gray));
			tvNotSubmitLine.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			tvHaveSubmit.setTextColor(Color.parseColor("#40c0a0"));
			tvHaveSubmitLine.setBackgroundColor(Color.parseColor("#40c0a0"));

			page = 1;
			allResourceListClearFlag = true;
			pro.setVisibility(View.VISIBLE);
			ChildQuestionDynamicApi.getHomeworkAnswerList(mContext, mHandler,
					page, page_size);
		} else if (v == tvNotSubmit) {
			gvNotSubmitList.setVisibility(View.VISIBLE);
			gvHaveSubmitList.setVisibility(View.GONE);

			tvNotSubmit.setTextColor(Color.parseColor("#40c0a0"));
			tvNotSubmitLine.setBackgroundColor(Color.parseColor("#40c0a0"));
			tvHaveSubmit.setTextColor(getResources().getColor(android.R.color.darker_gray));
			tvHaveSubmitLine.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

			page = 1;
			allResourceListClearFlag = true;
			pro.setVisibility(View.VISIBLE);
			ChildQuestionDynamicApi.getHomeworkNotAnswerList(this, mHandler,
					page, 3);
			// loadApi already requested the first not-submitted page in onCreate; on the first tap
			// only, the spinner is hidden at once instead of waiting for this response.
			if (isFirst) {
				isFirst = false;
				pro.setVisibility(View.GONE);
			}

		} else if (v == actionbar_back_btn) {
			finish();
		}else if (v == btn_about_rzb) {
			Intent intent = new Intent(this,
					SollarioResourcesActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
		}

		else if (v == btn_search_dealer) {
			Intent intent = new Intent();
			intent.setClass(ChildQuestionDynamicActivity.this,
					ProxyUsersActivity.class);
			startActivity(intent);
			// finish removes this screen, so going back from ProxyUsersActivity does not return
			// here.
			finish();

		}
	}

	/**
	 * Only stores the scroll position; onTouch reads it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		gridViewFirstVisibleItem = firstVisibleItem;
		gridViewVisibleItemCount = visibleItemCount;
		gridViewTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Paging gesture: on ACTION_UP, if the finger moved up (tempY > 0) and the last item is
	 * visible, page is incremented and the next page requested for the touched grid. Example:
	 * first 4, visible 2, total 6 gives 4 + 2 = 6, so a 30 px upward drag loads page + 1.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			tempY = startY - (int) event.getY();
			boolean flag = false;

			if (gridViewFirstVisibleItem + gridViewVisibleItemCount == gridViewTotalItemCount) {
				flag = true;
			}
			if (tempY > 0 && flag) {
				// Further pages append, so the clear flag and isReview are reset before the
				// request.
				allResourceListClearFlag = false;
				isReview = false;
				page++;
				// 上滑到底部时加载下一页
				if (v == gvHaveSubmitList) {
					pro.setVisibility(View.VISIBLE);
					ChildQuestionDynamicApi.getHomeworkAnswerList(mContext,
							mHandler, page, page_size);
				} else if (v == gvNotSubmitList) {
					pro.setVisibility(View.VISIBLE);
					ChildQuestionDynamicApi.getHomeworkNotAnswerList(this,
							mHandler, page, 3);
				} else if (v == gridChildQuestionDynamicList) {
					pro.setVisibility(View.VISIBLE);
					ChildQuestionDynamicApi.getChildrenQuestion(mContext,
							mHandler, page, page_size);
				}
			}
			break;
		}
		// Returning false lets the grid handle the event as well, so normal scrolling keeps
		// working.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and then data and its extras must be non-null.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// 读取返回值
			boolean needRefresh = data.getExtras().getBoolean("need_refresh");
			if (needRefresh) {
				allResourceListClearFlag = true;
				isReview = true;
				// Reloads every loaded question in one request: page 1 with size page_size * page,
				// e.g. page 3 with size 2 asks for 6 records. page itself is unchanged, so
				// mHandler sees page != 1 with isReview and selects reviewPosition.
				ChildQuestionDynamicApi.getChildrenQuestion(mContext, mHandler,
						1, page_size * page);
			}
			break;
		}
	}

	private static final int REMIND_TRUE = 1000;
	private static final int REMIND_FALSE = 1001;

	/**
	 * Opens a chat to the student's login name on a fixed chat domain and sends subject as the
	 * body with a remindType property. Success and XMPPException are both reported to mHandler;
	 * other exceptions propagate to the caller.
	 */
	private void remind(XMPPConnection connection, String userloginName,
			Integer remindType, String subject) throws XMPPException {
		ChatManager chatManager = connection.getChatManager();
		Chat chat = chatManager.createChat(userloginName + "@"
				+ "chat.example", null);
		try {
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
			message.setBody(subject);
			message.setProperty("remindType", remindType);
			chat.sendMessage(message);
			mHandler.sendEmptyMessage(REMIND_TRUE);
		} catch (XMPPException e) {
			mHandler.sendEmptyMessage(REMIND_FALSE);
			e.printStackTrace();
		}
	}

	/**
	 * 内容
	 */
	class QuestionListAdapter extends BaseAdapter {

		/**
		 * Backs the question media grid in each feed row: type 4 items show only their text, other
		 * types a snapshot plus text, and taps open players or the image pager as in the other
		 * media grids.
		 */
		private ImageLoader load = ImageLoader.getInstance();
		final ArrayList<String> imgUrlString = new ArrayList<String>();
		private Context mContext;
		private List<ChildQuestionMediaList> list;

		public QuestionListAdapter(Context mContext,
				List<ChildQuestionMediaList> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.image_item, null, false);
				vh.image = (ImageView) convertView.findViewById(R.id.photo_iv);
				vh.text = (TextView) convertView.findViewById(R.id.text_description);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Visibility is set on both branches because a recycled cell may have been hidden for
			// a type 4 item.
			if (list.get(position).file_type_dsid == 4) {
				vh.image.setVisibility(View.GONE);
			} else {
				vh.image.setVisibility(View.VISIBLE);
				load.displayImage(list.get(position).media_snapshot, vh.image);
			}
			// media_content is shown for every type, under the thumbnail when there is one.
			vh.text.setText(list.get(position).media_content);		
			
			vh.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imgUrlString.clear();
					imgUrlString.add(list.get(position).media_url);
					Intent mIntent = null;
					if (list.get(position).file_type_dsid == 1) {
						mIntent = new Intent();
						mIntent.setDataAndType(
								Uri.parse(list.get(position).media_url),
								"video/*");
					} else if (list.get(position).file_type_dsid == 2) {
						mIntent = new Intent();
						mIntent.setDataAndType(
								Uri.parse(list.get(position).media_url),
								"audio/*");
					} else if (list.get(position).file_type_dsid == 3) {
						mIntent = new Intent(mContext,
								ImagePagerActivity.class);
						mIntent.putExtra("com.sollario.parent.IMAGE_POSITION", position);
						mIntent.putStringArrayListExtra("com.sollario.parent.IMAGES",
								imgUrlString);
					} else {
						Toast.makeText(ChildQuestionDynamicActivity.this,
								"此资源不支持播放", Toast.LENGTH_LONG).show();
					}
					if (mIntent != null) {
						allResourceListClearFlag = true;
						mContext.startActivity(mIntent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}
	}
}

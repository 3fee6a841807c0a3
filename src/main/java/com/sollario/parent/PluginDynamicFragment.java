/*
 * Shows the parent's learning-area screen: a set of entry layouts that each open a screen when
 * clicked, plus badges that reflect per-area counts. The view is inflated once, kept in rootView
 * and detached from its old parent each time onCreateView returns it again. Every onResume
 * requests parent dynamics and passes mHandler. The handler stores the bean for code 10001,
 * redraws every badge and the tab badge for code 10002, and opens a class-picker dialog for code
 * 10007. Messages that arrive after the fragment has lost its activity are ignored.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.parent.api.ParentsDynamicApi;
import com.sollario.parent.model.ClassListBean;
import com.sollario.parent.model.ParentDynamicBean;
import com.sollario.parent.model.TeacherDynamicBean;

import java.util.ArrayList;
import java.util.List;

public class PluginDynamicFragment extends Fragment implements View.OnClickListener {

	/**
	 * Log tag taken from the class name, used by the debug logs in the handler.
	 */
	private static final String TAG = PluginDynamicFragment.class.getSimpleName();

	/**
	 * Cached root view, so the view lookups and listener wiring in initParentClint run only on the
	 * first onCreateView.
	 */
	private View rootView;

	private GridView pluginSysGridView;

	private TextView informationTeacherNumber, informationHomeworkNumber,
			informationQuestionNumber, informationChildNumber, informationClassNumber;

	private ImageView informationGatherNumber, informationNewsNumber,
			informationGameNumber, informationResourceNumber,trainingCenterNumber;

	private GridView pluginDynamicGridView;
	private GridView pluginHomeworkGridView;
	private RelativeLayout informationTeacherLayout;
	private RelativeLayout informationParentClassLayout;
	private RelativeLayout informationChildLayout;
	private RelativeLayout informationGatherLayout;
	private RelativeLayout informationNewsLayout;
	private RelativeLayout informationGameLayout;
	private RelativeLayout informationResourceLayout;
	private RelativeLayout trainingCenterLayout;
	private Context mContext;
	private String teacher_query_date;
	private String children_query_date;
	private String clz_query_date;
	private String news_query_date;
	private String game_query_date;
	private String resource_query_date;
	/**
	 * The last beans received by mHandler for codes 10001, 10007 and 10002, kept in fields that
	 * later messages overwrite.
	 */
	private TeacherDynamicBean mTeacherDynamicBean;
	private ClassListBean mClassListBean;
	/**
	 * Records from the last class-list message; the dialog in case 10007 is built from them.
	 */
	private List<ClassListBean.ClassListData.ClassListRecord> mClassListRecords;
	private ParentDynamicBean mParentDynamicBean;
	/**
	 * Badge on the activity's third tab (index 2); the code 10002 branch shows or hides it.
	 */
	private TextView newHintTv;


	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected, which
		// here only defer to super.
		setHasOptionsMenu(true);
		mContext = getActivity();
		// getActionBar is the platform call covered by the NewApi suppression; it returns null
		// when the activity has no action bar, so that case would throw here.
		getActivity().getActionBar().setTitle(R.string.tab_title_plugin);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initParentClint(inflater, container, savedInstanceState);
	};

	/**
	 * Returns the cached root, building it only when rootView is null; the returned view is always
	 * parentless.
	 */
	private View initParentClint(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_parent_plugin_list,
					container, false);
			informationTeacherLayout = (RelativeLayout) rootView.findViewById(R.id.information_teacher_layout);
			informationChildLayout = (RelativeLayout) rootView.findViewById(R.id.information_child_layout);
			informationParentClassLayout = (RelativeLayout) rootView.findViewById(R.id.information_class_layout);
			informationGatherLayout = (RelativeLayout) rootView.findViewById(R.id.information_gather_layout);
			informationNewsLayout = (RelativeLayout) rootView.findViewById(R.id.information_news_layout);
			informationGameLayout = (RelativeLayout) rootView.findViewById(R.id.information_game_layout);
			informationResourceLayout = (RelativeLayout) rootView.findViewById(R.id.information_resource_layout);
			trainingCenterLayout = (RelativeLayout) rootView.findViewById(R.id.training_Center_layout);
			// 初始化右边黄色教育圈部分提示信息 textview
			informationHomeworkNumber = (TextView) rootView.findViewById(R.id.information_homework_number);
			informationTeacherNumber = (TextView) rootView.findViewById(R.id.information_teacher_number);
			informationQuestionNumber = (TextView) rootView.findViewById(R.id.information_question_number);
			informationChildNumber = (TextView) rootView.findViewById(R.id.information_child_number);
			informationClassNumber = (TextView) rootView.findViewById(R.id.information_class_number);
			// 初始化右边黄色教育圈部分提示信息imageView
			informationGatherNumber = (ImageView) rootView.findViewById(R.id.information_gather_number);
			informationNewsNumber = (ImageView) rootView.findViewById(R.id.information_news_number);
			informationGameNumber = (ImageView) rootView.findViewById(R.id.information_game_number);
			informationResourceNumber = (ImageView) rootView.findViewById(R.id.information_resource_number);
			trainingCenterNumber=(ImageView) rootView.findViewById(R.id.training_Center_number);
			// Looks up the tab host in the hosting activity's layout, so that layout must hold
			// android.R.id.tabhost with at least three tabs, and the third tab's layout must have
			// a TextView at child index 1.
			FragmentTabHost mTabHost=(FragmentTabHost)getActivity().findViewById(android.R.id.tabhost);
			RelativeLayout badgeLayout = (RelativeLayout) mTabHost.getTabWidget().getChildTabViewAt(2);
			RelativeLayout mineTabButton = (RelativeLayout) mTabHost.getTabWidget().getChildTabViewAt(2);
			newHintTv = (TextView) badgeLayout.getChildAt(1);
			informationTeacherLayout.setOnClickListener(this);
			informationChildLayout.setOnClickListener(this);
			informationParentClassLayout.setOnClickListener(this);
			informationGatherLayout.setOnClickListener(this);
			informationNewsLayout.setOnClickListener(this);
			informationGameLayout.setOnClickListener(this);
			informationResourceLayout.setOnClickListener(this);
			trainingCenterLayout.setOnClickListener(this);
		}

		// A view that already has a parent cannot be added to a new container, so the reused root
		// is removed from its old parent first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the badges refresh when the user returns from a screen opened
		// by onClick.
		ParentsDynamicApi.getParentsDynamics(getActivity(), mHandler);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Views and broadcasts below need the activity, so a message that arrives after detach
			// is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			//老师动态
			case 10001:
				// Only stored; nothing in this class reads it yet.
				mTeacherDynamicBean=(TeacherDynamicBean)msg.obj;
				break;
			//家长动态
			case 10002:
				mParentDynamicBean=(ParentDynamicBean)msg.obj;
                int teacher_attendee_count=mParentDynamicBean.parentDynamicData.teacher_attendee_count;
                int childs_attendee_count=mParentDynamicBean.parentDynamicData.childs_attendee_count;
                int homework_attendee_count=mParentDynamicBean.parentDynamicData.homework_attendee_count;
                int question_attendee_count=mParentDynamicBean.parentDynamicData.question_attendee_count;
                int clz_attendee_count=mParentDynamicBean.parentDynamicData.clz_attendee_count;
                int collection_attendee_count=mParentDynamicBean.parentDynamicData.collection_attendee_count;
                int news_attendee_count=mParentDynamicBean.parentDynamicData.news_attendee_count;
                int games_attendee_count=mParentDynamicBean.parentDynamicData.games_attendee_count;
                int resources_attendee_count=mParentDynamicBean.parentDynamicData.resources_attendee_count;
                int training_count=mParentDynamicBean.parentDynamicData.training_count;
				Log.d(TAG,"childs_attendee_count---"+childs_attendee_count);
				Log.d(TAG,"collection_attendee_count---"+collection_attendee_count);
				Log.d(TAG,"news_attendee_count---"+news_attendee_count);
				// The tab badge and the broadcast depend only on the teacher, child, class,
				// collection and news counts. Example: games=3 with all five at 0 hides the tab
				// badge and sends the cancel action, while the game dot below is still shown.
				if(teacher_attendee_count==0 && childs_attendee_count==0 && clz_attendee_count==0 && collection_attendee_count==0 && news_attendee_count==0)
				{
					newHintTv.setVisibility(View.GONE);
					getActivity().sendBroadcast(new Intent("com.sollario.parent.action.intent.CANCEL_SYSTEM_MESSAGE"));
				}
				else
				{
					newHintTv.setVisibility(View.VISIBLE);
					getActivity().sendBroadcast(new Intent("com.sollario.parent.action.intent.SYSTEM_MESSAGE"));
				}
				// Teacher, child and class badges show the number itself. Homework and question
				// badges are only toggled, and their text is never set here. The image badges act
				// as plain dots.
				if(teacher_attendee_count!=0)
				{
					informationTeacherNumber.setVisibility(View.VISIBLE);
					informationTeacherNumber.setText(teacher_attendee_count+"");
				}
				else
				{
					informationTeacherNumber.setVisibility(View.GONE);
				}
				if(childs_attendee_count!=0)
				{
					informationChildNumber.setVisibility(View.VISIBLE);
					informationChildNumber.setText(childs_attendee_count+"");
				}
				else
				{
					informationChildNumber.setVisibility(View.GONE);
				}
				if(homework_attendee_count!=0)
				{
					informationHomeworkNumber.setVisibility(View.VISIBLE);
				}
				else
				{
					informationHomeworkNumber.setVisibility(View.GONE);
				}
				if(question_attendee_count!=0)
					informationQuestionNumber.setVisibility(View.VISIBLE);
				else
				{
					informationQuestionNumber.setVisibility(View.GONE);
				}
				if(clz_attendee_count!=0)
				{
					informationClassNumber.setText(clz_attendee_count+"");
					informationClassNumber.setVisibility(View.VISIBLE);

				}
				else
				{
					informationClassNumber.setVisibility(View.GONE);
				}

				if(collection_attendee_count!=0)
					informationGatherNumber.setVisibility(View.VISIBLE);
				else
				{
					informationGatherNumber.setVisibility(View.GONE);
				}
				if(news_attendee_count!=0)
					informationNewsNumber.setVisibility(View.VISIBLE);
				else
				{
					informationNewsNumber.setVisibility(View.GONE);
				}
				if(games_attendee_count!=0)
					informationGameNumber.setVisibility(View.VISIBLE);
				else
				{
					informationGameNumber.setVisibility(View.GONE);
				}
				if(resources_attendee_count!=0)
					informationResourceNumber.setVisibility(View.VISIBLE);
				else
				{
					informationResourceNumber.setVisibility(View.GONE);
				}
				if(training_count!=0)
				{
					trainingCenterNumber.setVisibility(View.VISIBLE);
				}else
				{
					trainingCenterNumber.setVisibility(View.GONE);
				}
                break;
			//班级
			case 10007:
				// items and idList are filled in step, so dialog row i maps to idList entry i.
				mClassListBean=(ClassListBean)msg.obj;
				final List<String> items=new ArrayList<String>();
				final List<Integer> idList=new ArrayList<Integer>();
				// If the record list is null, both lists stay empty and the dialog still opens
				// with no rows.
				mClassListRecords=mClassListBean.mClassDynamicData.classListRecords;
				if(mClassListRecords!=null)
				{
					for(ClassListBean.ClassListData.ClassListRecord cr:mClassListRecords){
						// StringBuffer(String) throws on null, so every clz_name must be non-null.
						// Example: name "A" with a count of 5 becomes "A", four spaces, "5" and
						// the new-messages suffix; a count of 0 leaves only "A".
						StringBuffer str=new StringBuffer(cr.clz_name);
						idList.add(cr.id);
						if(cr.clz_circle_count>0)
						str.append(("    "+cr.clz_circle_count+"条新信息"));
						items.add(str.toString());
					}
				}
				// toArray copies into the presized array, giving the String[] that setItems needs.
				String s[]=new String[items.size()];
				s=items.toArray(s);
				Log.d(TAG,s.toString());
				new AlertDialog.Builder(getActivity())
				.setTitle("班级选择")
				.setItems(s, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int witch) {
						// An implicit action intent that carries the chosen row's class id and
						// is_parent set to false.
						Intent mIntent = new Intent("com.sollario.parent.action.intent.TEACHERCLASSDYNAMIC");
						if (null != mIntent) {
							mIntent.putExtra("clz_id", idList.get(witch));
							mIntent.putExtra("is_parent", false);
							getActivity().startActivity(mIntent);
						}
						
					}
				}).create().show();
				break;

			}
		}

	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Matches the clicked view by identity. The resource entry uses an action string rather than a
	 * class, and a view that matches nothing starts no activity.
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		if (v == informationTeacherLayout) {
			mIntent = new Intent(mContext, TeacherAreaActivtiy.class);
		} else if(v==informationChildLayout){
			mIntent = new Intent(mContext, ChildDynamicActivity.class);
		} else if (v==informationParentClassLayout) {
			mIntent = new Intent(mContext, ClassDynamicActivtiy.class);
		} else if(v==informationGameLayout) {
			mIntent = new Intent(mContext, GameCenterActivity.class);
		} else if (v==informationGatherLayout) {
			mIntent = new Intent(mContext, CollectionCenterActivity.class);
		} else if (v==informationNewsLayout) {
			mIntent = new Intent(getActivity(), NewsCenterActivity.class);
		} else if (v==informationResourceLayout) {
			mIntent = new Intent("com.sollario.parent.action.intent.RESOURCECENTER");
		} else if (trainingCenterLayout==v) {
			mIntent = new Intent(mContext, TrainingCenterActivity.class);
		}

		if (null != mIntent) {
			getActivity().startActivity(mIntent);
		}
	}
}

/*
 * Binds a list of evaluation records into rows that show an avatar, a name, a theme line, comment
 * text, a formatted creation time and a star score. setList supplies the list, and every getView
 * call reads from it. Each row keeps its child views and any avatar load still running in a
 * ViewHolder stored as the row's tag. Avatars come from the shared in-memory ImageCache when
 * present; otherwise a VCardTask is started for that row. A recycled row cancels the task it still
 * holds before the new record is bound.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.model.LearningEvaluationBean;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.List;

public class LearningEvaluationAdapter extends BaseAdapter
{
    /**
     * Records behind the rows, stored as given. It stays null until setList is called, and while
     * null the adapter reports zero rows.
     */
    private List<LearningEvaluationBean.LearningEvaluationData.LearningEvaluationRecords> list;
    private Context mContext;
    private ImageCache imageCache = ImageCache.getInstance();
    
    public LearningEvaluationAdapter(Context mContext)
    {
        super();
        this.mContext = mContext;
    }

    public void setList(List<LearningEvaluationBean.LearningEvaluationData.LearningEvaluationRecords> list) 
    {
        // Only the reference is swapped, so the caller must call notifyDataSetChanged for a list
        // already on screen to redraw.
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows, so getView is never asked for a position before a list has
        // been set.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        
        // A new row inflates the layout and looks up its children once; a recycled row gets the
        // same holder back from its tag.
        if (convertView == null) 
        {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.learning_evaluation_item, null);
            vh.ivEvaluationIcon = (ImageView) convertView.findViewById(R.id.iv_evaluation_icon);
            vh.tvTeacherName = (TextView) convertView.findViewById(R.id.tv_teacther_name);
            vh.tvTheme = (TextView) convertView.findViewById(R.id.tv_theme);
            vh.tvEvaluationContent = (TextView) convertView.findViewById(R.id.tv_evaluation);
            vh.tvEvaluationDate = (TextView) convertView.findViewById(R.id.tv_evaluation_date);
            vh.rbScore = (RatingBar) convertView.findViewById(R.id.rb_show_score);
            convertView.setTag(vh); 
        }
        else 
        {
            vh = (ViewHolder) convertView.getTag();  
        }
        
        LearningEvaluationBean.LearningEvaluationData.LearningEvaluationRecords record = null;
        
        // getCount returns zero for a null list, so the list is non-null here. A null entry skips
        // binding and leaves the recycled row showing its previous record.
        record = list.get(position);
        if (record != null) 
        {
                // A recycled row may still have a load running for the record it showed before.
                // cancel(false) asks that load to stop without interrupting it, and the field is
                // cleared so a later bind does not cancel it again.
                if (vh.avatarTask != null)
                {
                    vh.avatarTask.cancel(false);
                    vh.avatarTask = null;
                }
                // Resetting to the placeholder keeps the previous record's avatar from staying
                // visible while a new load runs, or when login_name is null.
                vh.ivEvaluationIcon.setImageResource(R.drawable.ic_avatar);
                if (record.login_name != null) 
                {
                    // Use the cached avatar if present, otherwise load it from the vCard
                    Bitmap bitmap = imageCache.getBitmapFromMemCache(record.login_name);
                    if (bitmap != null) 
                    {
                        vh.ivEvaluationIcon.setImageBitmap(bitmap);
                    }
                    else 
                    {
                        // The task gets the row's ImageView and the full login_name, and is
                        // executed with whatever XMPPHelper.splitJidAndServer derives from that
                        // name.
                        vh.avatarTask = new VCardTask(mContext, record.login_name, vh.ivEvaluationIcon);
                        vh.avatarTask.execute(XMPPHelper.splitJidAndServer(record.login_name));
                    }
                }
                if (record.full_name != null) 
                {
                    vh.tvTeacherName.setText(record.full_name);
                }
                else 
                {
                    // The text is cleared explicitly because a recycled row still holds the
                    // previous record's name.
                    vh.tvTeacherName.setText("");
                }
                
                if (record.theme != null) 
                {
                    // The prefix is always shown; with a null theme only the prefix remains.
                    vh.tvTheme.setText("主题：" + record.theme);
                }
                else 
                {
                    vh.tvTheme.setText("主题：");
                }
                
                if (record.comments != null) 
                {
                    vh.tvEvaluationContent.setText(record.comments);
                }
                else 
                {
                    vh.tvEvaluationContent.setText("");
                }
                // create_date is passed unchanged to TimeUtils and formatted to minute precision.
                vh.tvEvaluationDate.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm", record.create_date));
                vh.rbScore.setRating(record.score);
        }
        return convertView;
    }
    /**
     * The holder rides on the row view as its tag, and avatarTask links the row to its current
     * avatar load so a rebind can cancel it.
     */
    class ViewHolder {  
        ImageView ivEvaluationIcon;
        TextView tvTeacherName;
        TextView tvTheme;
        TextView tvEvaluationContent;
        TextView tvEvaluationDate;
        RatingBar rbScore;
        VCardTask avatarTask;
    }  
}

package com.sollario.parent.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.R;
import com.sollario.parent.model.SchoolBean;
import com.sollario.parent.util.DownloadImageTask;
import com.sollario.parent.util.JsonParser;

public class SchoolMessageAdapter extends BaseAdapter
{
    private static final String TAG = SchoolMessageAdapter.class.getSimpleName();
    
    /**
     * Supplied by the caller and never closed here; while null the adapter reports zero rows.
     */
    private Cursor cursor;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mContext;
    
    public SchoolMessageAdapter(Context mContext)
    {
        super();
        this.mContext = mContext;
    }

    public void setCursor(Cursor cursor) 
    {
        this.cursor = cursor;
    }

    @Override
    public int getCount()
    {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the cursor itself positioned at the row, so the value is valid only until the
        // cursor moves again.
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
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
        
        if(convertView == null) 
        {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_school_message_item, null);
            vh.ivIcon = (ImageView)convertView.findViewById(R.id.iv_student_icon);
            vh.tvMessage = (TextView)convertView.findViewById(R.id.tv_message);
            convertView.setTag(vh);
        }
        else 
        {
            vh=(ViewHolder)convertView.getTag();
        }
        // The cursor is shared by all rows, so it must be moved to this position before any column
        // is read.
        cursor.moveToPosition(position);
        String message = cursor.getString(cursor.getColumnIndex("message"));
        String title = "";
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // Tagging the icon with the row id lets the download callback tell whether the view was
        // recycled for another row.
        vh.ivIcon.setTag(id);
        // Messages of the form "<...>_{json}" carry a title prefix before the first '_'
        if (message.startsWith("<") && message.indexOf("_") > 0) {
            // For "<a>_{...}" the first underscore is at index 3, so title becomes "<a>_" with the
            // underscore kept and message becomes "{...}".
            title = message.substring(0, message.indexOf("_") + 1);
            message = message.substring(message.indexOf("_") + 1, message.length());
        }
        bindViewImageData(message, vh, id, title);
        return convertView;
    }
    
    /**
     * Only text wrapped in braces is bound. Any other message leaves the recycled row's text and
     * icon as they were.
     */
    private void bindViewImageData(String message, final ViewHolder vh, final int id, final String title) {
        if (message.startsWith("{") && message.endsWith("}")) {
            SchoolBean schoolBean = JsonParser.fromJsonObject(message, SchoolBean.class);
            String url = schoolBean.avatar;
            final String recordData = schoolBean.msg;
            vh.tvMessage.setText(recordData);
            if (url.startsWith("http://")) {
                final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                DownloadImageTask task = new DownloadImageTask(mContext, id, recordData, fileName, title);
                // The default image shows until the download callback replaces it.
                vh.ivIcon.setImageResource(R.drawable.aio_image_default);
                task.execute(url);
                task.setDownloadImageCallback(new DownloadImageTask.DownloadImageCallback() {

                    @Override
                    public void onFinish(String path) {
                        // Integer.valueOf boxes id so equals can compare it with the boxed tag. If
                        // the view now belongs to another row, the tags differ and the result is
                        // dropped.
                        if (Integer.valueOf(id).equals(vh.ivIcon.getTag())) {
                            imageLoader.displayImage("file://" + path, vh.ivIcon);
                        }
                    }
                });
            }
            else {
                imageLoader.displayImage("file://" + url, vh.ivIcon);
            }
        }
    }
    
    class ViewHolder {  
        ImageView ivIcon;
        TextView tvMessage;
    } 

}

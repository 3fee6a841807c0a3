/*
 * Renders chat message rows from a cursor over the chat table, picking one of eight row layouts
 * from the message's direction and media kind, then binding text, photo, audio or video content
 * into a cached ViewHolder. getView reads the current row, schedules a received unread row to be
 * marked read, and hands off to one bind method per msg_type; the date header comes from the
 * dateShow map, which sectionDate rebuilds on every notifyDataSetChanged. Upload progress for an
 * outgoing photo or video comes in through a callback registered with the hosting ChatActivity,
 * and is kept in shared fields that the photo and video bind methods read and reset. Sender names
 * for group rows come from the local contact table; on a miss, a remote contact lookup reports to
 * the handler, which stores the contact and refreshes the list.
 */
package com.sollario.parent.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.ChatActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.audio.AudioPlayer;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.model.MessageEntity;
import com.sollario.parent.model.UserInfo;
import com.sollario.parent.util.BitmapHelper;
import com.sollario.parent.util.DownloadTask;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.TimeUtil;
import com.sollario.parent.util.XMPPHelper;

/**
 * The context must be a ChatActivity: the constructor casts it and registers the upload callback
 * on it, and the name and database helpers cast it to Activity.
 */
public class ChatAdapter extends SimpleCursorAdapter {

    private static final String tag = ChatAdapter.class.getName();
    /**
     * Columns queried from the contact table by queryName; of these only user_role, nick_name and
     * gender are read back.
     */
    private static final String[] PROJECTION = new String[]{"jid", "name", "nick_name", "gender", "user_role",
        "date", "valid"};

    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, because the list recycles views
     * per id. Outgoing ids equal msg_type, and incoming ids are msg_type + 4.
     */
    private static final int TYPE_OUTGOING_TEXT = 0;
    private static final int TYPE_OUTGOING_PHOTO = 1;
    private static final int TYPE_OUTGOING_AUDIO = 2;
    private static final int TYPE_OUTGOING_VIDEO = 3;
    private static final int TYPE_INCOMING_TEXT = 4;
    private static final int TYPE_INCOMING_PHOTO = 5;
    private static final int TYPE_INCOMING_AUDIO = 6;
    private static final int TYPE_INCOMING_VIDEO = 7;
    /**
     * Milliseconds between binding an unread received row and writing its read status.
     */
    private static final int DELAY_NEWMSG = 100;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageCache imageCache = ImageCache.getInstance();

    /**
     * The single player shared by all audio rows; tapping a row stops whatever clip this field
     * holds before starting a new one.
     */
    private AudioPlayer player;
    /**
     * Animation of the speaker icon in the audio row tapped last, so the next tap can stop it.
     */
    private AnimationDrawable animation;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled only by addDataToDB: the connection user with any resource part removed.
     */
    private String selfJid;
    /**
     * Local part of selfJid, used as the self_jid key for contact rows; it keeps its earlier value
     * (null at first) if selfJid has no '@'. getView declares its own local of the same name.
     */
    String myJid = null;

    /**
     * Cursor position to "starts a new day"; positions never put read as false.
     */
    private SparseBooleanArray dateShow = new SparseBooleanArray();
    private ChatActivity activity;
    /**
     * Bound to the looper of the thread that builds the adapter. Message what 1 carries the
     * UserInfo from the contact lookup started in queryName; onProgress also posts its label
     * updates here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    UserInfo bean = (UserInfo) msg.obj;
                    setDataToDB(bean);
                    break;
            }
        }
    };
    private ContentResolver mContentResolver;
    /**
     * Url of the file whose upload started, compared with each outgoing row's url to find the row
     * showing progress.
     */
    private String uploading = null;
    /**
     * Set when an upload finishes; the first matching photo or video bind clears it together with
     * the rest of the upload state.
     */
    private boolean uploaded = false;
    /**
     * Last percentage received, as a string without the percent sign.
     */
    private String uploadProgress = "0";
    /**
     * Progress label of the row now showing the upload, so progress updates can write to it
     * without rebinding the list.
     */
    private TextView uploadingText;
    /**
     * List position of the uploading row, or -1 when no row should show progress.
     */
    private int curUploadPosition = -1;

    /**
     * Upload lifecycle: onStart records the url, onUploadCurrentPosition records the row,
     * onProgress updates the label, and onFinish rebinds so the matching row clears its
     * indicators.
     */
    private ChatActivity.CallbackUpload callback = new ChatActivity.CallbackUpload() {
        @Override
        public void onStart(String from) {
            uploading = from;
            Log.d(tag, "onStart:" + from);
        }

        @Override
        public void onFinish() {
            uploaded = true;
            Log.d(tag, "onFinish:");
            notifyDataSetChanged();
        }

        @Override
        public void onProgress(final String progress) {
            Log.i(tag, "progress:" + progress);
            // Posting keeps the field write and the TextView change on the handler's thread,
            // whatever thread the upload reports from.
            handler.post(new Runnable() {
                public void run() {
                    uploadProgress = progress;
                    if (uploadingText != null) {
                        uploadingText.setText(progress + "%");
                        // At "100" the row position is cleared and the list rebound, so that row
                        // now fails the position test and hides its indicator. The label is reset
                        // to "0%" and released before the next upload.
                        if (uploadProgress.equals("100")) {
                            curUploadPosition = -1;
                            notifyDataSetChanged();
                            uploadingText.setText("0%");
                            uploadingText = null;
                        }
                    }
                }
            });
        }

        @Override
        public void onUploadCurrentPosition(int position) {
            curUploadPosition = position;

        }
    };

    public ChatAdapter(Context context, Cursor cursor, String[] from) {
        // Layout id 0 and a null target list are passed because getView is overridden and inflates
        // and binds every row itself.
        super(context, 0, cursor, from, null);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Runs before the first bind so dateShow already covers the initial cursor.
        sectionDate();

        // Throws ClassCastException if the context is any other kind of Context.
        activity = (ChatActivity) context;
        activity.setCallbackUpload(callback);

        mContentResolver = context.getContentResolver();
    }

    // Marks the positions where a new day starts, so the date header is shown there
    private void sectionDate() {
        // Example: rows dated Mon, Mon and Tue give true, false, true. The cursor is left past its
        // last row; getView moves it again before reading.
        Cursor cursor = getCursor();
        if (cursor != null) {
            String tempDate = "";
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop never runs and
            // the map is unchanged.
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
                // Days are compared as formatted strings, so two rows share a header exactly when
                // getDateTime returns equal text for them.
                String date = TimeUtil.getDateTime(dateMilliseconds);
                if (i == 0) {
                    dateShow.put(i, true);
                    tempDate = date;
                } else {
                    if (tempDate.equals(date)) {
                        dateShow.put(i, false);
                    } else {
                        dateShow.put(i, true);
                        tempDate = date;
                    }
                }

                i++;
                cursor.moveToNext();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The map is rebuilt before rebinding, because inserted or deleted rows shift the
        // positions of later rows.
        sectionDate();
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Eight layouts: four message kinds times two directions.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the base value (0) when msg_type is outside 0 to 3, so such rows use the outgoing
        // text layout.
        int type = super.getItemViewType(position);
        Cursor cursor = getCursor();
        // Moves the cursor shared with getView; here both calls use the same position, so
        // getView's reads are unaffected.
        cursor.moveToPosition(position);

        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
        // Example: from_me 0 with msg_type 2 gives TYPE_INCOMING_AUDIO, which is 6.
        if (cursor.getInt(cursor.getColumnIndex("from_me")) == 1) {
            switch (msgType) {
                case 0:
                    type = TYPE_OUTGOING_TEXT;
                    break;
                case 1:
                    type = TYPE_OUTGOING_PHOTO;
                    break;
                case 2:
                    type = TYPE_OUTGOING_AUDIO;
                    break;
                case 3:
                    type = TYPE_OUTGOING_VIDEO;
                    break;
            }
        } else {
            switch (msgType) {
                case 0:
                    type = TYPE_INCOMING_TEXT;
                    break;
                case 1:
                    type = TYPE_INCOMING_PHOTO;
                    break;
                case 2:
                    type = TYPE_INCOMING_AUDIO;
                    break;
                case 3:
                    type = TYPE_INCOMING_VIDEO;
                    break;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = this.getCursor();
        cursor.moveToPosition(position);

        long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
        // The row key used to mark a row read, delete it, and tag its image view.
        final int _id = cursor.getInt(cursor.getColumnIndex("_id"));

        String time = TimeUtil.getChatTime(dateMilliseconds);
        String date = TimeUtil.getDateTime(dateMilliseconds);
        Log.d(tag, date);
        String message = cursor.getString(cursor.getColumnIndex("message"));
        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
        int come = cursor.getInt(cursor.getColumnIndex("from_me"));
        final String jid = cursor.getString(cursor.getColumnIndex("jid"));
        cursor.getString(cursor.getColumnIndex("self_jid"));
        String groupMsgFrom = cursor.getString(cursor.getColumnIndex("group_msg_from"));
        // from_me is true only when group_msg_from equals the stored "real_account" value. It
        // drives the own-name label and the upload display, while layout choice and read-marking
        // use the from_me column held in come.
        String myJid = PreferenceUtils.getPrefString(mContext, "real_account", "");
        boolean from_me = false;
        // myJid defaults to "", never null, so a null group_msg_from simply compares false.
        if (myJid.equals(groupMsgFrom)) {
            from_me = true;
        }
        int chatType = cursor.getInt(cursor.getColumnIndex("type"));
        int delivery_status = cursor.getInt(cursor.getColumnIndex("delivery_status"));
        int type = getItemViewType(position);
        Log.d(tag, "ViewType:" + type);
        Log.d(tag, "groupMsgFrom:" + groupMsgFrom);

        ViewHolder viewHolder;
        // A recycled view always comes from a row of the same view type, so its stored holder fits
        // the layout; only new views are inflated.
        if (convertView == null) {
            switch (type) {
                case TYPE_OUTGOING_TEXT:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_text_outgoing, parent, false);
                    break;
                case TYPE_OUTGOING_PHOTO:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_image_outgoing, parent, false);
                    break;
                case TYPE_OUTGOING_AUDIO:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_audio_outgoing, parent, false);
                    break;
                case TYPE_OUTGOING_VIDEO:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_video_outgoing, parent, false);
                    break;
                case TYPE_INCOMING_TEXT:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_text_incoming, parent, false);
                    break;
                case TYPE_INCOMING_PHOTO:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_image_incoming, parent, false);
                    break;
                case TYPE_INCOMING_AUDIO:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_audio_incoming, parent, false);
                    break;
                case TYPE_INCOMING_VIDEO:
                    convertView = mInflater.inflate(R.layout.adapter_chat_msg_item_video_incoming, parent, false);
                    break;
            }
            // The holder is cached in the view's tag so the findViewById lookups run once per
            // inflated view.
            viewHolder = buildHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!from_me) {
            // A received row with delivery_status 0 is set to 1 (read) after DELAY_NEWMSG ms; an
            // outgoing row with 0 is a queued one that SmackImpl sends on the next login.
            if (delivery_status == 0 && come == 0) {
                markAsReadDelayed(_id, DELAY_NEWMSG);
            }
        }

        // Kinds match getItemViewType: 0 text, 1 photo, 2 audio, 3 video. When parsing yields no
        // msg or file part, nothing is bound, and a recycled view keeps its old content.
        switch (msgType) {
            case 0:
                // Only text wrapped in braces is parsed as JSON and reduced to msg.text; any other
                // text, such as hello, is shown unchanged.
                if (message.startsWith("{") && message.endsWith("}")) {
                    MessageEntity entityText = JsonParser.fromJsonObject(message, MessageEntity.class);
                    if (entityText != null && entityText.msg != null) {
                        String content = entityText.msg.text;
                        bindViewData(viewHolder, time, from_me, jid, groupMsgFrom, chatType, content, delivery_status);
                    }
                } else {
                    String content = message;
                    bindViewData(viewHolder, time, from_me, jid, groupMsgFrom, chatType, content, delivery_status);
                }
                break;
            case 1:
                MessageEntity entityPhoto = JsonParser.fromJsonObject(message, MessageEntity.class);
                if (entityPhoto != null && entityPhoto.file != null) {
                    String url = entityPhoto.file.url;
                    bindViewImageData(viewHolder, from_me, groupMsgFrom, _id, url, time, chatType, position, entityPhoto.time);
                }
                break;
            case 2:
                MessageEntity entityAudio = JsonParser.fromJsonObject(message, MessageEntity.class);
                if (entityAudio != null && entityAudio.file != null) {
                    String url = entityAudio.file.url;
                    bindViewSoundData(viewHolder, from_me, groupMsgFrom, _id, url, time, entityAudio.file.length, chatType, come, entityAudio.time);
                }
                break;
            case 3:
                MessageEntity entityVideo = JsonParser.fromJsonObject(message, MessageEntity.class);
                if (entityVideo != null && entityVideo.file != null) {
                    String url = entityVideo.file.url;
                    bindViewVideoData(viewHolder, from_me, groupMsgFrom, _id, url, time, entityVideo.file.length, chatType, position, entityVideo.time);
                }
                break;
        }

        // Positions never recorded by sectionDate read as false, so their header stays hidden.
        boolean isShowDate = dateShow.get(position);
        if (isShowDate) {
            viewHolder.date.setVisibility(View.VISIBLE);
            viewHolder.date.setText(date);
        } else {
            viewHolder.date.setVisibility(View.GONE);
        }

        // Long pressing the content area offers to delete the whole message row by _id.
        viewHolder.chatContentLayout.setOnLongClickListener(new MsgItemLongClick(_id));
        return convertView;
    }

    /**
     * The Handler is bound to the calling thread, here the one running getView. If the row is
     * rebound before the write lands, each bind schedules another write of the same value.
     */
    private void markAsReadDelayed(final int id, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                markAsRead(id);
            }
        }, delay);
    }

    /**
     * Sets delivery_status to 1 for the chat row whose _id matches.
     */
    private void markAsRead(int id) {
        ContentValues cv = new ContentValues();
        cv.put("delivery_status", 1);

        ((SollarioApplication) activity.getApplication()).operationDBHelper.chatUtil.update(cv, "_id = ?", new String[]{id + ""});
    }

    /**
     * Deletes with no prompt of its own; the confirmation comes from the long-click dialog.
     */
    private void delete(int id) {
        ((SollarioApplication) activity.getApplication()).operationDBHelper.chatUtil.delete("_id = ?", new String[]{id + ""});
    }

    /**
     * Private chats (chatType 0) hide the name; group chats show a fixed label for own messages or
     * look up the sender. Message text goes through XMPPHelper to become a spannable.
     */
    private void bindViewData(ViewHolder viewHolder, String time, boolean from_me, String jid, String groupMsgFrom, int chatType, String message, int delivery_status) {

        viewHolder.content.setText(XMPPHelper.convertNormalStringToSpannableString(mContext, message, false));

        if (chatType == 0) {
            viewHolder.name.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(time);
        } else {
            if (from_me) {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText("我");
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                queryName(viewHolder.name, groupMsgFrom);
            }
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(time);
        }

    }

    /**
     * Shows a photo row. Outgoing images load from their url and may show upload progress;
     * incoming http images are downloaded first, then loaded from the returned file path.
     */
    private void bindViewImageData(final ViewHolder viewHolder, final boolean fromme, String groupMsgFrom, final int id, final String url, String time, int chatType, final int position, long msgTime) {


        if (chatType == 0) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            if (fromme) {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText("我");
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                queryName(viewHolder.name, groupMsgFrom);
            }
        }
        viewHolder.time.setText(time);

        viewHolder.image.setOnLongClickListener(new MsgItemLongClick(id));
        // The tag records which message this view shows, so the download callback can tell whether
        // the view was reused for another row.
        viewHolder.image.setTag(id);

        Log.d(tag, "fromme:" + fromme);
        Log.d(tag, "uploading:" + uploading);
        Log.d(tag, "uploaded:" + uploaded);
        Log.d(tag, "url:" + url);
        if (fromme) {
            imageLoader.displayImage(url, viewHolder.image);
            // Both the url and the list position must match; otherwise the spinner and label are
            // hidden so a recycled view drops old progress.
            if (uploading != null && uploading.equals(url) && position == curUploadPosition) {
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.uploadProgress.setVisibility(View.VISIBLE);
                viewHolder.uploadProgress.setText("" + uploadProgress + "%");
                uploadingText = viewHolder.uploadProgress;
            } else {
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.uploadProgress.setVisibility(View.GONE);
            }

            // The first matching row bound after onFinish hides its indicators and resets all
            // upload fields, ending the cycle; rows bound later see uploading as null.
            if (uploaded && uploading != null && uploading.equals(url)) {
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.uploadProgress.setVisibility(View.GONE);
                uploaded = false;
                uploading = null;
                uploadingText = null;
                curUploadPosition = -1;
            }
        } else {
            // The file name is the text after the last '/', so a url ending in "/pic.jpg" gives
            // "pic.jpg". The kind argument is 1 here, 2 for audio and 3 for video, the same
            // numbers as msg_type.
            if (url.startsWith("http://")) {
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                DownloadTask task = new DownloadTask(mContext, id, fileName, "0", 1, msgTime);
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.image.setImageResource(R.drawable.aio_image_default);
                // Starts a download every time this row is bound with an http url; a placeholder
                // and spinner show until it finishes.
                task.execute(new String[]{url});
                task.setDownloadCallback(new DownloadTask.DownloadCallback() {
                    @Override
                    public void onFinish(String result) {
                        Log.d(tag, "onFinish");
                        // Comparing as an Integer matches the boxed tag set above; a reused view
                        // carries another id and is left alone.
                        if (Integer.valueOf(id).equals(viewHolder.image.getTag())) {
                            viewHolder.progress.setVisibility(View.GONE);
                            imageLoader.displayImage("file://" + result, viewHolder.image);
                        }
                    }
                });

            } else {
                viewHolder.progress.setVisibility(View.GONE);
                if (url.startsWith("file://")) {
                    imageLoader.displayImage(url, viewHolder.image);
                } else {
                    imageLoader.displayImage("file://" + url, viewHolder.image);
                }
            }
        }

        viewHolder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the photo viewer by its custom action; the url is given a file scheme
                // unless it already has http or file.
                Intent i = new Intent("com.sollario.parent.action.intent.PHOTO_VIEW");

                if (url.startsWith("http://") || url.startsWith("file://")) {
                    i.putExtra("url", url);
                } else {
                    i.putExtra("url", "file://" + url);
                }

                mContext.startActivity(i);
            }
        });
    }

    /**
     * Shows an audio row with its stored length text and plays the clip on tap. come picks the
     * incoming or outgoing speaker animation and its static frame.
     */
    private void bindViewSoundData(final ViewHolder viewHolder, boolean fromme, String groupMsgFrom, final int id, final String url, String time, String soundlength, int chatType, final int come, long msgTime) {
        if (chatType == 0) {
            viewHolder.name.setVisibility(View.GONE);
            viewHolder.time.setText(time);
        } else {
            if (fromme) {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText("我");
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                queryName(viewHolder.name, groupMsgFrom);
            }
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(time);
        }

        viewHolder.soundLength.setText(soundlength);

        // Any http url is downloaded on each bind, for either direction; the callback only logs.
        if (url.startsWith("http://")) {
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

            DownloadTask task = new DownloadTask(mContext, id, fileName, soundlength, 2, msgTime);
            task.execute(new String[]{url});
            task.setDownloadCallback(new DownloadTask.DownloadCallback() {
                @Override
                public void onFinish(String result) {
                    Log.d(tag, "onFinish");
                }
            });
        }

        viewHolder.chatContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // come 0 marks a received message and selects the incoming animation.
                if (come == 0) {
                    viewHolder.sound.setBackgroundResource(R.drawable.chat_sound_incoming);
                } else {
                    viewHolder.sound.setBackgroundResource(R.drawable.chat_sound_outgoing);
                }
                // Stops the previously tapped row's animation and shows its frame at index 2.
                if (animation != null && animation.isRunning()) {
                    animation.stop();
                    animation.selectDrawable(2);
                }
                // The cast needs both backgrounds set above to be AnimationDrawable resources.
                animation = (AnimationDrawable) viewHolder.sound.getBackground();
                animation.start();

                // Stops the earlier clip so only one plays at a time.
                if (player != null) {
                    player.stopPlay();
                }
                player = new AudioPlayer();
                Log.d(tag, "record url:" + url);
                // Plays the url as stored, whether remote or a local path.
                player.startPlay(url);
                player.setPlayCallback(new AudioPlayer.PlayCallback() {
                    @Override
                    public void onFinish() {
                        // Stops the shared animation and sets a static speaker icon for this row's
                        // direction.
                        animation.stop();
                        if (come == 0) {
                            viewHolder.sound.setBackgroundResource(R.drawable.chat_sound_left3);
                        } else {
                            viewHolder.sound.setBackgroundResource(R.drawable.chat_sound_right4);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a video row. Local videos get a thumbnail; outgoing rows follow the same
     * upload-progress rules as photos; incoming http videos are downloaded with a placeholder and
     * spinner.
     */
    private void bindViewVideoData(final ViewHolder viewHolder, boolean fromme, String groupMsgFrom, final int id, final String url, String time, String videoLength, int chatType, final int position, long msgTime) {
        if (chatType == 0) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            if (fromme) {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText("我");
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                queryName(viewHolder.name, groupMsgFrom);
            }
        }
        viewHolder.time.setText(time);

        Log.d(tag, "fromme:" + fromme);
        Log.d(tag, "uploading:" + uploading);
        Log.d(tag, "uploaded:" + uploaded);
        Log.d(tag, "url:" + url);

        // Local videos get a cached thumbnail
        if (!url.contains("http://")) {
            Bitmap bitmap = imageCache.getBitmapFromMemCache(url);
            if (bitmap == null) {
                // Thumbnail made at 200 by 150 and cached by url, so scrolling back to the row
                // reuses it rather than decoding again.
                bitmap = BitmapHelper.getVideoThumbnail(url, 200, 150, 3);
                if (bitmap != null) {
                    imageCache.addBitmapToMemoryCache(url, bitmap);
                }
            }
            if (bitmap != null) {
                viewHolder.image.setImageBitmap(bitmap);
            }
        }

        if (fromme) {
            if (uploading != null && uploading.equals(url) && position == curUploadPosition) {
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.uploadProgress.setVisibility(View.VISIBLE);
                viewHolder.uploadProgress.setText("" + uploadProgress + "%");
                uploadingText = viewHolder.uploadProgress;
            } else {
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.uploadProgress.setVisibility(View.GONE);
            }

            if (uploaded && uploading != null && uploading.equals(url)) {
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.uploadProgress.setVisibility(View.GONE);
                uploaded = false;
                uploading = null;
                uploadingText = null;
                curUploadPosition = -1;
            }
        } else {
            if (url.startsWith("http://")) {
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                // Kind 3 matches the video msg_type; the spinner is hidden when the download
                // finishes.
                DownloadTask task = new DownloadTask(mContext, id, fileName, "0", 3, msgTime);
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.image.setImageResource(R.drawable.aio_image_default);
                task.execute(new String[]{url});
                task.setDownloadCallback(new DownloadTask.DownloadCallback() {
                    @Override
                    public void onFinish(String result) {
                        Log.d(tag, "onFinish");
                        viewHolder.progress.setVisibility(View.GONE);
                    }
                });
            }
        }

        viewHolder.image.setOnLongClickListener(new MsgItemLongClick(id));

        viewHolder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The url, given a file scheme when it has none, is handed to whichever app the
                // user picks from the chooser.
                intent.setDataAndType(Uri.parse(url.contains("://") ? url : "file://" + url), "video/*");
                mContext.startActivity(Intent.createChooser(intent, "Video Player"));
            }
        });

        // The content area opens the same chooser as the image.
        viewHolder.chatContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url.contains("://") ? url : "file://" + url), "video/*");
                mContext.startActivity(Intent.createChooser(intent, "Video Player"));
            }
        });
    }

    /**
     * Looks up every known child id. An id the inflated layout lacks gives null, and that type's
     * bind method must not use it. Each layout must have R.id.date, since it is hidden here and
     * set in getView.
     */
    private ViewHolder buildHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.content = (TextView) convertView.findViewById(R.id.text);
        viewHolder.name = (TextView) convertView.findViewById(R.id.name);
        viewHolder.image = (ImageView) convertView.findViewById(R.id.chat_image);
        viewHolder.play = (ImageView) convertView.findViewById(R.id.play);
        viewHolder.sound = (ImageView) convertView.findViewById(R.id.sound);
        viewHolder.soundLength = (TextView) convertView.findViewById(R.id.sound_length);
        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
        viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
        viewHolder.chatContentLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_content_layout);
        viewHolder.date = (TextView) convertView.findViewById(R.id.date);
        viewHolder.date.setVisibility(View.GONE);
        viewHolder.uploadProgress = (TextView) convertView.findViewById(R.id.progress_text);
        return viewHolder;
    }

    /**
     * Child views of one row, filled once by buildHolder and reused while the view is recycled.
     */
    private static class ViewHolder {
        TextView date;
        TextView content;
        TextView name;
        ImageView image;
        ImageView play;
        ImageView sound;
        TextView soundLength;
        TextView time;
        ProgressBar progress;
        RelativeLayout chatContentLayout;
        TextView uploadProgress;
    }

    /**
     * Asks for confirmation, then deletes the message row by _id. Returning true consumes the long
     * click.
     */
    private class MsgItemLongClick implements View.OnLongClickListener {

        /**
         * _id of the chat row to delete.
         */
        private int id;

        public MsgItemLongClick(int id) {
            this.id = id;
        }

        @Override
        public boolean onLongClick(View view) {
            Log.i(ChatAdapter.class.getSimpleName(), "chat msg long click");
            // The positive button deletes the row; the negative one only dismisses the dialog.
            new AlertDialog.Builder(mContext).setTitle("删除消息").setMessage("是否删除此消息?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    delete(id);
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return true;
        }
    }

    /**
     * Strips the domain before querying, so "u1@chat" becomes "u1", and matches it against either
     * the jid or the name column. On a miss it starts a remote lookup whose reply reaches the
     * handler.
     */
    private void queryName(final TextView name, String jid) {
        if (jid.contains("@")) {
            jid = jid.split("@")[0];
        }
        final String jabberId = jid;
        String selection = "jid = ? OR name = ?";
        // Cleared first so a recycled view never shows the previous sender while the name loads.
        name.setText("");
        Cursor cursor = ((SollarioApplication) ((Activity) mContext).getApplication()).operationDBHelper.contactUtil.query(PROJECTION, selection, new String[]{jid, jid}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            // Only the first matching contact is used.
            if (count > 0) {
                final int userRoll = cursor.getInt(cursor.getColumnIndex("user_role"));
                final String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
                final String gender = cursor.getString(cursor.getColumnIndex("gender"));
                cursor.close();
                Log.d(tag, "nickname:" + nickName);
                // Posted to run after the current bind; the captured label is updated even if its
                // view has since been rebound.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Role 4 gets one of two fixed suffixes after the nickname: one when
                        // gender is "F", the other for any other value.
                        if (userRoll == 4) {
                            if (gender.equals("F")) {
                                name.setText(nickName + "妈妈");
                            } else {
                                name.setText(nickName + "爸爸");
                            }
                        } else {
                            name.setText(nickName);
                        }
                    }
                });
            } else {
                cursor.close();
                // Fetches the contact remotely; setDataToDB stores it and refreshes, so a later
                // bind finds it locally.
                ContactApi.getContactsNotInlist(mContext, handler, jabberId);
            }
        }
    }

    /**
     * Ignores a null reply or one without data; otherwise stores the contact and rebinds so
     * waiting name labels are filled.
     */
    private void setDataToDB(UserInfo bean) {
        if (bean != null && bean.data != null) {
            final UserInfo.UserInfoData data = bean.data;
            // Fields are passed in a shifted order: mobile_no becomes jid, login_name becomes name
            // and name becomes nick_name.
            addDataToDB(data.id, data.mobile_no, data.login_name, data.name, data.user_role,
                    data.gender, String.valueOf(data.last_upd_date), data.is_valid);
            notifyDataSetChanged();
        }
    }

    private void addDataToDB(final int id, String jid, String name, String nickName,
            final int userRoll, String gender, String date, String isValid) {
        // "u@host/res" is cut to "u@host" here, then to "u" for myJid.
        selfJid = XmppConnectionManager.getInstance().getConnection().getUser();
        if (selfJid != null && selfJid.contains("/")) {
            selfJid = selfJid.split("/")[0];
        }
        if (selfJid != null) {
            if (selfJid.contains("@")) {
                myJid = selfJid.split("@")[0];
            }
            ContentValues value = new ContentValues();
            value.put("id", id);
            value.put("jid", jid);
            value.put("self_jid", myJid);
            value.put("name", name);
            value.put("nick_name", nickName);
            value.put("user_role", userRoll);
            value.put("gender", gender);
            value.put("date", date);
            value.put("valid", isValid);

            // Rows are keyed by owner and contact id, so each account keeps its own copy of a
            // contact.
            String selection = "self_jid = '" + myJid + "' AND id='" + id + "'";

            Cursor cursor = ((SollarioApplication) ((Activity) mContext).getApplication()).operationDBHelper.contactUtil.query(new String[]{"id", "self_jid"}, selection, null, null);


            // Update when a row with this key exists, otherwise insert; a null cursor also leads
            // to an insert.
            if (cursor != null) {
                cursor.moveToFirst();
                int count = cursor.getCount();
                cursor.close();
                if (count > 0) {
                    ((SollarioApplication) ((Activity) mContext).getApplication()).operationDBHelper.contactUtil.update(value, selection, null);
                } else {
                    ((SollarioApplication) ((Activity) mContext).getApplication()).operationDBHelper.contactUtil.insert(value);
                }
            } else {
                ((SollarioApplication) ((Activity) mContext).getApplication()).operationDBHelper.contactUtil.insert(value);
            }
        }
    }
}

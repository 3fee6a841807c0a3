/*
 * Runs the client's XMPP session on one shared connection: logging in, sending and storing chat
 * and group messages, keeping roster and room state, and watching connection health. getInstance
 * builds the single instance, and init binds it to the service and the connection. login connects,
 * authenticates and announces presence, then registers the message and pong listeners and sends
 * queued outgoing messages. Incoming messages are routed by sender and body prefix into per-child
 * chat databases, while outgoing ones go to the shared operation database, whose delivery_status
 * moves from 0 (queued) to 1 (sent) to 2 (receipt received). A repeating one-minute alarm sends
 * pings matched to their replies by packet ID; a missing reply fires a timeout alarm that reports
 * the failure and calls logout, which clears the singleton.
 */
package com.sollario.parent.smack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.exception.XXException;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.model.MessageEntity;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.provider.RosterProvider;
import com.sollario.parent.service.XXService;
import com.sollario.parent.smack.protocol.FileIQ;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.StatusMode;
import com.sollario.parent.util.StringUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONException;
import org.json.JSONObject;

public class SmackImpl implements Smack {

    public static final String TAG = SmackImpl.class.getName();
    public static final String XMPP_IDENTITY_NAME = "xx";
    
    public static final String XMPP_IDENTITY_TYPE = "phone";
    
    /**
     * Milliseconds. It is Smack's reply timeout during login and also the base of the pong
     * timeout, so a ping counts as lost after 30000 + 3000 = 33000 ms.
     */
    private static final int PACKET_TIMEOUT = 30000;
    /**
     * Relative REST path that maps a group chat room name to a child ID; it is called only when no
     * child ID is cached for a room.
     */
    private static final String GET_CHILDID_BY_GROUPNAME = "/api/app/tp_contact/get_child_jid_by_room_chat.json";
    /**
     * The fields from here to chatType hold the state of the packet being processed. The message
     * listener overwrites them on each packet, so asynchronous work must copy them first, as the
     * cb* copies in the group branch do.
     */
    String chatMessage;
    /**
     * Only JSON bodies set this, so a plain-text body is stored with whatever value the field
     * still holds.
     */
    int msgType = 0;
    /**
     * 1 marks a row as sent by this user and 0 as received; it is stored in the from_me column.
     */
    int direction;
    //如果是群聊就是JabberID，另外则是缺省用户JabberID
    String fromJID;
    /**
     * For group messages this comes from the parsed body's time field, which the listener has just
     * replaced with the local receive time.
     */
    long time = 0L;
    String packetID;
    //如果是群聊有值，存放格式jidName
    String groupFrom = null;
    /**
     * 0 for one-to-one chat and 1 for group chat; it is stored in the type column.
     */
    int chatType=0;
	private XMPPConnection mXMPPConnection;
	private ConnectionConfiguration mXMPPConfig;// 配置
	private ContentResolver mContentResolver;
	/**
	 * Static so that the static sendOfflineMessage can reach the application object; logout sets
	 * it to null.
	 */
	private static XXService mService;
	//登录用户名
	private static String selfJid;
    /**
     * Broadcast action of the repeating ping alarm; PingAlarmReceiver listens for it once
     * registerPongListener has run.
     */
    private static final String PING_ALARM = "com.sollario.action.PING_ALARM";
    private static final int INTERVAL_ONE_MINUTES = 60 * 1000;
    private PendingIntent mPingAlarmPendIntent;
    private Intent mPingAlarmIntent = new Intent(PING_ALARM);

    /**
     * Broadcast action fired when no pong arrives in time. sendServerPing sets its alarm for each
     * ping, and the pong listener cancels it.
     */
    private static final String PONG_TIMEOUT_ALARM = "com.sollario.action.PONG_TIMEOUT_ALARM";
    private PendingIntent mPongTimeoutAlarmPendIntent;
    private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
    private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
    /**
     * Packet ID of the ping still awaiting its reply. Null means none is outstanding, which
     * sendServerPing requires before it sends another ping.
     */
    private String mPingID;
    /**
     * Send time of the current ping; it is used only to log server latency when the pong arrives.
     */
    private long mPingTimestamp;

    private PacketListener mPongListener;
    /**
     * The single shared instance. logout clears it, so the next getInstance builds and initializes
     * a new one.
     */
    private static SmackImpl smackInstance = null;
	private PacketListener mPacketListener;
    private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
    private RosterListener mRosterListener;
    private Roster mRoster;
    // 留守数据库消息
	private static final String SEND_OFFLINE_SELECTION = "from_me = 1 AND delivery_status = 0";
    private static final String[] SEND_OFFLINE_PROJECTION = new String[] {
		"_id", "jid", "message", "date", "pid" };
    private static final String SORT_ORDER = "date DESC";
    /**
     * Rooms joined through this class, keyed by room JID in insertion order; createMultiUserChat
     * reuses these entries instead of opening the same room again.
     */
    private LinkedHashMap<String, MultiUserChat> mucs = new LinkedHashMap<String, MultiUserChat>();
    
    /**
     * Only getInstance creates instances.
     */
    private SmackImpl() {
	}
    
	/**
	 * Creates and initializes the instance only on the first call. Later calls return it unchanged
	 * and ignore their service argument until logout clears smackInstance.
	 */
	public static SmackImpl getInstance(XXService service) {
		if (smackInstance == null) {
			smackInstance = new SmackImpl();
			smackInstance.init(service);
		}
		return smackInstance;
	}
	
    /**
     * Takes the connection from XmppConnectionManager and keeps the service for preferences,
     * broadcasts and the content resolver; getInstance calls it once.
     */
    public void init(XXService service) {
		mXMPPConnection = XmppConnectionManager.getInstance().init();
		mService = service;
		mContentResolver = service.getContentResolver();
    }
	/**
	 * Drops any existing connection, connects again, and authenticates only if the connection
	 * isn't already authenticated. XMPPException is rethrown as XXException with its wrapped
	 * throwable, and any other exception with its cause. Listeners are registered only after the
	 * whole sequence succeeds. The return value reports whether the connection ended up
	 * authenticated.
	 */
	@Override
	public boolean login(String account, String password) throws XXException {
	    try {
			// 如果已连接，取消连接
	        if (mXMPPConnection.isConnected()) {
	            try {
	            	mXMPPConnection.disconnect();
	            } catch (Exception e) {
	                Log.e(TAG, "conn.disconnect() failed: " + e);
	            }
	        }
	        // reconfigure connection with user settings
	        SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
	        // Smack's keep-alive is off (-1) because the AlarmManager ping set up in
	        // registerPongListener takes its place.
	        SmackConfiguration.setKeepAliveInterval(-1); // we use our own ping
	        											  // implementation,
	        
	        //连接服务器
	        mXMPPConnection.connect();
	        if (!mXMPPConnection.isConnected()) {
	            throw new XXException("SMACK connect failed without exception!");
	        }
	        mXMPPConnection.addConnectionListener(conListener());
	        // Runs before login, so delivery receipts, the ping interval and disco features are
	        // configured when the session starts.
	        initServiceDiscovery();
	        
	        if (!mXMPPConnection.isAuthenticated()) {
				// The resource defaults to "AndroidClient" when the account_resource preference is
				// unset.
				String ressource = PreferenceUtils.getPrefString(mService,
						"account_resource", "AndroidClient");
	        	//登陆
	            mXMPPConnection.login(account, password, ressource);
	            selfJid = mXMPPConnection.getUser();
	            // getUser returns the full JID and only the bare part is kept, e.g.
	            // "a@host/AndroidClient" gives "a@host".
	            if (selfJid.contains("/")) {
					selfJid = selfJid.split("/")[0];
					Log.d(TAG, selfJid);
				}
	        }
	        // 发送在线状态
	        setStatusFromConfig();
	    } catch (XMPPException e) {
	        throw new XXException(e.getLocalizedMessage(), e.getWrappedThrowable());
	    } catch (Exception e) {
	        Log.e(SmackImpl.class.getName(), "login(): " + Log.getStackTraceString(e));
	        throw new XXException(e.getLocalizedMessage(), e.getCause());
	    }
	    registerAllListener();
	    return mXMPPConnection.isAuthenticated();
	}
	
	//监测连接
	public ConnectionListener conListener() {
		// Only abnormal closes are handled. A stream conflict error, which XMPP servers send when
		// another session takes over the same resource, first disconnects. In every case the error
		// text is then passed to the service. The other callbacks do nothing.
		return new ConnectionListener() {

			@Override
			public void connectionClosedOnError(Exception e) {
				if(e.getMessage().equals("stream:error (conflict)")){
					Log.d(TAG, "connectionClosedOnError stream:error (conflict)");
					mXMPPConnection.disconnect();
				}
				mService.postConnectionFailed(e.getMessage());                                    
			}

			@Override
			public void connectionClosed() {

			}

			@Override
			public void reconnectingIn(int seconds) {

			}

			@Override
			public void reconnectionFailed(Exception e) {

			}

			@Override
			public void reconnectionSuccessful() {

			}
		};
	}
	
//  连接服务器以后，注册消息监听和ping等监听、登陆成功以后接收离线消息。
  private void registerAllListener() {
      // isAuthenticated may itself log in with stored credentials. The message listener is in
      // place before queued messages go out, so replies to them are caught.
      if (isAuthenticated()) {
          registerMessageListener();
          registerPongListener();
          sendOfflineMessages();
          if (mService == null) 
        	  mXMPPConnection.disconnect();
      }
  }
  
  /**
   * Returns the newest date among stored group rows (type 1) for the JID, raised to no earlier
   * than seven days before now. For example, a last message ten days ago gives the seven-day mark.
   * Without an operation database it returns 0. The date column is read as a string and parsed as
   * milliseconds.
   */
  private long getTime(String fromJid) {
	  long time = 0;
	  String selection = "type= 1 and jid = ?";
	  if (((SollarioApplication) mService.getApplication()).operationDBHelper != null) {
		  Cursor msgcursor = ((SollarioApplication) mService.getApplication()).operationDBHelper.chatUtil.query(new String[]{"date"}, selection, new String[]{fromJid}, "date DESC");
		  msgcursor.moveToFirst();
		  
		  Calendar cal = Calendar.getInstance();	
		  cal.add(Calendar.DATE, -7);
		  long sevenDate = cal.getTimeInMillis();
		  
		  if (msgcursor.getCount() > 0) {
			  time = Long.parseLong(msgcursor.getString(msgcursor.getColumnIndex("date")));
		  } else {
			  time = 0;
		  }
		  if (time < sevenDate) {
			  time = sevenDate;
		  } 
		  msgcursor.close();
	  }
	  return time;
  }
  
  /**
   * True only when the time lies strictly after the point seven days before now, the same window
   * getTime uses.
   */
  private boolean isGetMessage(long messageTime) {
	  boolean isGet = false;
	  Calendar cal = Calendar.getInstance();	
	  cal.add(Calendar.DATE, -7);
	  long sevenDate = cal.getTimeInMillis();	
	  Log.e(TAG,"messageTime=="+messageTime);
	  Log.e(TAG,"sevenDate=="+sevenDate);
	  
	  if (messageTime > sevenDate) {
		  Log.e(TAG,"true==");
		  isGet = true;
	  } else {
		  Log.e(TAG,"false==");
		  isGet = false;
	  }
	return isGet;
  }

	/**
	 * Replaces any earlier message listener, so packets are handled by one listener only.
	 */
	private void registerMessageListener() {
		// remove old packet listener
		if (mPacketListener != null) {
			mXMPPConnection.removePacketListener(mPacketListener);
		}
	
		mPacketListener = new PacketListener() {
			public void processPacket(Packet packet) {
				Log.d(TAG, "packet:" + packet.getFrom());
				try {
					if (packet instanceof Message) {
						Message msg = (Message) packet;
	            
						chatMessage = msg.getBody();
						Log.d(TAG, "msg property msg_type:" + msg.getProperty("msg_type"));
						Log.d(TAG, "msg id:" + msg.getPacketID());
						// Bare JID in lower case, e.g. "Room@Conf/nick" becomes "room@conf". It is
						// the conversation key stored in the jid column, and some message kinds
						// extend it below with a tag.
						fromJID = getJabberID(msg.getFrom());
            
						if (chatMessage == null) {
							// only a room's bare JID signals a new group; receipts and chat states come from a full JID,
							// and the room's subject (sent on every join) is a groupchat message
							if (msg.getFrom().contains("/") || msg.getType() == Message.Type.groupchat) return;
							((SollarioApplication) mService.getApplication())
									.addGroupList(fromJID);
							mService
									.sendBroadcast(new Intent(
											"com.sollario.parent.action.intent.MULTI_USER_CHAT_INIT"));
							// The room's local part, the text before "@", is the key under which
							// room data is kept, as in the preference lookup of the group branch
							// below.
							String groupName = fromJID.substring(0, fromJID.indexOf("@"));
							ChildQuestionDynamicApi.getChileIdByGroupName(mService, groupName);
							return;
						}
            
						// Error stanzas are logged and dropped; nothing is stored or shown.
						if (msg.getType() == Message.Type.error) {
							chatMessage = "<Error> " + chatMessage;
							Log.e(TAG, "send message error");
							return;
						}
            
//						add delay时间如果不为null,就为离线消息，反之，则在线消息
						DelayInfo timestamp = (DelayInfo) msg.getExtension("delay", "urn:xmpp:delay");
						// Falls back to the older jabber:x:delay element (XEP-0091) when the
						// XEP-0203 element is absent.
						if (timestamp == null) {
							timestamp = (DelayInfo) msg.getExtension("x", "jabber:x:delay");
						}
						
						long ts;
						// Offline messages keep the server's send time as their date; live
						// messages use the local clock.
						if (timestamp != null) {
							ts = timestamp.getStamp().getTime();
						} else {
							ts = System.currentTimeMillis();
						}
            
						// 当前点击childid
						long child_id = 0;
						Log.e(TAG, "addMessage");
						
						//分析消息类型，保存信息类型（通知消息和普通消息）
						if(chatMessage.startsWith("{") && chatMessage.endsWith("}")) {
							MessageEntity entity = JsonParser.fromJsonObject(chatMessage, MessageEntity.class);
							msgType = entity.msgType;
							child_id = entity.child_id;
							long millis = System.currentTimeMillis();
							entity.time = millis;
							chatMessage = JsonParser.toJsonObject(entity);
							Log.i(TAG, "msg_type:" + msgType);
						}
            
						// Routing order is system sender, then group chat, then service sender,
						// then ordinary contacts. The first match wins.
						if (fromJID.startsWith("unipolar_system")) {// 系统
							// System notices always go to the child in the default_children
							// preference, which overrides any child_id taken from a JSON body.
							child_id = PreferenceUtils.getPrefLong(mService, "default_children", 0);
							// Each tag is appended to the JID so that each notice kind is its own
							// conversation, e.g. "unipolar_system@host" becomes
							// "unipolar_system@host<NEWS>_".
							if(chatMessage.startsWith("<NEWS>_")) {
								//每日简讯
								fromJID += "<NEWS>_";
								chatType = 0;
								Log.d(TAG, "recevieMessage selfJid:" +selfJid);
								addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
								mService.newMessage(fromJID, chatMessage, child_id);
							} else if(chatMessage.startsWith("<COLLECTNO>_")) {// 采集编号
								//采集编号
								fromJID += "<COLLECTNO>_";
								chatType = 0;
								Log.d(TAG, "recevieMessage selfJid:" +selfJid);
								// Collection-number notices are stored, but newMessage isn't
								// called for them.
								addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
								
							} else if(chatMessage.startsWith("<INSCHOOL>_")) {
//							校内家庭作业
								fromJID += "<INSCHOOL>_";
								chatType = 0;
								addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
								mService.newMessage(fromJID, chatMessage, child_id);
							} else if(chatMessage.startsWith("<OUTSCHOOL>_")) {
//							校外家庭作业
								fromJID += "<OUTSCHOOL>_";
								chatType = 0;
	              			 Log.d(TAG, "recevieMessage selfJid:" +selfJid);
	              			 Log.d(TAG, "recevieMessage chatMessage:" +chatMessage);
								addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
								mService.newMessage(fromJID, chatMessage, child_id);

							} else if(chatMessage.startsWith("<TRAIN_ORDER>_")) {
//							培训订单信息
								fromJID += "<TRAINORDER>_";
								chatType = 0;
	              			 Log.d(TAG, "recevieMessage selfJid:" +selfJid);
	              			 Log.d(TAG, "recevieMessage chatMessage:" +chatMessage);
								addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
								mService.newMessage(fromJID, chatMessage, child_id);
							} else {
								
								// Untagged system messages are not stored; only this broadcast
								// goes out.
								mService.sendBroadcast(new Intent("com.sollario.parent.action.intent.SYSTEM_MESSAGE"));
							}
							
							Log.i(TAG, "system_message:" + msg.getBody());
							
						} else if(msg.getType() == Message.Type.groupchat) {	
							getTime(fromJID);
							//转化成JsonObject
							if(chatMessage.startsWith("{") && chatMessage.endsWith("}")) {
								MessageEntity entity = JsonParser.fromJsonObject(chatMessage, MessageEntity.class);
	              			 time = entity.time;
	              			 // The labeled block lets the check below break out for messages under
	              			 // this user's own nickname (ChatActivity.sJoinName), so they are not
	              			 // stored as incoming.
	              			 groupMsg: if(true) {
									String group = msg.getFrom();
									chatType = 1;
	              				// The sender's nickname is the resource part, e.g. "room@conf/Tom"
	              				// gives "Tom". A bare room JID leads to nothing being stored.
	              				if (group.contains("/")) {
	              					groupFrom = group.split("/")[1];
									if(groupFrom.equals(ChatActivity.sJoinName)) {
	              						direction = 1;
	              						break groupMsg;
	              					}
									Log.d(TAG, "recevieGroup selfJid:" +selfJid);
		              				direction = 0;
		              				
//		              				查询出childId,目前为接口方式获得					
		              				String groupName = fromJID.substring(0, fromJID.indexOf("@"));
		              				packetID = msg.getPacketID();
		              				
		              				// Child ID cached in preferences under the room name. A value
		              				// of 0 means unknown and triggers a server lookup, whose
		              				// result is cached for later messages from the room.
		              				long id = PreferenceUtils.getPrefLong(mService, groupName, 0);
		              				if (id == 0) {
		              					RequestParams params = new RequestParams();
					              		params.put("jid", PreferenceUtils.getPrefString(mService, "real_account", ""));
					              		params.put("room_name", groupName);
					              		Constants.setHttpHeader(mService);
					              		// Copies of the shared fields are needed because the next
					              		// packet can overwrite them before the HTTP reply arrives,
					              		// and the callback must store this message's values.
					              		final int cbDirection = direction;
					              		final String cbFromJID = fromJID;
					              		final String cbChatMessage = chatMessage;
					              		final int cbMsgType = msgType;
					              		final int cbChatType = chatType;
					              		final String cbGroupFrom = groupFrom;
					              		final long cbTime = time;
					              		final String cbPacketID = packetID;
					              		 
					              		RestClient.get(GET_CHILDID_BY_GROUPNAME, params,new TextHttpResponseHandler() {								
											@Override
											public void onSuccess(int statusCode, Header[] headers, String responseString) {
												Log.d(TAG, "conversation:" + responseString);
												// Stays 0 when the reply has no data key or isn't
												// valid JSON; the message is then stored under child
												// 0.
												long id = 0;
												try {
													JSONObject obj = new JSONObject(responseString);
													if (obj.has("data")) {
														id = obj.getInt("data");
														PreferenceUtils.setPrefLong(mService, groupName, id);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
								              	addChatMessageToDB(cbDirection, cbFromJID, selfJid, cbChatMessage, cbMsgType, cbChatType, cbGroupFrom, 0,cbTime, cbPacketID, id);
								                mService.newMessage(cbFromJID, cbChatMessage, id); 
								                mXMPPConnection.addPacketListener(mPacketListener, filter);
											}
											
											// Without the lookup the message is kept for the selected child, as a
											// group made here is (ContactGroupAddActivtiy), and the next message of
											// the room asks again.
											@Override
											public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
												Log.e(TAG, "Login:" + responseString);
												long id = PreferenceUtils.getPrefLong(mService, "children", 0);
												addChatMessageToDB(cbDirection, cbFromJID, selfJid, cbChatMessage, cbMsgType, cbChatType, cbGroupFrom, 0,cbTime, cbPacketID, id);
												mService.newMessage(cbFromJID, cbChatMessage, id);
											}                           
									    });
		              				} else {
		              					
		              					// A cached ID was found, so the message is stored and
		              					// announced without waiting on the network.
		              					child_id = id;
		              					addChatMessageToDB(direction, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,time, msg.getPacketID(), child_id);
							            mService.newMessage(fromJID, chatMessage, child_id);
		              				}
	              				}
	              			 }
							}
						} else if (fromJID.startsWith("unipolar_service")) { 
							// The room name is everything after the first space of the body,
							// trimmed. Resetting its cached child ID to 0 makes the next message
							// from that room query the server again, and the room is removed from
							// the application's group list under its full conference JID.
							if(chatMessage.startsWith("<REMOVEROOM>_")) {
		              			String groupName = chatMessage.substring(chatMessage.indexOf(" ")).trim();
		              			PreferenceUtils.setPrefLong(mService, groupName, 0);
		              			((SollarioApplication) mService.getApplication()).getGroupList().remove(groupName + "@conference.chat.example");
							}
							
						} else {
							
							// 获取child_id用于更新持久帐户缓存信息
							if (chatMessage.endsWith("$$")) {
								// A body ending in "$$" carries the child ID between the first and
								// last "$$". For "hi$$12$$", the first index is 2, plus 2 gives 4,
								// and the last index is 6, so "12" is parsed.
								child_id = Long.parseLong(chatMessage.substring(chatMessage.indexOf("$$") + 2, chatMessage.lastIndexOf("$$")));
							}
							
							if(chatMessage.startsWith("<HOMEWORKANSWER>_")) {
								fromJID += "<HOMEWORKANSWER>_";
								chatType = 0;
	              			 Log.d(TAG, "recevieMessage fromJID:" +fromJID);
	              			 addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
							mService.newMessage(fromJID, chatMessage, child_id);
							} else if(chatMessage.startsWith("<SENDTIME>_")) {
//							发送时间
								fromJID += "<SENDTIME>_";
								chatType = 0;
	              			 Log.d(TAG, "recevieMessage fromJID:" +fromJID);
	              			 addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
							mService.newMessage(fromJID, chatMessage, child_id);
							} else if(chatMessage.startsWith("<GAME>_")) {
//							游戏
								fromJID += "<GAME>_";
								chatType = 0;
	              			 Log.d(TAG, "recevieMessage fromJID:" +fromJID);
	              			 addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
							mService.newMessage(fromJID, chatMessage, child_id);
							} else if(chatMessage.startsWith("<EVALUATION>_")) {
								fromJID += "<EVALUATION>_";
								chatType = 0;
								Log.d(TAG, "recevieMessage fromJID:" +fromJID);
								addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
								mService.newMessage(fromJID, chatMessage, child_id);
							} else if(chatMessage.startsWith("<TRAININGREC>_")) {
//								老师评语 培训记录
								fromJID += "<TRAININGREC>_";
								chatType = 0;
	              			 Log.d(TAG, "recevieMessage selfJid:" +selfJid);
	              			 Log.d(TAG, "recevieMessage chatMessage:" +chatMessage);
								addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
								mService.newMessage(fromJID, chatMessage, child_id);
							} else {
								chatType = 0;
	              			 Log.d(TAG, "recevieMessage selfJid:" +selfJid);
		              			// 处理child_id
		              			if (chatMessage.endsWith("$$")) {
		              				String id = chatMessage.substring(chatMessage.indexOf("$$") + 2, chatMessage.lastIndexOf("$$"));
		    							child_id  = Long.parseLong(id);
		              			}
		              			
		              			// If there is still no ID, the child whose login_name equals the
		              			// sender's local part is looked up, e.g. "kid01@host" gives
		              			// "kid01". If no row matches, 0 is kept.
		              			if(child_id == 0) {
		              				// 获取child_id，从数据库中获取
			              			String loginName = fromJID.substring(0, fromJID.indexOf("@"));
			              			Cursor cursor = mContentResolver.query(ChildrenProvider.CONTENT_URI, null, "login_name = ?", new String[]{loginName}, null);
			              			if (cursor.moveToNext()) {
										child_id = cursor.getInt(cursor.getColumnIndex("child_id"));
									}
			              			cursor.close();
		              			}
		            			
		              			addChatMessageToDB(0, fromJID, selfJid, chatMessage, msgType, chatType, groupFrom, 0,ts, msg.getPacketID(), child_id);
		              			mService.newMessage(fromJID, chatMessage, child_id);
							}
							
							
							
							// QA 和 TRAINING
							if(chatMessage.startsWith("<QA>_") || chatMessage.startsWith("<TRAININGCLZ>_"))
								mService.sendBroadcast(new Intent("com.sollario.parent.action.intent.SYSTEM_MESSAGE"));
						}    
					}
				} catch (Exception e) {
					// SMACK silently discards exceptions dropped from
					// processPacket :(
					Log.e(TAG, "failed to process packet:", e);
				}
			}
		};
	    
		// Only Message stanzas reach this listener, through the shared filter field.
		mXMPPConnection.addPacketListener(mPacketListener, filter);
	}
	
	/**
	 * Field initializers run when the instance is constructed, so this filter exists before
	 * registerMessageListener first uses it, even though it is declared after that method.
	 */
	PacketTypeFilter filter = new PacketTypeFilter(Message.class);
	
	/**
	 * Stores one incoming message in the chat database of the given child, taken from the
	 * application's DBMap with the ID as a string key. It also raises that child's msg_number in
	 * ChildrenProvider by one, e.g. a stored count of 4 becomes 5. If several rows match, the last
	 * row's count is the one raised. With no matching row, the count starts at 1 and the update
	 * changes no rows.
	 */
	private void addChatMessageToDB(int direction, String JID, String selfJid, String message, int msgType, 
			int type, String groupMsgFrom, int delivery_status, long ts, String packetID, long child_id) {
		ContentValues values = new ContentValues();
		values.put("from_me", direction);
		values.put("jid", JID);
		values.put("self_jid", selfJid);
		values.put("message", message);
		values.put("msg_type", msgType);
		values.put("type", type);
		values.put("group_msg_from", groupMsgFrom);
		values.put("delivery_status", delivery_status);
		values.put("date", ts);
		values.put("pid", packetID);
		
		
		DBHelper dbHelper = ((SollarioApplication) mService.getApplication()).DBMap.get(String.valueOf(child_id));
//		保存消息数目
		Cursor cursor = mContentResolver.query(ChildrenProvider.CONTENT_URI, null, "child_id == ?", new String[]{child_id + ""}, null);
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("msg_number"));
		}
		cursor.close();
		++count;
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("msg_number", count);
		mContentResolver.update(ChildrenProvider.CONTENT_URI, updateValues, "child_id == ?", new String[]{child_id + ""});
		dbHelper.chatUtil.insert(values);
		
	}

	/**
	 * Stores an outgoing message in the shared operation database instead of a per-child one and
	 * leaves msg_number untouched. delivery_status 0 queues it for sendOfflineMessages; 1 marks it
	 * as sent.
	 */
	private void addOutChatMessageToDB(int direction, String JID, String selfJid, String message, int msgType, 
			int type, String groupMsgFrom, int delivery_status, long ts, String packetID) {
		ContentValues values = new ContentValues();
		values.put("from_me", direction);
		values.put("jid", JID);
		values.put("self_jid", selfJid);
		values.put("message", message);
		values.put("msg_type", msgType);
		values.put("type", type);
		values.put("group_msg_from", groupMsgFrom);
		values.put("delivery_status", delivery_status);
		values.put("date", ts);
		values.put("pid", packetID);
		
		DBHelper dbHelper = ((SollarioApplication) mService.getApplication()).operationDBHelper;
		dbHelper.chatUtil.insert(values);
	}
	
	/**
	 * Called from the receipt listener with status 2. Only rows sent by this user (from_me = 1)
	 * whose pid matches the receipt ID change.
	 */
	public void changeMessageDeliveryStatus(String packetID, int new_status) {
		ContentValues cv = new ContentValues();
		cv.put("delivery_status", new_status);

		DBHelper dbHelper = ((SollarioApplication) mService.getApplication()).operationDBHelper;
		dbHelper.chatUtil.update(cv, "pid = ? AND from_me = 1", new String[] { packetID });
	}

	/**
	 * Drops the resource and lower-cases the rest, e.g. "Kid@Host/phone" gives "kid@host".
	 */
	private String getJabberID(String from) {
		String[] res = from.split("/");
		return res[0].toLowerCase();
	}
	
	/**
	 * Sets up the keep-alive cycle. A listener on all IQ stanzas recognizes the reply to the
	 * current ping, the two PendingIntents are built, their receivers are registered with the
	 * service, and the repeating ping alarm starts a minute from now. logout undoes these steps.
	 */
	private void registerPongListener() {
		// reset ping expectation on new connection
		mPingID = null;
		
		// Removing the earlier listener keeps a listener from a previous login from also reacting
		// to pongs.
		if (mPongListener != null)
			mXMPPConnection.removePacketListener(mPongListener);
		
		mPongListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet == null)
					return;
				
				// Any IQ whose ID equals the outstanding ping's ID counts as the pong. Latency is
				// logged, the slot is freed for the next ping, and the timeout alarm is cancelled
				// so that PongTimeoutAlarmReceiver doesn't fire.
				if (packet.getPacketID().equals(mPingID)) {
					Log.i(TAG, String.format("Ping: server latency %1.3fs",
							(System.currentTimeMillis() - mPingTimestamp)/1000.));
					mPingID = null;
					((AlarmManager)mService.getSystemService(Context.ALARM_SERVICE))
						.cancel(mPongTimeoutAlarmPendIntent);
				}
			}
		};
		mXMPPConnection.addPacketListener(mPongListener, new PacketTypeFilter(IQ.class));
		
		// Both PendingIntents use request code 0 but different actions, so they stay separate.
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent, which lets cancel in logout match
		// it.
		mPingAlarmPendIntent = PendingIntent.getBroadcast(mService.getApplicationContext(), 0, mPingAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(mService.getApplicationContext(), 0, mPongTimeoutAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// register connection services with Android
		mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(PING_ALARM));
		mService.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(PONG_TIMEOUT_ALARM));
		
		// schedule next ping
		((AlarmManager)mService.getSystemService(Context.ALARM_SERVICE))
			.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL_ONE_MINUTES, INTERVAL_ONE_MINUTES, mPingAlarmPendIntent);
	}
	
	/**
	 * Sends messages queued while offline. Each row with from_me = 1 and delivery_status 0 is
	 * marked sent (1) and then sent with delay stamps carrying its original date and a receipt
	 * request, so the later receipt moves it to 2. Nothing happens when operationDBHelper is null.
	 */
	public void sendOfflineMessages() {
		Cursor cursor = null;
		
		if (((SollarioApplication) mService.getApplication()).operationDBHelper != null) {
			cursor = ((SollarioApplication) mService.getApplication()).operationDBHelper.chatUtil.query(SEND_OFFLINE_PROJECTION, SEND_OFFLINE_SELECTION, null, null);
		}
		if (cursor != null) {
			//这里用OrThrow方法，如果没有找到相应的表或查询会抛出SQLException
			final int         _ID_COL         = cursor
					.getColumnIndexOrThrow("_id");
			final int         JID_COL         = cursor
					.getColumnIndexOrThrow("jid");
			final int         MSG_COL         = cursor
					.getColumnIndexOrThrow("message");
			final int         TS_COL          = cursor
					.getColumnIndexOrThrow("date");
			final int         PACKETID_COL    = cursor
					.getColumnIndexOrThrow("pid");
			
			// One ContentValues is reused for all rows. pid is removed when the row already has
			// one, so a generated ID from an earlier row isn't written into this row.
			ContentValues mark_sent = new ContentValues();
			mark_sent.put("delivery_status", 1);
			
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(_ID_COL);
				String toJID = cursor.getString(JID_COL);
				String message = cursor.getString(MSG_COL);
				String packetID = cursor.getString(PACKETID_COL);
				long ts = cursor.getLong(TS_COL);
				Log.d(TAG, "sendOfflineMessages: " + toJID + " > " + message);
				
				Message newMessage = new Message(toJID, Message.Type.chat);
				newMessage.setBody(message);
				DelayInformation delay = new DelayInformation(new Date(ts));
				
				newMessage.addExtension(delay);
				newMessage.addExtension(new DelayInfo(delay));
				
				// request a receipt for this packet
				 newMessage.addExtension(new DeliveryReceiptRequest());
				
				// A stored packet ID is kept so that the receipt matches the row. Otherwise
				// Smack's generated ID is saved with the row for the same purpose.
				if (packetID != null && packetID.length() > 0) {
					newMessage.setPacketID(packetID);
					mark_sent.remove("pid");
				} else {
					packetID = newMessage.getPacketID();
					mark_sent.put("pid", packetID);
				}
				
				((SollarioApplication) mService.getApplication()).operationDBHelper.chatUtil.update(mark_sent, "_id = ?", new String[] { _id + "" });
				mXMPPConnection.sendPacket(newMessage);
			}
			cursor.close();
		}
	}
	
	/**
	 * Queues a message with delivery_status 0 in the operation database for the next
	 * sendOfflineMessages run. No pid is stored, so one is generated when the message is sent. The
	 * database comes from the static mService, which init sets and logout clears.
	 */
	public static void sendOfflineMessage(ContentResolver cr, String toJID,
			String message) {
		ContentValues values = new ContentValues();
		values.put("from_me", 1);
		values.put("jid", toJID);
		values.put("message", message);
		values.put("delivery_status", 0);
		values.put("date", System.currentTimeMillis());
		
		DBHelper dbHelper = ((SollarioApplication) mService.getApplication()).operationDBHelper;
		dbHelper.chatUtil.insert(values);
	}
	
	/**
	 * Mirrors the server roster into RosterProvider. Added entries are bulk-inserted, deleted ones
	 * are removed by JID, and updates or presence changes are rewritten, or inserted when no row
	 * exists. The delete, update and presence callbacks each call mService.rosterChanged;
	 * entriesAdded calls it only when isFristRoter is set.
	 */
	private void registerRosterListener() {
		// flush roster on connecting.
		mRoster = mXMPPConnection.getRoster();
		mRosterListener = new RosterListener() {
			private boolean isFristRoter;
			@Override
			public void entriesAdded(Collection<String> entries) {
				Log.i(TAG, "entriesAdded(" + entries + ")");
				// Builds one ContentValues per JID in the collection's iteration order, then
				// writes them all in a single bulkInsert.
				ContentValues[] cvs = new ContentValues[entries.size()];
				int i = 0;
				for (String entry : entries) {
					RosterEntry rosterEntry = mRoster.getEntry(entry);

	                cvs[i++] = getContentValuesForRosterEntry(rosterEntry);
				}
				mContentResolver.bulkInsert(RosterProvider.CONTENT_URI, cvs);
				if(isFristRoter) {
					isFristRoter = false;
					mService.rosterChanged();
				}
			}

			@Override
			public void entriesDeleted(Collection<String> entries) {
				Log.i(TAG, "entriesDeleted(" + entries + ")");
				for (String entry : entries) {
					deleteRosterEntryFromDB(entry);
				}
				mService.rosterChanged();

			}

			@Override
			public void entriesUpdated(Collection<String> entries) {
				Log.i(TAG, "entriesUpdated(" + entries + ")");
				for (String entry : entries) {
					RosterEntry rosterEntry = mRoster.getEntry(entry);
					updateRosterEntryInDB(rosterEntry);
				}
				mService.rosterChanged();
			}

			@Override
			public void presenceChanged(Presence presence) {
				Log.i(TAG, "presenceChanged(" + presence.getFrom() + "): "
						+ presence);
				// Presence arrives from a full JID, but the roster is keyed by bare JID.
				String jabberID = getJabberID(presence.getFrom());
				RosterEntry rosterEntry = mRoster.getEntry(jabberID);
				updateRosterEntryInDB(rosterEntry);
				mService.rosterChanged();
			}

		};

		mRoster.addRosterListener(mRosterListener);
	}
	
	/**
	 * Update or insert: when no row has this JID, the update returns 0 and the entry is inserted
	 * instead.
	 */
	private void updateRosterEntryInDB(final RosterEntry entry) {
		ContentValues values = getContentValuesForRosterEntry(entry);
		if (mContentResolver.update(RosterProvider.CONTENT_URI, values,
				"jid = ?",
				new String[] { entry.getUser() }) == 0)
			addRosterEntryToDB(entry);
	}

	private void addRosterEntryToDB(final RosterEntry entry) {
		ContentValues values = getContentValuesForRosterEntry(entry);
		Uri uri = mContentResolver.insert(RosterProvider.CONTENT_URI, values);
		Log.i(TAG, "addRosterEntryToDB: Inserted " + uri);
	}
	
	private void deleteRosterEntryFromDB(final String jabberID) {
		int count = mContentResolver.delete(RosterProvider.CONTENT_URI,
				"jid = ?",
				new String[] { jabberID });
		Log.i(TAG, "deleteRosterEntryFromDB: Deleted " + count + " entries");
	}
	
	/**
	 * Builds a roster row: the display name from getName, status_mode as the StatusMode ordinal,
	 * the presence status text, and only the first group name.
	 */
	private ContentValues getContentValuesForRosterEntry(final RosterEntry entry) {
		final ContentValues values = new ContentValues();

		values.put("jid", entry.getUser());
		values.put("alias", getName(entry));
		
		Presence presence = mRoster.getPresence(entry.getUser());
		values.put("status_mode",
				getStatusInt(presence));
		values.put("status_message", presence.getStatus());
		values.put("roster_group", getGroup(entry.getGroups()));
		
		return values;
	}
	
	/**
	 * Returns the name of the first group in iteration order, or an empty string when the entry
	 * has no group.
	 */
	private String getGroup(Collection<RosterGroup> groups) {
		for (RosterGroup group : groups) {
			return group.getName();
		}
		return "";
	}
	
	/**
	 * Falls back from the roster nickname to the JID's local part, then to the whole JID. With no
	 * nickname, "kid@host" gives "kid".
	 */
	private String getName(RosterEntry rosterEntry) {
		String name = rosterEntry.getName();
		if (name != null && name.length() > 0) {
			return name;
		}
		name = StringUtils.parseName(rosterEntry.getUser());
		if (name.length() > 0) {
			return name;
		}
		return rosterEntry.getUser();
	}
	
	/**
	 * Available presences map by mode name onto StatusMode, so both enums must share constant
	 * names or valueOf throws. Every other presence type counts as offline.
	 */
	private StatusMode getStatus(Presence presence) {
		if (presence.getType() == Presence.Type.available) {
			if (presence.getMode() != null) {
				return StatusMode.valueOf(presence.getMode().name());
			}
			return StatusMode.available;
		}
		return StatusMode.offline;
	}
        
	/**
	 * RosterProvider stores ordinals, so reordering StatusMode changes the meaning of saved rows.
	 */
	private int getStatusInt(final Presence presence) {
		return getStatus(presence).ordinal();
	}

	/**
	 * Announces presence from preferences: optional message carbons, then an available presence
	 * with mode, status text and priority. The status_mode preference must name a Presence.Mode
	 * constant, such as the default "available", or valueOf throws IllegalArgumentException.
	 */
	@Override
	public void setStatusFromConfig() {
		boolean messageCarbons = PreferenceUtils.getPrefBoolean(mService,
				"carbons", false);
		String statusMode = PreferenceUtils.getPrefString(mService,
				"status_mode", "available");
		String statusMessage = PreferenceUtils.getPrefString(mService,
				"status_message",
				mService.getString(R.string.status_online));
		int priority = PreferenceUtils.getPrefInt(mService, "account_prio",
				0);

		if (messageCarbons) {
			CarbonManager carbonManager = CarbonManager
					.getInstanceFor(mXMPPConnection);
			carbonManager.sendCarbonsEnabled(true);
		}

		Presence presence = new Presence(Presence.Type.available);
		Presence.Mode mode = Presence.Mode.valueOf(statusMode);
		presence.setMode(mode);
		presence.setStatus(statusMessage);
		presence.setPriority(priority);
		mXMPPConnection.sendPacket(presence);
	}

	/**
	 * Configures per-connection managers after connect and before login. It advertises disco#info,
	 * limits PingManager to one ping per 10 s, and turns on delivery receipts. Auto receipts
	 * answer incoming requests, and each receipt received for a sent message sets that message's
	 * stored delivery_status to 2.
	 */
	private void initServiceDiscovery() {
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager
				.getInstanceFor(mXMPPConnection);
		if (sdm == null)
			sdm = new ServiceDiscoveryManager(mXMPPConnection);
		sdm.addFeature("http://jabber.org/protocol/disco#info");

		// reference PingManager, set ping flood protection to 10s
		PingManager.getInstanceFor(mXMPPConnection).setPingMinimumInterval(10 * 1000);
		
		// set up receipt manager to automatically process receipts
		DeliveryReceiptManager dm = DeliveryReceiptManager
				.getInstanceFor(mXMPPConnection);
		dm.enableAutoReceipts();
		dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
			public void onReceiptReceived(String fromJid, String toJid,
					String receiptId) {
				Log.d(SmackImpl.class.getName(), "got delivery receipt for "
						+ receiptId);

				changeMessageDeliveryStatus(receiptId, 2);
			}
		});
	}
//  判断是否已经连接、如果未连接重新登录
  @Override
  public boolean isAuthenticated() 
  {
      // Returns true at once when connected and authenticated. Otherwise, if the service is set
      // and the real_account and password preferences are non-empty, it tries to log in again and
      // reports the outcome. Calling it can therefore block on a login, and any failure is logged
      // and yields false.
      if (mXMPPConnection != null) 
      {
          if (mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated()) {
              return true;
          }
          // 用户名密码不为空
          if (mService != null) {
			String account = PreferenceUtils.getPrefString(mService,
					"real_account", "");
			String pass = PreferenceUtils.getPrefString(mService,
					"password", "");

			if (!StringUtil.isNullString(account)
					&& !StringUtil.isNullString(pass)) {
				try {
					mXMPPConnection.login(account, pass);

					if (mXMPPConnection.isConnected()
							&& mXMPPConnection.isAuthenticated()) {
						return true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
              
          }
      }
      return false;
  }

	/**
	 * Asks the server to add the contact under alias in one group; an XMPPException becomes an
	 * XXException with only its message.
	 */
	@Override
	public void addRosterItem(String user, String alias, String group)
			throws XXException {
		addRosterEntry(user, alias, group);
	}

	private void addRosterEntry(String user, String alias, String group) throws XXException {
	    mRoster = mXMPPConnection.getRoster();
	    Roster roster = mRoster;
	    try {
	        roster.createEntry(user, alias, new String[]{group});
	    } catch (XMPPException e) {
	    	throw new XXException(e.getLocalizedMessage());
	    }
	}

	/**
	 * Notifies the service after removal. A JID with no roster entry is ignored without error.
	 */
	@Override
	public void removeRosterItem(String user) throws XXException {
		Log.d(TAG, "removeRosterItem(" + user + ")");
		removeRosterEntry(user);
		mService.rosterChanged();
	}
	
	private void removeRosterEntry(String user) throws XXException {
	    mRoster = mXMPPConnection.getRoster();
	    Roster roster = mRoster;
	    try {
			RosterEntry rosterEntry = roster.getEntry(user);
			if (rosterEntry != null) {
				roster.removeEntry(rosterEntry);
			}
	    } catch (XMPPException e) {
	    	throw new XXException(e.getLocalizedMessage());
        }
	}
	
	/**
	 * Throws XXException when the new name is empty or the JID isn't in the roster; otherwise the
	 * entry's name is changed.
	 */
	@Override
	public void renameRosterItem(String user, String newName)
			throws XXException {
		mRoster = mXMPPConnection.getRoster();
	    
	    RosterEntry rosterEntry = mRoster.getEntry(user);
	    if (newName.length() > 0 && rosterEntry != null) {
	    	rosterEntry.setName(newName);
	    } else {
	    	throw new XXException("JabberID to rename is invalid!");
	    }
	}

	@Override
	public void moveRosterItemToGroup(String user, String group)
			throws XXException {
		tryToMoveRosterEntryToGroup(user, group);
	}	
	
	/**
	 * Moves an entry by first removing it from every current group and then adding it to the named
	 * one. An empty group name leaves the entry with no group, since getRosterGroup creates none
	 * for it.
	 */
	private void tryToMoveRosterEntryToGroup(String userName, String groupName) throws XXException {
	    mRoster = mXMPPConnection.getRoster();
	    RosterGroup rosterGroup = getRosterGroup(groupName);
	    RosterEntry rosterEntry = mRoster.getEntry(userName);
	    removeRosterEntryFromGroups(rosterEntry);
	    if (groupName.length() != 0)
	        try {
	        	rosterGroup.addEntry(rosterEntry);
			} catch (XMPPException e) {
				throw new XXException(e.getLocalizedMessage());
			}
	}

	//把好友原分组删除;
	private void removeRosterEntryFromGroups(RosterEntry rosterEntry) throws XXException {
	    // Removal stops with an XXException at the first group that fails, which can leave the
	    // entry in some of its old groups.
	    Collection<RosterGroup> oldGroups = rosterEntry.getGroups();
	    for (RosterGroup group : oldGroups) {
	        tryToRemoveUserFromGroup(group, rosterEntry);
	    }
	}
	
	private void tryToRemoveUserFromGroup(RosterGroup group, RosterEntry rosterEntry) throws XXException {
	    try {
			group.removeEntry(rosterEntry);
	    } catch (XMPPException e) {
	    	throw new XXException(e.getLocalizedMessage());
	    }
	}
	
	//根据groupName获取分组对象。
	private RosterGroup getRosterGroup(String groupName) {
		// Creates the group when it doesn't exist and the name is non-empty, so for an empty name
		// the result may be null.
		RosterGroup rosterGroup = mRoster.getGroup(groupName);
	    if (groupName.length() > 0 && rosterGroup == null) {
	        rosterGroup = mRoster.createGroup(groupName);
	    }
	    return rosterGroup;
	}
	
	/**
	 * Renames only an existing group; an unknown name is ignored.
	 */
	@Override
	public void renameRosterGroup(String group, String newGroup) {
		Log.i(TAG, "oldgroup=" + group + ", newgroup=" + newGroup);

		mRoster = mXMPPConnection.getRoster();
		RosterGroup groupToRename = mRoster.getGroup(group);
		if (groupToRename != null) {
			groupToRename.setName(newGroup);
		}
	}

	/**
	 * Sends a subscribe presence to the user, asking for permission to see their presence.
	 */
	@Override
	public void requestAuthorizationForRosterItem(String user) {
		Presence response = new Presence(Presence.Type.subscribe);
		response.setTo(user);
	    mXMPPConnection.sendPacket(response);
	}

	/**
	 * Creates a roster group that has no entries yet.
	 */
	@Override
	public void addRosterGroup(String group) {
		mRoster = mXMPPConnection.getRoster();
		mRoster.createGroup(group);
		
	}

	/**
	 * When authenticated, the message is sent. If store is set, it is also recorded as sent
	 * (status 1) under its packet ID, so a receipt can mark it delivered. When not authenticated,
	 * it is always recorded with status 0 and sent later by sendOfflineMessages, whatever store
	 * says.
	 */
	@Override
	public void sendMessage(String toJID, String message, int msgType,
			boolean store) {
		final Message newMessage = new Message(toJID, Message.Type.chat);
		newMessage.setBody(message);
		newMessage.addExtension(new DeliveryReceiptRequest());
        
		if (isAuthenticated()) {
			
			if (store) {
				Log.d(TAG, "sendMessage selfJid:" +selfJid);
				addOutChatMessageToDB(1, toJID, selfJid, message, msgType, 0, null, 1, System.currentTimeMillis(), newMessage.getPacketID());
			}
			mXMPPConnection.sendPacket(newMessage);
		} else {
			addOutChatMessageToDB(1, toJID, selfJid, message, msgType, 0, null, 0, System.currentTimeMillis(), newMessage.getPacketID());
		}

	}

	/**
	 * Group messages are sent only when authenticated; otherwise they are neither sent nor queued.
	 * Stored copies carry type 1 and this user's nickname, ChatActivity.sJoinName, as sender.
	 */
	@Override
	public void sendGroupMessage(String groupJid, String message, int msgType,
			boolean store) {
		final Message newMessage = new Message(groupJid);
		newMessage.setBody(message);
		newMessage.setType(Message.Type.groupchat);
		newMessage.addExtension(new DeliveryReceiptRequest());

		if (isAuthenticated()) {
			if (store) {
				Log.d(TAG, "sendGroup selfJid:" +selfJid);
				addOutChatMessageToDB(1, groupJid, selfJid, message, msgType, 1, ChatActivity.sJoinName, 1, System.currentTimeMillis(), newMessage.getPacketID());
			}
			mXMPPConnection.sendPacket(newMessage);
		}
		
	}

	/**
	 * Sends a FileIQ set request carrying the data string to the user. Nothing is sent or stored
	 * when not authenticated.
	 */
	@Override
	public void sendExtensionMessage(String user, String message) {
		final FileIQ newMessage = new FileIQ();
		newMessage.setTo(user);
		newMessage.setData(message);
		newMessage.setType(IQ.Type.SET);
		newMessage.setFrom(mXMPPConnection.getUser());

		if (isAuthenticated()) {
			Log.d(TAG, "sendExtensionMessage:" + message);
			mXMPPConnection.sendPacket(newMessage);
		}

	}

	/**
	 * At most one ping is outstanding: while mPingID is set, further alarm ticks only log. The
	 * server address comes from the server preference.
	 */
	@Override
	public void sendServerPing() {
        if (mPingID != null) {
            Log.i(TAG, "Ping: requested, but still waiting for " + mPingID);
            return; // a ping is still on its way
        }
        
        Ping ping = new Ping();
        ping.setType(IQ.Type.GET);
        String server = PreferenceUtils.getPrefString(mService, "server", "chat.example");
        ping.setTo(server);
        mPingID = ping.getPacketID();
        mPingTimestamp = System.currentTimeMillis();
        Log.d(TAG, "Ping: sending ping " + mPingID);
        
        // register ping timeout handler: PACKET_TIMEOUT(30s) + 3s; before sending, so that a
        // quick pong's cancel finds it
        ((AlarmManager)mService.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + PACKET_TIMEOUT + 3000,
                mPongTimeoutAlarmPendIntent);	
        mXMPPConnection.sendPacket(ping);
	}

	/**
	 * Falls back to the JID itself when there is no roster entry or its name is empty.
	 */
	@Override
	public String getNameForJID(String jid) {
		mRoster = mXMPPConnection.getRoster();
		return (mRoster.getEntry(jid) != null && mRoster.getEntry(jid).getName() != null && mRoster
				.getEntry(jid).getName().length() > 0) ? mRoster.getEntry(jid)
				.getName() : jid;
	}

	/**
	 * Removes the roster, message and pong listeners and cancels and unregisters the ping alarms
	 * and receivers. If any step throws, false is returned and the connection, mService and the
	 * singleton are left in place. Otherwise the disconnect runs on its own thread, all roster
	 * rows are marked offline, and mService and smackInstance are cleared so the next getInstance
	 * starts a new instance.
	 */
	@Override
	public boolean logout() {
		Log.d(TAG, "unRegisterCallback()");
        try {
            mXMPPConnection.getRoster().removeRosterListener(mRosterListener);
            mXMPPConnection.removePacketListener(mPacketListener);
            mXMPPConnection.removePacketListener(mPongListener);
            ((AlarmManager)mService.getSystemService(Context.ALARM_SERVICE))
            	.cancel(mPingAlarmPendIntent);
            ((AlarmManager)mService.getSystemService(Context.ALARM_SERVICE))
        		.cancel(mPongTimeoutAlarmPendIntent);
            mService.unregisterReceiver(mPingAlarmReceiver);
            mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
            
        } catch (Exception e) {
            // ignore it!
            return false;
        }
        if (mXMPPConnection.isConnected()) {
            // disconnect on a background thread
            new Thread() {
            	public void run() {
            		Log.d(TAG, "shutDown thread started");
            		mXMPPConnection.disconnect();
            		Log.d(TAG, "shutDown thread finished");
            	}
            }.start();
        }
        // This runs while mContentResolver is still set; only mService and the static instance are
        // cleared afterwards.
        setStatusOffline();
        mService = null;
        smackInstance = null;
		return true;
	}
	
	/**
	 * A null selection updates every row of RosterProvider.
	 */
	private void setStatusOffline() {
		 // go through the list and "mark" all as offline
        ContentValues values = new ContentValues();
        values.put("status_mode", StatusMode.offline.ordinal());
        mContentResolver.update(RosterProvider.CONTENT_URI, values,
                                   null, null);
	}
	

	/**
	 * Makes the room a full conference JID by adding the conference domain when it is missing. It
	 * then joins under jidName with no history unless the room is already joined. A room left
	 * through leaveRoom stays in mucs, so the cached instance is reused and joined again here. A
	 * failed join shows a toast.
	 */
	@Override
	public void createMultiUserChat(String room, final String jidName) {
		if (room.endsWith("@conference.chat.example")) {
		} else {
			room += "@conference.chat.example";
		}
		if (isAuthenticated()) {
			MultiUserChat muc;
			if (mucs != null && mucs.containsKey(room)) {
				muc = mucs.get(room);
				Log.i(TAG, "muc has been created, jidName:" + jidName);
			} else {
				muc = new MultiUserChat(mXMPPConnection, room);
			}
			try {
				// whether muc been joined by user jidName
				if (!muc.isJoined()) {
					// A history of zero stanzas asks the room not to replay earlier messages on
					// join.
					DiscussionHistory history = new DiscussionHistory();
					history.setMaxStanzas(0);
					muc.join(jidName, "", history,
							SmackConfiguration.getPacketReplyTimeout());
					mucs.put(room, muc);
				} else {
					// muc been joined by user him
					Log.i(TAG, "muc has been joined, jidName:" + jidName);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				Toast.makeText(mService, "进入群失败，请尝试重新进入!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 加入群聊，返回是否新加入
	@Override
	public boolean createMultiUserChatForResult(String room,
			final String jidName) {
		// Performs the same join as createMultiUserChat without the toast on failure, and returns
		// true only when this call joined the room.
		boolean resultFlage = false;
		if (room.endsWith("@conference.chat.example")) {
		} else {
			room += "@conference.chat.example";
		}
		if (isAuthenticated()) {
			MultiUserChat muc;
			if (mucs != null && mucs.containsKey(room)) {
				muc = mucs.get(room);
				Log.i(TAG, "muc has been created, jidName:" + jidName);
			} else {
				muc = new MultiUserChat(mXMPPConnection, room);
			}
			try {
				if (!muc.isJoined()) {
					DiscussionHistory history = new DiscussionHistory();
					history.setMaxStanzas(0);
					muc.join(jidName, "", history,
							SmackConfiguration.getPacketReplyTimeout());
					mucs.put(room, muc);
					resultFlage = true;
				} else {
					Log.i(TAG, "muc has been joined, jidName:" + jidName);
					resultFlage = false;
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				resultFlage = false;
			}
		}
		return resultFlage;
	}
 	

	/**
	 * Joins each room on a background thread, asking for history since getTime(jidName): the
	 * newest stored type-1 row whose jid equals jidName, but no earlier than seven days ago. Rooms
	 * are used as given, without adding the conference domain. A room is skipped when
	 * isAuthenticated returns false, and a failed join is logged before the loop moves on.
	 */
	@Override
	public void initMultiUserChat(final List<String> rooms, final String jidName) {
		new Thread(
				new Runnable(){
		
					@Override
					public synchronized void run() {
						long time = getTime(jidName);
						Log.d(TAG, "========================" + jidName);
						Log.d(TAG, "========================" + time);
						for (int i = 0; i < rooms.size(); i++) {
							Log.d(TAG, "init join room:" + rooms.get(i));
							
							if (isAuthenticated()) {
								MultiUserChat muc = new MultiUserChat(mXMPPConnection, (String)rooms.get(i));
								try {
									DiscussionHistory history = new DiscussionHistory();
									history.setMaxStanzas(0);
									history.setSince(new Date(time));
									muc.join(jidName, "", history,
											SmackConfiguration.getPacketReplyTimeout());
									mucs.put((String)rooms.get(i), muc);
								} catch (XMPPException e) {
									Log.e(TAG, "join room error:", e);
									continue;
								}
							}
							
						}
					}
					
				}
		).start();

	}

	/**
	 * Leaves a cached room but keeps it in mucs. For an uncached room, a new MultiUserChat is
	 * created and left only if it reports being joined.
	 */
	@Override
	public void leaveRoom(String room, String jidName) {
		if (room.endsWith("@conference.chat.example")) {
		} else {
			room += "@conference.chat.example";
		}
		if (mucs.containsKey(room)) {
			MultiUserChat muc = mucs.get(room);
			muc.leave();
			Log.d(TAG, "in cache ,leave muc room:" + room);
		} else {
			MultiUserChat muc = new MultiUserChat(mXMPPConnection, room);
			if (muc.isJoined()) {
				muc.leave();
				Log.d(TAG, "leave muc room:" + room);
			}
		}
	}

	// 收到群组邀请时自动加入该群
	@Override
	public void addInvitationListener(final String jidName) {
		// Accepts every room invitation automatically, joining under jidName with no password and
		// no history, and caches the room in mucs under the JID named in the invitation. Each call
		// registers one more listener.
		MultiUserChat.addInvitationListener(mXMPPConnection, new InvitationListener(){

			@Override
			public void invitationReceived(Connection conn, String room,
					String inviter, String reason, String password,
					Message message) {
				Log.i(TAG, "recive group invitation");
				Log.i(TAG, "recive group room:" + room);
				Log.i(TAG, "recive group inviter:" + inviter);
				Log.i(TAG, "recive group reason:" + reason);
				Log.i(TAG, "recive group message:" + message);
				
				if (isAuthenticated()) {
					MultiUserChat muc = new MultiUserChat(mXMPPConnection, room);
					try {
						DiscussionHistory history = new DiscussionHistory();
						history.setMaxStanzas(0);
						muc.join(jidName, "", history,
								SmackConfiguration.getPacketReplyTimeout());
						mucs.put(room, muc);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		
	}
	
	/**
	 * Fired each minute by the repeating alarm. It checks the connection directly instead of
	 * calling isAuthenticated, so an alarm tick never triggers a new login.
	 */
	private class PingAlarmReceiver extends BroadcastReceiver {
        public void onReceive(Context ctx, Intent intent) {
            if (mXMPPConnection.isAuthenticated()) {
                sendServerPing();
            } else {
                Log.d(TAG, "Ping: alarm received, but not connected to server.");
            }
        }
    }
	
	/**
	 * Fired when no pong arrived within 33 s of a ping. It reports the failure to the service and
	 * logs out, which cancels the alarms and clears the singleton.
	 */
	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
        public void onReceive(Context ctx, Intent i) {
            Log.d(TAG, "Ping: timeout for " + mPingID);
            mService.postConnectionFailed("pong timeout");
            logout();
        }
    }

	
}

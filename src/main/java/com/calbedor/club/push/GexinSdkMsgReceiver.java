/*
 * Receives broadcasts from the push SDK and dispatches on the integer action extra. For 10001 the
 * payload bytes become a string and go to GexinServiceimpl as the payload extra. For 10002 the
 * client ID goes to the same service as the clientid extra. 10006 is only logged, and any other
 * action is ignored. Each forwarded value starts the service with a fresh intent.
 */
package com.calbedor.club.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calbedor.club.util.Logger;

/**
 * Gexin Msg Receiver 负责接收个推消息
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {
	private Context mContext;
	private static final String TAG = "GexinSdkMsgReceiver";
	/**
	 * Always true, so the guarded logs always run and the 10006 fields are always read.
	 */
	private static final boolean DEBUG = true; 
	
	/**
	 * 获取相关属性名 
	 */
    private static final String KEY_ACTION    = "action"; 
	/**
	 * The payload and client ID keys double as extra names on the service intent, so the service
	 * must read these same keys.
	 */
	private static final String KEY_PAYLOAD   = "payload";
	private static final String KEY_CLIENTID  = "clientid";
	private static final String KEY_APPID	  = "appid";
	private static final String KEY_TASKID	  = "taskid";
	private static final String KEY_ACTIONID  = "actionid";
	private static final String KEY_RESULT	  = "result";
	private static final String KEY_TIMESTAMP = "timestamp";
	
	
	private boolean mInitialized = false;
	
    public GexinSdkMsgReceiver() { 
    	
    };  
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    mContext = context;
		// The intent must carry extras: a null bundle makes the next getInt throw.
		Bundle bundle = intent.getExtras(); 
		
		Logger.info(GexinSdkMsgReceiver.class, "onReceive() action=" + bundle.getInt(KEY_ACTION));
		
		// getInt yields 0 when the action key is absent, which falls to default.
		switch( bundle.getInt(KEY_ACTION) ){
			case 10001:
				// 获取个推透传消息
				byte[] payload = bundle.getByteArray(KEY_PAYLOAD); 
				if (payload != null) {
					// Decodes with the platform default charset.
					String strPayload = new String(payload);
		
					if (DEBUG) {
					    Logger.info(GexinSdkMsgReceiver.class, "Got Payload:" + strPayload );  
					}
					// 通知服务
					Intent serviceIntent = new Intent(context, GexinServiceimpl.class);
					serviceIntent.putExtra(KEY_PAYLOAD, strPayload);
					context.startService(serviceIntent);
				}else{
					Logger.info(GexinSdkMsgReceiver.class, "Got Payload:"+ "null");
				} 
				break;
			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString(KEY_CLIENTID); 
				if (DEBUG) {
					Logger.info(GexinSdkMsgReceiver.class, "GET_CLIENTID:" + cid); 
				}
				Intent cidIntent = new Intent(context, GexinServiceimpl.class);
				cidIntent.putExtra(KEY_CLIENTID, cid);
				context.startService(cidIntent);
				break;
			case 10006:
				if (DEBUG) {
					String appid      = bundle.getString(KEY_APPID);
					String taskid     = bundle.getString(KEY_TASKID);
					String actionid   = bundle.getString(KEY_ACTIONID);
					String result     = bundle.getString(KEY_RESULT);
					long timestamp    = bundle.getLong  (KEY_TIMESTAMP);
					
					Logger.info(GexinSdkMsgReceiver.class, "sendMessage接口调用回执appid:" + appid + 
					                                    "  taskid:" + taskid + 
					                                   "  actionid:" + actionid + 
					                                    "  result:" + result + 
					                                 "  timestamp:" + timestamp
					                                     ); 
				}
				break;
			default:
				break;
		}
	}
}

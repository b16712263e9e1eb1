/*
 * Bridges a Unity game to Google Play Games services and Facebook app event logging through static
 * methods. Each Games call first checks that the shared GoogleApiClient from GooglePlus is
 * connected. If it is not, CheckConnected starts a connect and the call is dropped rather than
 * queued. After onGoogleConnected creates the load callbacks, LoadEvents and LoadtQuests fill
 * eventList and questList asynchronously, and GetEventList and GetQuestList return JSON built from
 * them only once the matching flag is set. A registered quest listener claims each completed
 * quest's current milestone, and a successful claim sends a message to a Unity object; onCreate
 * must run first because the stored activity is used throughout.
 */
package kr.co.seltetro.sa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zalvovan.Channel;
import net.zalvovan.GooglePlus;
import net.zalvovan.Result;
import net.zalvovan.Session;

import org.json.JSONObject;

public class MyPlatform {

	/**
	 * Set by onCreate and read without a null check by ShowQuests, the Display methods and the
	 * app-event methods, so those must not run before onCreate.
	 */
	private static Activity activity;
	
	/**
	 * Rows of [event id, value as text, name], rebuilt from scratch by EventCallback on each load.
	 */
	private static List<List<String>> eventList;
	/**
	 * Rows of [quest id, state as text], rebuilt from scratch by QuestCallback on each load.
	 */
	private static List<List<String>> questList;

	/**
	 * Created by RegisterQuestsClaimMilestone and attached to each claim request from the quest
	 * listener; it forwards every result to onMilestoneClaimed.
	 */
	private static ResultCallback<Quests.ClaimMilestoneResult> mClaimMilestoneResultCallback; 

	/**
	 * Both are created in onGoogleConnected and handed to the pending results by LoadEvents and
	 * LoadtQuests.
	 */
	private static EventCallback eventCallback;
	private static QuestCallback questCallback;
	// Volatile: the game thread reads them, and through them the lists, while the load callbacks
	// write them on the main thread.
	private static volatile boolean isLoadEventCallback = false;
	private static volatile boolean isLoadQuestCallback = false;
	/**
	 * Non-null means a listener is registered with the client; _RegisterQuestCompleted checks it
	 * to register at most once and resets it to null when registration fails.
	 */
	public static QuestUpdateListener questUpdateListner;

	private static final String TAG2 = "Unity_MyPlatform";

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell these Games
	 * screens apart from other activities.
	 */
	private static final int REQUEST_LEADERBOARD = 1533;
	private static final int REQUEST_ACHIEVEMENT = 1534;
	private static final int REQUEST_QUEST = 1535;
	
	/**
	 * Created on the first ActivateApp and reused; FBLogEvent skips logging while it is null.
	 */
	private static AppEventsLogger appEventsLogger = null;
	
	public static void onCreate(Activity lactivity) {
		khan_debug.outs(TAG2, "onCreate()");
		
		activity = lactivity;
	}

	public static void onSignIn() {
		khan_debug.outs(TAG2, "onSignIn()");
	}

	/**
	 * CheckConnected may register the quest listener before the milestone callback is created
	 * below; the listener reads that field only when a quest completes.
	 */
	public static void onGoogleConnected() {
		khan_debug.outs(TAG2, "onGoogleConnected()");
		CheckConnected();
		eventCallback = new EventCallback();
		questCallback = new QuestCallback();
		RegisterQuestsClaimMilestone();
	}

	public static void onStart() {
		khan_debug.outs(TAG2, "onStart()");
	}
  
	/**
	 * Starts a connect when the client is neither connected nor connecting; otherwise it tries to
	 * register the quest listener, which returns early unless connected. A null client does
	 * nothing.
	 */
	private static void CheckConnected() {
		khan_debug.outs(TAG2, "CheckConnected() 4");
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) 
		{
			if (!googleApiClient.isConnected() && !googleApiClient.isConnecting())
			{
				googleApiClient.connect();
			}
			else 
			{
				RegisterQuestCompleted();
			}
		}
	}

	public static void onStop() {
		khan_debug.outs(TAG2, "onStop()");
	}
	
	/**
	 * True only for a non-null client that reports isConnected; a client still connecting counts
	 * as not connected.
	 */
	private static boolean IsConnected()
	{
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		return (googleApiClient != null && googleApiClient.isConnected());
	}

	/**
	 * Returns null until the callback for the latest LoadEvents has run, and also when that load
	 * found no events, since GetJsonStr gives null for an empty list.
	 */
	public static String GetEventList()
	{
		if(isLoadEventCallback == false)
			return null;
		
		return GetJsonStr(eventList);			
	}
	
	/**
	 * Same rule as GetEventList, gated by the quest flag that LoadtQuests clears.
	 */
	public static String GetQuestList()
	{
		if(isLoadQuestCallback == false)
			return null;
		
		return GetJsonStr(questList);
	}
	
	/**
	 * Builds a JSON array of string arrays, each value quoted and escaped, with a null value
	 * written as an empty string.
	 * Example: [["q1","3"],["q2",null]] gives [["q1","3"],["q2",""]]. An empty list returns null.
	 */
	public static String GetJsonStr(List<List<String>> list)
	{
		int listCount;
		String jsonStr;
		listCount = list.size();
		// Empty input yields null rather than "[]", which the Get list methods pass straight to
		// their callers.
		if(listCount < 1)
		{
			return null;
		}
		
		jsonStr = "[";
		for(int i=0; i<listCount; i++)
		{
			List<String> item = list.get(i);
			// A null row is skipped and adds no element to the output.
			if(item != null)
			{
				jsonStr += "[";
			
				int rowCnt = item.size();
				for( int j=0 ; j<rowCnt ; j++)
				{
					String val = item.get(j);
					if(val == null)
					{
						jsonStr += "\"\"";
					}
					else
					{
						// JSONObject.quote adds the surrounding quotes and escapes quotes,
						// backslashes and control characters, e.g. a"b becomes "a\"b".
						jsonStr += JSONObject.quote(val);
					}
					
					// Commas go between values only: for a row of 3 values they follow j = 0 and j
					// = 1, not j = 2.
					if (j != rowCnt - 1)
					{
						jsonStr += ",";
					}
				}
				jsonStr += "]";
				
				if (i != listCount - 1)
				{
					jsonStr += ",";
				}
			}
		}
		jsonStr += "]";
		
		return jsonStr ;	
	}
	
	public static void LoadEvents() {
		// Clearing the flag first makes GetEventList return null until this load's callback
		// finishes; with a null client no load starts and the flag stays false.
		isLoadEventCallback = false;
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) {
			// Passing true asks for fresh data from the server instead of a cached copy.
			PendingResult<Events.LoadEventsResult> pr = Games.Events.load(googleApiClient, true);
			pr.setResultCallback(eventCallback);
		}
	}
	  
	/**
	 * Only stores the callback; claims are issued from the quest listener, and each claim result
	 * is routed to onMilestoneClaimed.
	 */
	public static void RegisterQuestsClaimMilestone()
	{
		mClaimMilestoneResultCallback = new ResultCallback<Quests.ClaimMilestoneResult>() 
    	{
            @Override
            public void onResult(Quests.ClaimMilestoneResult result) 
            {
            	MyPlatform.onMilestoneClaimed(result);
            }
        };
    	khan_debug.Toast("RegisterQuestsClaimMilestone()");
	}
	
	/**
	 * Catches a SecurityException from the Games API and logs it, so it does not propagate to the
	 * caller.
	 */
	public static void RegisterQuestCompleted()
	{
		try {
			_RegisterQuestCompleted();
		} catch (SecurityException ex) {
			khan_debug.outs(TAG2, "RegisterQuestCompleted:" + ex.toString());
		}
	}
		
	public static void _RegisterQuestCompleted()
	{
		khan_debug.outs(TAG2, "RegisterQuestCompleted() 5");
		
		// Returns early when not connected or when a listener is already registered, so repeated
		// calls from CheckConnected add at most one listener.
		if (!IsConnected() || questUpdateListner != null) 
		{
			return;
		}
		
		questUpdateListner = new QuestUpdateListener() {
			
			@Override
            public void onQuestCompleted(Quest quest)
			{
                khan_debug.outs(TAG2, "RegisterQuestCompleted:onQuestCompleted:" + quest.getName());
                khan_debug.Toast("RegisterQuestCompleted:onQuestCompleted:" + quest.getName());
                
                GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
                if(googleApiClient != null)
                {
                	// Claims the quest's current milestone; the result reaches onMilestoneClaimed
                	// through mClaimMilestoneResultCallback.
                	Games.Quests.claim(googleApiClient, 
                						quest.getQuestId(), 
                						quest.getCurrentMilestone().getMilestoneId())
                	            .setResultCallback(mClaimMilestoneResultCallback);
                }
            }
        };
        
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
        // The connection is checked again, and on failure or an IllegalStateException the field is
        // reset to null so a later call can retry registration.
        if (googleApiClient != null && googleApiClient.isConnected())
        {
        	try	
        	{
	            Games.Quests.registerQuestUpdateListener(googleApiClient, questUpdateListner);
	            khan_debug.Toast("RegisterQuestCompleted()");
        	} 
        	catch (IllegalStateException e) 
        	{
                khan_debug.outs(TAG2, e.toString());
                questUpdateListner = null;
        	}
        } 
        else 
        {
        	questUpdateListner = null;
        }
	}
		  
	public static void LoadtQuests() {
		isLoadQuestCallback = false;
		// accepted and completed quests
		int[] selection = {3, 4};
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) {
			// As in LoadEvents, true forces a reload from the server; the result goes to
			// questCallback.
			PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(googleApiClient, selection, 1, true);
			pr.setResultCallback(questCallback);
		}
	}
	
	/**
	 * Only a successful claim reaches Unity. The reward data of the current milestone is decoded
	 * as UTF-8 only for logging, and a failed status is logged instead.
	 */
	public static void onMilestoneClaimed(Quests.ClaimMilestoneResult result) {
        try 
        {
        	if(result.getStatus().isSuccess())
        	{
	        	// The catch below is required by this String constructor's signature, but every
	        	// Java platform supports UTF-8.
	        	String strStatus = new String(result.getQuest().getCurrentMilestone().getCompletionRewardData(), "UTF-8");
	            khan_debug.outs(TAG2, "onMilestoneClaimed:" + strStatus);
	            khan_debug.Toast("onMilestoneClaimed:" + strStatus);
	            
	            //send message to unity
	            SendMessageToUnity_ReceiveReward();
        	}
        	else
        	{
        		khan_debug.outs(TAG2, "onMilestoneClaimed:" + result.getStatus().toString() );
	            khan_debug.Toast("onMilestoneClaimed:" + result.getStatus().toString() );
        	}
        }
        catch (UnsupportedEncodingException e) {
        	khan_debug.outs(TAG2, "UnsupportedEncodingException:" + e.toString());
        }
	}
	
	/**
	 * Calls ReceiveQuestAlarm on the GameObject named [SCManager] with an empty message; if no
	 * object in the scene has that name, the message is not delivered.
	 */
	public static void SendMessageToUnity_ReceiveReward() {
	  		String strGobject = "[SCManager]";
	  		String strMethodName = "ReceiveQuestAlarm";

	  	    UnityPlayer.UnitySendMessage(strGobject, strMethodName, "");
	}
	
	/**
	 * Same target object as the reward message, calling LowMemory with an empty argument.
	 */
	public static void SendMessageToUnity_LowMemory() {
  		String strGobject = "[SCManager]";
  		String strMethodName = "LowMemory";

  	    UnityPlayer.UnitySendMessage(strGobject, strMethodName, "");
	}

	/**
	 * Like every Games call below, it is dropped rather than retried when not connected, after a
	 * connect is started; e.g. SubmitEvent(id, 5) while connecting increments nothing.
	 */
	public static void SubmitEvent(String eventId, int val) {
		khan_debug.outs(TAG2, "SubmitEvent:" + eventId + ",val:" + val);
		if(!IsConnected())
		{
			khan_debug.outs(TAG2, "not connected");
			CheckConnected();
			return;
		}
		
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) {
			Games.Events.increment(googleApiClient, eventId, val);
		}
	}

	/**
	 * Unlike DisplayAchievements and DisplayLeaderboards, this starts the activity on the calling
	 * thread, without runOnUiThread.
	 */
	public static void ShowQuests() {
		khan_debug.outs(TAG2, "ShowQuests:");
		if(!IsConnected())
		{
			khan_debug.outs(TAG2, "not connected");
			CheckConnected();
			return;
		}
		
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) {
			Intent intent = Games.Quests.getQuestsIntent(googleApiClient, Quests.SELECT_ALL_QUESTS);
			activity.startActivityForResult(intent, REQUEST_QUEST);
		}
	}

	/**
	 * Submits val as the raw score for the leaderboard.
	 */
	public static void SubmitScore(String leaderboardId, int val) {
		khan_debug.outs(TAG2, "SubmitScore:leaderboardId:"+leaderboardId);
		if(!IsConnected())
		{
			khan_debug.outs(TAG2, "not connected");
			CheckConnected();
			return;
		}
		
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) {
			Games.Leaderboards.submitScore(googleApiClient, leaderboardId, val);
		}
	}

	public static void Unlock(String achievementId) {
		khan_debug.outs(TAG2, "Unlock:achievementId:"+achievementId);
		if(!IsConnected())
		{
			khan_debug.outs(TAG2, "not connected");
			CheckConnected();
			return;
		}
		
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) {
			Games.Achievements.unlock(googleApiClient, achievementId);
		}
	}

	/**
	 * Adds val steps to an incremental achievement.
	 */
	public static void Increment(String achievementId, int val) {
		khan_debug.outs(TAG2, "Increment:achievementId:" + achievementId + ",val:" + val);
		if(!IsConnected())
		{
			khan_debug.outs(TAG2, "not connected");
			CheckConnected();
			return;
		}
		
		GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
		if (googleApiClient != null) {
			Games.Achievements.increment(googleApiClient, achievementId, val);
		}
	}

	public static void DisplayAchievements() {
		khan_debug.outs(TAG2, "DisplayAchievements");
		if(!IsConnected())
		{
			khan_debug.outs(TAG2, "not connected");
			CheckConnected();
			return;
		}
		
		// Starting the activity is posted to the UI thread, where the client is fetched again and
		// the screen is skipped if it is null.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
				if(googleApiClient != null) {
					activity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), REQUEST_ACHIEVEMENT);
				}
			}
		});
	}

	public static void DisplayLeaderboards() {
		khan_debug.outs(TAG2, "DisplayLeaderboards");
		if(!IsConnected())
		{
			khan_debug.outs(TAG2, "not connected");
			CheckConnected();
			return;
		}
		 
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
				if(googleApiClient != null) {
					activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleApiClient), REQUEST_LEADERBOARD);
				}
			}
		});
	}
	
	
	/**
	 * When a Games screen opened by this class returns resultCode 10001, the player is
	 * disconnected from the GooglePlus channel; any other code is ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode) {
		khan_debug.outs(TAG2, "onActivityResult");
		khan_debug.outs(TAG2, "requestCode:"+requestCode+",resultCode:"+resultCode);
		if (10001 == resultCode)
		{
			if((REQUEST_LEADERBOARD == requestCode) || (REQUEST_ACHIEVEMENT == requestCode) || (REQUEST_QUEST == requestCode))
			{
				// 로그 아웃 한다
				disconnectFromChannel(Channel.GooglePlus);
			}
		}
	}
	
	private static void disconnectFromChannel(Channel channel)
	{
		// The listener only logs the result of the disconnect.
		Session.DisconnectFromChannelListener channelLogoutListener = new Session.DisconnectFromChannelListener() 
		{
		    @Override
		    public void onDisconnect(Result result) 
		    {
		    	khan_debug.outs(TAG2, "channelLogoutListener\n" + result);
		    }
		};
		
		Session session = Session.getInstance();
		session.disconnectFromChannel(channel, channelLogoutListener);
	}

	public static void ActivateApp(String app_id) {
		khan_debug.outs(TAG2, "=> ActivateApp()");
		// activateApp runs on every call, but the logger is created only once, so a later call
		// with another app_id keeps the first logger.
		AppEventsLogger.activateApp(activity.getApplicationContext(), app_id);
        if (appEventsLogger == null)
        	appEventsLogger = AppEventsLogger.newLogger(activity.getApplicationContext(), app_id);
		khan_debug.outs(TAG2, "<= ActivateApp()");
	}
	
	public static void DeActivateApp(String app_id){
		khan_debug.outs(TAG2, "=> DeActivateApp()");
	    // Depends on onCreate having stored the activity, like ActivateApp.
	    AppEventsLogger.deactivateApp(activity.getApplicationContext(), app_id);
		khan_debug.outs(TAG2, "<= DeActivateApp()");
	}

	/**
	 * Events sent before ActivateApp are dropped because the logger is still null.
	 */
	public static void FBLogEvent(String eventName) {
		if (appEventsLogger != null)
			appEventsLogger.logEvent(eventName);
	}

	public static void FBLogEvent(String eventName, String keyName, String valueName) {
		khan_debug.outs(TAG2, "FBLogEvent(" + eventName + ", " + keyName + ", " + valueName + ")"); 
		if (appEventsLogger != null)
		{
			Bundle parameters = new Bundle();
			parameters.putString(keyName, valueName);
			// Logs with a value-to-sum of 0.0 and a single string parameter keyName=valueName.
			appEventsLogger.logEvent(eventName, 0.0, parameters);
		}
	}
	
	public static String GetNativeLanguageCode() {
		khan_debug.outs(TAG2, "=> GetNativeLanguageCode()");
		// Gives the default locale in toString form, e.g. "en_US" or "ko_KR", not just the
		// language code.
		return Locale.getDefault().toString();
	}

	
	/**
	 * Builds a new eventList with one row per loaded event and closes the buffer. It sets the flag
	 * last, so a non-null GetEventList means this pass has finished.
	 */
	private static class EventCallback implements ResultCallback {

		@Override
		public void onResult(com.google.android.gms.common.api.Result result) {
			Events.LoadEventsResult r = (Events.LoadEventsResult) result;
			EventBuffer eb = r.getEvents();
			khan_debug.outs(TAG2, "EventCallback:" + eb.getCount());
			
			eventList = new ArrayList<List<String>>();
			for (int i = 0; i < eb.getCount(); i++) {
				String message = "event: " + eb.get(i).getName() + " " + eb.get(i).getEventId() + " " + eb.get(i).getValue() + "\n";
				khan_debug.outs(TAG2, "EventCallback:" + i+ " message:" + message);
				khan_debug.Toast("EventCallback:" + i+ " message:" + message);
				try {
					Event e = eb.get(i); 
					List<String> item = new ArrayList<String>();
					item.add(e.getEventId());
					item.add(String.valueOf(e.getValue()));
					item.add(e.getName());
					eventList.add(item);
					
				} catch (NumberFormatException e) {
					khan_debug.outs(TAG2, "EventCallback:" + e.toString());
				}
			}
			// Closing releases the buffer's data, so the Event objects taken from it must not be
			// used afterwards.
			eb.close(); 
			isLoadEventCallback = true;
		}
	}

	
	/**
	 * Same pattern as EventCallback for quests: one [quest id, state] row per quest, the buffer
	 * closed, then isLoadQuestCallback set.
	 */
	@SuppressWarnings("unchecked")
	private static class QuestCallback implements ResultCallback {

		@Override
		public void onResult(com.google.android.gms.common.api.Result result) {
			Quests.LoadQuestsResult r = (Quests.LoadQuestsResult) result;
			QuestBuffer qb = r.getQuests();
			khan_debug.outs(TAG2, "QuestCallback:qb.getCount():" + qb.getCount());
			
			questList = new ArrayList<List<String>>();
			for (int i = 0; i < qb.getCount(); i++) {
				Quest q = qb.get(i);
				String message = "Quest: " + q.getName() + " ,id: " + q.getQuestId()
						+ " ,state: " + q.getState()
						+ " ,type: " + q.getType()
						+ " ,desc: " + q.getDescription() ;
 
				khan_debug.outs(TAG2, "QuestCallback:" + i + "message:" + message);
				khan_debug.Toast("QuestCallback:" + i + "message:" + message);
				List<String> item = new ArrayList<String>();
				item.add(q.getQuestId());
				// The state integer is stored as a decimal string through String.valueOf.
				item.add(String.valueOf(q.getState()));
				questList.add(item);
			}
			qb.close(); 
			isLoadQuestCallback = true;
		}
	}
}

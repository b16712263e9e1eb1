package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.everynetmarble.EveryZalvovanImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Public entry points for Every Zalvovan requests. Each call logs its parameters and its callback
 * result, and hands listener callbacks to the current activity's UI thread.
 */
public class EveryZalvovan {
    public static final String CHANNEL_NAME = "EveryZalvovan";

    private static final String TAG = EveryZalvovan.class.getName();

    /**
     * 유저의 Every Zalvovan ID, 닉네임, 상태 메시지, 프로파일 이미지 URL, 프로파일 썸네일 이미지 URL 값을 Every Zalvovan 서버에 요청하여 획득합니다.
     * 
     * @param listener 콜백 리스너
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Parameters");
        stringBuilder.append("\n");
        stringBuilder.append("listener : ");
        stringBuilder.append(listener);

        Log.APICalled("void EveryZalvovan.requestMyProfile()",
                stringBuilder.toString());
        Log.d(TAG, stringBuilder.toString());

        // Without a current activity the request is not sent. The listener is called at once, on
        // the caller's thread, with an error result and an empty profile.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            EveryZalvovanProfile everyZalvovanProfile = new EveryZalvovanProfile();

            stringBuilder = new StringBuilder();
            stringBuilder.append(result);
            stringBuilder.append("\n");
            stringBuilder.append("profile : ");
            stringBuilder.append(everyZalvovanProfile);

            Log.d(TAG, "requestMyProfile_callback " + stringBuilder.toString());
            Log.APICallback("void EveryZalvovan.requestMyProfile()",
                    stringBuilder.toString());

            // A null listener is allowed; the result is then only logged.
            if(listener != null) {
                listener.onReceived(result, everyZalvovanProfile);
            }

            return;
        }

        // Wraps the caller's listener: logs the outcome, then posts the callback to the UI thread
        // of the activity captured above. That holds even if another activity has become current
        // by then.
        RequestMyProfileListener global_listener = new RequestMyProfileListener() {

            public void onReceived(final Result result,
                    final EveryZalvovanProfile profile) {

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(result);
                stringBuilder.append("\n");
                stringBuilder.append("profile : ");
                stringBuilder.append(profile);

                Log.d(TAG, "requestMyProfile_callback "
                        + stringBuilder.toString());
                Log.APICallback("void EveryZalvovan.requestMyProfile()",
                        stringBuilder.toString());

                if(listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };

        EveryZalvovanImpl impl = EveryZalvovanImpl.getInstance();
        // The implementation receives the application context, not the activity itself.
        impl.requestMyProfile(activity.getApplicationContext(), global_listener);
    }

    /**
     * 현재 플레이어의 Every Zalvovan 친구 중에서 해당 게임에 가입한 친구 목록과 가입하지 않은 친구 목록을 획득합니다.
     * 
     * @param listener 콜백 리스너
     */
    public static void requestFriends(final RequestFriendsListener listener) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Parameters");
        stringBuilder.append("\n");
        stringBuilder.append("listener : ");
        stringBuilder.append(listener);

        Log.APICalled("void EveryZalvovan.requestFriends()",
                stringBuilder.toString());
        Log.d(TAG, stringBuilder.toString());

        final Activity activity = ActivityManager.getInstance().getActivity();

        // Same early failure as requestMyProfile, with two empty lists in place of a profile.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
            List<EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovanProfile>();

            stringBuilder = new StringBuilder();
            stringBuilder.append(result);
            stringBuilder.append("\n");
            stringBuilder.append("appBuddyList : ");
            stringBuilder.append(appBuddyList);
            stringBuilder.append("\n");
            stringBuilder.append("buddyList : ");
            stringBuilder.append(buddyList);

            Log.d(TAG, "requestFriends_callback " + stringBuilder.toString());
            Log.APICallback("void EveryZalvovan.requestFriends()",
                    stringBuilder.toString());

            if(listener != null) {
                // Both lists are new and empty; the listener never receives null lists on this
                // path.
                listener.onReceived(result, new ArrayList<EveryZalvovanProfile>(), new ArrayList<EveryZalvovanProfile>());
            }

            return;
        }

        // Same wrapper as in requestMyProfile: log first, then deliver on the captured activity's
        // UI thread.
        RequestFriendsListener global_listener = new RequestFriendsListener() {

            public void onReceived(final Result result,
                    final List<EveryZalvovanProfile> appBuddyList,
                    final List<EveryZalvovanProfile> buddyList) {

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(result);
                stringBuilder.append("\n");
                stringBuilder.append("appBuddyList : ");
                stringBuilder.append(appBuddyList);
                stringBuilder.append("\n");
                stringBuilder.append("buddyList : ");
                stringBuilder.append(buddyList);

                Log.d(TAG, "requestFriends_callback "
                        + stringBuilder.toString());
                Log.APICallback("void EveryZalvovan.requestFriends()",
                        stringBuilder.toString());

                if(listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onReceived(result, appBuddyList, buddyList);
                        }
                    });
                }
            }
        };

        EveryZalvovanImpl impl = EveryZalvovanImpl.getInstance();
        impl.requestFriends(activity.getApplicationContext(), global_listener);
    }

    /**
     * Every Zalvovan 프로파일 정보 객체입니다.
     * 
     */
    public static class EveryZalvovanProfile {
        private String playerID;
        private String everyZalvovanID;
        private String nickname;
        private String statusMessage;
        private String profileImageURL;
        private String profileThumbnailImageURL;

        /**
         * All fields stay null; used for the error callback when no activity exists.
         */
        public EveryZalvovanProfile() {}
        
        /**
         * Maps server field names: "cn" becomes the Every Zalvovan ID and "introduceText" the
         * status message. optString yields an empty string for a missing key. The player ID is not
         * read from the JSON and stays null until setPlayerID. json must not be null, since it is
         * logged first.
         */
        public EveryZalvovanProfile(JSONObject json) {
            Log.v(EveryZalvovan.TAG, "json = " + json.toString());
            this.everyZalvovanID = json.optString("cn");
            this.nickname = json.optString("nickname");
            this.statusMessage = json.optString("introduceText");
            this.profileImageURL = json.optString("profileImage");
            this.profileThumbnailImageURL = json.optString("profileThumbnailImage");
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }
        
        /**
         * 플레이어 ID를 가져옵니다.
         * 
         * @return 플레이어 ID
         */
        public String getPlayerID() {
            return this.playerID;
        }
        
        public void setEveryZalvovanID(String everyZalvovanID) {
            this.everyZalvovanID = everyZalvovanID;
        }
        
        /**
         * Every Zalvovan ID를 가져옵니다.
         * 
         * @return Every Zalvovan ID
         */
        public String getEveryZalvovanID() {
            return this.everyZalvovanID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
        
        /**
         * 넷마블 회원의 닉네임을 가져옵니다.
         * 
         * @return 닉네임
         */
        public String getNickname() {
            return nickname;
        }
        
        public void setProfileImageURL(String imageURL) {
            profileImageURL = imageURL;
        }

        /**
         * 회원의 프로파일 이미지 URL을 가져옵니다.
         * 
         * @return 이미지 URL
         */
        public String getProfileImageURL() {
            return profileImageURL;
        }
        
        public void setProfileThumbnailImageURL(String imageURL) {
            this.profileThumbnailImageURL = imageURL;
        }
        
        /**
         * 회원의 프로파일 썸네일 이미지 URL을 가져옵니다.
         * 
         * @return 이미지 URL
         */
        public String getProfileThumbnailImageURL() {
            return this.profileThumbnailImageURL;
        }
        
        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }
        
        /**
         * 회원의 상태 메시지를 가져옵니다.
         * 
         * @return 상태 메시지
         */
        public String getStatusMessage() {
            return statusMessage;
        }
        
        @Override
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("EveryZalvovanProfile{");
            stringBuffer.append("playerID=");
            stringBuffer.append(playerID);
            stringBuffer.append(",");
            stringBuffer.append("everyZalvovanID=");
            stringBuffer.append(everyZalvovanID);
            stringBuffer.append(",");
            stringBuffer.append("nickname=");
            stringBuffer.append(nickname);
            stringBuffer.append(",");
            stringBuffer.append("profileImageURL=");
            stringBuffer.append(profileImageURL);
            stringBuffer.append(",");
            stringBuffer.append("profileThumbnailImageURL=");
            stringBuffer.append(profileThumbnailImageURL);
            stringBuffer.append(",");
            stringBuffer.append("statusMessage=");
            stringBuffer.append(statusMessage);
            stringBuffer.append("}");

            return stringBuffer.toString();
        }
    }

    /**
     * Every Zalvovan 프로파일 정보 수신 콜백 리스너입니다.
     */
    public static interface RequestMyProfileListener {

        /**
         * Every Zalvovan 프로파일 정보 수신 콜백 메소드입니다.
         * 
         * @param result Every Zalvovan 프로파일 정보 요청에 대한 응답 결과
         * @param profile Every Zalvovan 프로파일 정보
         */
        public abstract void onReceived(Result result,
                EveryZalvovanProfile profile);

    }

    /**
     * Every Zalvovan 친구 목록 정보 수신 콜백 리스너입니다.
     */
    public static interface RequestFriendsListener {

        /**
         * Every Zalvovan 친구 목록 정보 수신 콜백 메소드입니다.
         * 
         * @param result Every Zalvovan 친구 목록 정보 요청에 대한 응답 결과
         * @param appBuddyList 현재 게임에 가입한 Every Zalvovan 친구 목록
         * @param buddyList 현재 게임에 가입하지 않은 Every Zalvovan 친구 목록
         */
        public abstract void onReceived(Result result,
                List<EveryZalvovanProfile> appBuddyList,
                List<EveryZalvovanProfile> buddyList);

    }
}

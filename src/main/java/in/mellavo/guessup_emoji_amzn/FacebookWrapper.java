/*
 * Bridges the Facebook SDK to the game's script layer. One lazily built instance owns the login
 * manager, the share dialog and the game request dialog, and all three are registered on a single
 * static CallbackManager. Static entry points start login, app requests, link and media shares,
 * and Graph API calls. Each outcome becomes a JSON object with a "type" key and is sent to the
 * script function fbWrapperObj.jsbCallBack through Util.sendJSCallBack. setActivity must be called
 * before get(), because the dialogs are built against that activity, and Graph API results are
 * stored in Cocos2dx local storage with only the storage key sent to the script.
 */
package in.mellavo.guessup_emoji_amzn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {
    /**
     * Singleton created by get(); the static entry points read it directly, so get(), or login,
     * which calls it, must have run before appRequests, shareLink, shareVideo or logout.
     */
    static FacebookWrapper fbWrapperObj = null;
    /**
     * One manager is shared by the game request, share and login registrations made in initFbSDK,
     * and getCallbackManager exposes it to other code.
     */
    private static CallbackManager callbackManager;
    static final String TAG = "GuessUp/FB";
    /**
     * If this permission name appears anywhere in the login string, login asks for publish
     * permissions instead of read permissions.
     */
    static final String PUBLISH_ACTIONS = "publish_actions";

    /**
     * Values of the "type" key, telling the script which operation a callback answers.
     */
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_API = "api";
    public static final String TYPE_APP_REQUEST = "appRequest";
    public static final String TYPE_LOGOUT = "logout";
    public static final String TYPE_LINK_SHARE = "linkShare";

    /**
     * Key names used in the JSON payloads sent to the script.
     */
    public static final String SUCCESS = "success";
    public static final String TYPE = "type";
    public static final String API_ID = "apiId";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String GRANTED_PERMISSIONS = "permissions";
    public static final String KEY_REQ_ID = "request";
    public static final String KEY_POST_ID = "postId";
    public static final String KEY_TO = "to";
    public static final String KEY_ERROR = "error";


    /**
     * Ids passed as apiId to onApi; they pick the response handling and name the storage entry,
     * e.g. REQ_FRIENDS (1) gives friendsData1.json.
     */
    private static final int REQ_FRIENDS = 1;
    private static final int REQ_INVITABLE_FRIENDS = 2;
    private static final int REQ_ALL_OPEN = 3;
    private static final int REQ_DELETE_OPEN = 4;
    private static final int REQ_PHOTO_UPLOAD = 5;

    /**
     * Placed under the request key in app-request cancel and error payloads, in place of a real
     * request id.
     */
    public static final int FBERROR = -2;




    private static Activity activity = null;
    /**
     * Script-side function that receives every JSON callback sent from this class.
     */
    private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";

    public LoginManager loginManager;
    private ShareDialog shareDialog;
    public GameRequestDialog grd;

    public static void setActivity(Activity a) {
        FacebookWrapper.activity = a;
    }

    public GameRequestDialog getGrd() {
        return grd;
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Facebook api communicator.
     */

    private FacebookWrapper(){
        initFbSDK();
    }

    /**
     * Logs an error and returns null when no activity has been set; otherwise the first call
     * builds the instance, which runs initFbSDK once, and later calls return the same object.
     */
    public static FacebookWrapper get(){
        if(activity == null){
            Log.e("GuessUp", "Please set activity b4 init");
            return null;
        }
        if (fbWrapperObj == null) {
            fbWrapperObj = new FacebookWrapper();
        }
        return fbWrapperObj;
    }

    /**
     * Creates the callback manager and then registers handlers for game requests, shares and
     * login, in that order; any exception goes to Crashlytics and skips the remaining setup,
     * leaving later fields null.
     */
    public void initFbSDK(){
        try {

            Log.i("GuessUp", "Setting activity in FB sdk:"+activity);
            setActivity(activity);


            callbackManager= CallbackManager.Factory.create();

            grd = new GameRequestDialog(activity);
            grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                // A null request id ends the handler without sending anything to the script.
                public void onSuccess(GameRequestDialog.Result result) {
                    JSONObject jobj = new JSONObject();
                    boolean noFriendsFlag = false;
                    try {
                        String requestId = result.getRequestId();
                        if(requestId == null)
                            return;
                        Log.i("GuessUp/GRD", "" + result.getRequestRecipients());
                        Log.i("GuessUp/GRD", ""+requestId);
                        jobj.put(TYPE, TYPE_APP_REQUEST);
                        jobj.put(KEY_REQ_ID, requestId);
                        jobj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());

                        List<String> to = result.getRequestRecipients();
                        // Recipient ids are joined with commas and the trailing comma is cut off,
                        // e.g. ["12","34"] gives "12,34," and then "12,34". Analytics receives the
                        // recipient count.
                        StringBuilder sb = new StringBuilder();
                        for(String u : to){
                            sb.append(u);
                            sb.append(",");
                        }
                        String toStr = sb.toString();
                        int strLen = toStr.length();
                        // No recipients gives an empty string, so the no-friends message is shown
                        // instead of a script callback.
                        if(strLen <= 0){
                            noFriendsFlag = true;
                        } else {
                            jobj.put(KEY_TO, toStr.substring(0, strLen - 1));
                            Analytics.invite("request", "any", to.size());
                        }
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    if(noFriendsFlag) {
                        Util.showMessage(activity.getResources().getString(R.string.no_friends));
                    } else {
                        Util.sendJSCallBack(CALLBACK_FUNCTION, jobj.toString());
                    }
                }

                // Cancel and error still send a request key, filled with FBERROR, so the payload
                // shape matches the success case.
                public void onCancel() {
                    Log.e("GuessUp", "error cancel");
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put(TYPE, TYPE_APP_REQUEST);
                        jobj.put(KEY_REQ_ID, FBERROR);
                        jobj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    Util.sendJSCallBack(CALLBACK_FUNCTION, jobj.toString());
                }

                public void onError(FacebookException error) {
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put(TYPE, TYPE_APP_REQUEST);
                        jobj.put(KEY_REQ_ID, FBERROR);
                        jobj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                        jobj.put(KEY_ERROR, error.getLocalizedMessage());
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    Util.sendJSCallBack(CALLBACK_FUNCTION, jobj.toString());
                }
            });
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "share link success");
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put(TYPE, TYPE_LINK_SHARE);
                        // The post id from the share result is passed through as-is.
                        jobj.put(KEY_POST_ID, result.getPostId());
                        jobj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                    } catch(Exception e) {
                        Crashlytics.logException(e);
                    }
                    Util.sendJSCallBack(CALLBACK_FUNCTION, jobj.toString());
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "share link cancel");
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put(TYPE, TYPE_LINK_SHARE);
                        jobj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch(Exception e) {
                        Crashlytics.logException(e);
                    }
                    Util.sendJSCallBack(CALLBACK_FUNCTION, jobj.toString());
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "share link error");
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put(TYPE, TYPE_LINK_SHARE);
                        jobj.put(KEY_ERROR, error.getLocalizedMessage());
                        jobj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                    } catch(Exception e) {
                        Crashlytics.logException(e);
                    }
                    Util.sendJSCallBack(CALLBACK_FUNCTION, jobj.toString());
                }
            });
            // Every login outcome goes through sendLoginCallBack; cancel and error pass no result
            // object.
            loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d(TAG, "login success");
                            sendLoginCallBack(loginResult, LOGIN_RESULT.SUCCESS);

                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "login cancel");
                            sendLoginCallBack(null, LOGIN_RESULT.CANCEL);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.d(TAG, "login error");
                            sendLoginCallBack(null, LOGIN_RESULT.ERROR);
                        }
                    });
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads optional message, to and title fields from the JSON string and shows the game request
     * dialog; the outcome arrives in the handler registered in initFbSDK. Invalid JSON throws
     * JSONException to the caller.
     */
    public static void appRequests(String str) throws JSONException {
        JSONObject rData = new JSONObject(str);
        GameRequestContent.Builder grb = new GameRequestContent.Builder();
        Analytics.sendReport("Sending FB Game Requests");
        if (rData.has("message"))
            grb.setMessage(rData.getString("message"));
        if (rData.has(KEY_TO)) {
            String toIDs = rData.getString(KEY_TO);
            grb.setTo(toIDs);
            // Logs the recipient count next to the ids, e.g. "12,34" logs 2.
            Log.d("GuessUp", KEY_TO + " = " + toIDs.split(",").length + "," + toIDs);
        }
        if (rData.has("title"))
            grb.setTitle(rData.getString("title"));

        fbWrapperObj.grd.show(grb.build());
    }

    /**
     * Splits the comma-separated permission string, e.g. "email,public_profile" gives two entries,
     * and requests publish permissions if the string contains publish_actions, otherwise read
     * permissions. The result comes back through sendLoginCallBack.
     */
    public static void login(String str) {
        Log.d(TAG, "login attempt");

        if(fbWrapperObj == null){
            fbWrapperObj = FacebookWrapper.get();
        }
        Analytics.sendReport("Attempting FB Login");
        String[] perms = str.split(",");
        if(str.contains(PUBLISH_ACTIONS)){
            fbWrapperObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(perms));
        }
        else {
            fbWrapperObj.loginManager.logInWithReadPermissions(activity, Arrays.asList(perms));
        }
    }

    /**
     * The success value is 0 for SUCCESS and -1 for cancel or error, unlike the 0/1/2 enum codes
     * that the request and share payloads use. Only SUCCESS reads result, so result may be null
     * for the other outcomes.
     */
    public static void sendLoginCallBack(LoginResult result, LOGIN_RESULT isSuccess) {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put(TYPE, TYPE_LOGIN);
            Analytics.sendReport("FBLogin Call back" + isSuccess);
            if(isSuccess == LOGIN_RESULT.SUCCESS) {
                jobj.put(SUCCESS, 0);
                jobj.put(ACCESS_TOKEN, result.getAccessToken().getToken());
                Set<String> grantedPermissions = result.getRecentlyGrantedPermissions();
                String permissionList = "";
                // Joins the recently granted permissions with commas and drops the trailing one,
                // e.g. {email, user_friends} gives "email,user_friends", while an empty set gives
                // "". The order follows the set's iteration order.
                for(String perm:grantedPermissions){
                    permissionList+=perm+",";
                }
                if(permissionList.length()>0){
                    permissionList = permissionList.substring(0,permissionList.length()-1);
                }
                jobj.put(GRANTED_PERMISSIONS, permissionList);
            } else {
                jobj.put(SUCCESS, -1);
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        Util.sendJSCallBack(CALLBACK_FUNCTION, jobj.toString());
    }

    /**
     * Returns the token string only when a current token exists and has not expired. An expired
     * token starts an asynchronous refresh whose callbacks only log, and this call still returns
     * an empty string; no token at all also gives an empty string.
     */
    public static String getAccessToken() {
        String accToken = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (FacebookWrapper.isFacebookLoggedIn()) {
            if (!accessToken.isExpired()) {
                accToken = accessToken.getToken();
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

                    @Override
                    public void OnTokenRefreshed(AccessToken newToken) {
                        Log.d("GuessUp", "access token refreshed");
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        Log.d("GuessUp", "access token failed to refresh");
                    }
                });
            }
        }
        Log.d(TAG, "returning access token, empty = " + accToken.isEmpty());
        return accToken;
    }

    /**
     * Any current token counts as logged in, whether or not it has expired.
     */
    public static boolean isFacebookLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks for up to 200 friends with name and a 200x200 picture; onApi handles the response under
     * REQ_FRIENDS and passes it to Friends.updatePlayingFriends.
     */
    public static void getPlayingFriends() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 200);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        onApi("/me/friends", "GET", params.toString(), REQ_FRIENDS);
    }

    /**
     * Same fields as getPlayingFriends, with a limit of 5000; the response goes to
     * Friends.updateInvitableFriends.
     */
    public static void getInvitableFriends() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 5000);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        onApi("/me/invitable_friends", "GET", params.toString(), REQ_INVITABLE_FRIENDS);
    }

    /**
     * Runs an asynchronous Graph API call and does nothing if there is no current token or if
     * params is not valid JSON. A null or unrecognised method string falls back to GET.
     */
    public static void onApi(String graphPath, String httpMethod, String params, final int apiId) {
        Analytics.sendReport("Getting FB Request "+graphPath);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final String CACHE_FILE_NAME = "friendsData"+apiId+".json";
        if(accessToken == null) {
            Log.i("GuessUp", "DEBUG:: Not making api call as access token is null");
            return;
        }
        HttpMethod method = HttpMethod.GET;
        if(httpMethod!=null){
            switch(httpMethod) {
                case "POST":
                    method = HttpMethod.POST;
                    break;
                case "GET":
                    method = HttpMethod.GET;
                    break;
                case "DELETE":
                    method = HttpMethod.DELETE;
                    break;
            }
        }
        Bundle bundle = new Bundle();
        JSONObject jparams = null;
        String key = "";
        try {
            jparams = new JSONObject(params);
        } catch (JSONException e) {
            Log.e("GuessUp", "Json exception while parsing in onApi:"+params);
            Crashlytics.logException(e);
            return;
        }
        if(jparams!=null) {
            Iterator<String> keys = jparams.keys();
            while(keys.hasNext()) {
                key = keys.next();
                try {
                    // Every value is stored in the bundle as a string, e.g. {"limit":200} gives
                    // limit = "200"; a key whose value cannot be read is logged and skipped.
                    bundle.putString(key, jparams.getString(key));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            }
        }

        GraphRequest request = new GraphRequest(accessToken, graphPath, bundle, method, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d(TAG, response.toString());
                JSONObject fbRes = response.getJSONObject();
                if(fbRes!=null) {
                    try {
                        fbRes.put(TYPE, TYPE_API);
                        fbRes.put(API_ID, apiId);
                        switch(apiId){
                            case REQ_FRIENDS:
                                Analytics.sendReport("FB Response - Playing Friends");
                                Friends.updatePlayingFriends(fbRes);
                                break;
                            case REQ_INVITABLE_FRIENDS:
                                Analytics.sendReport("FB Response - Invitable Friends");
                                Friends.updateInvitableFriends(fbRes);
                                break;
                            case REQ_ALL_OPEN:
                                Analytics.sendReport("FB Response - Open Requests");
                                break;
                            case REQ_DELETE_OPEN:
                                Analytics.sendReport("FB Response - Delete Requests");
                                break;
                        }
                    } catch(Exception e) {
                        Crashlytics.logException(e);
                    }
                    // If building the payload fails, an empty string is still sent to the script.
                    String callParam = "";
                    try{
                        Cocos2dxLocalStorage.setItem(CACHE_FILE_NAME, fbRes.toString());
                        JSONObject obj = new JSONObject();
                        obj.put(TYPE, TYPE_API);
                        obj.put("data", CACHE_FILE_NAME);
                        obj.put(API_ID, apiId);
                        callParam = obj.toString();
                    } catch(Exception e){
                        Crashlytics.logException(e);
                    }
                    Util.sendJSCallBack(CALLBACK_FUNCTION, callParam);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Any exception from logging out is logged and sent to Crashlytics without being rethrown.
     */
    public static void logout(){
        try {
            fbWrapperObj.loginManager.logOut();
        } catch (Exception e){
            Log.e("GuessUp", "Logging out had exception");
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Numeric outcome codes sent as the success value in app-request and share payloads.
     */
    enum LOGIN_RESULT {
        SUCCESS(0), CANCEL(1), ERROR(2);
        private int value;
        LOGIN_RESULT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns an empty string when there is no current token, because the resulting exception is
     * caught and logged.
     */
    public static String getUserID(){
        String userid = "";
        try {
            userid = AccessToken.getCurrentAccessToken().getUserId();
        } catch (Exception e){
            Crashlytics.logException(e);
        }
        return userid;
    }

    /**
     * Shows the link share dialog only when the SDK reports it can show link content; otherwise
     * nothing happens and the script gets no callback. The outcome arrives in the share handler
     * with type linkShare.
     */
    public static void shareLink(String url) {

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            Analytics.sendReport("FB Share");
            fbWrapperObj.shareDialog.show(linkContent);
        }
    }

    /**
     * Shares share_photo.png and share_video.mp4 from the app's files directory as one media post.
     * Any failure is logged and a generic error message is shown; success, cancel and error from
     * the dialog are reported by the share handler, typed linkShare.
     */
    public static void shareVideo(){
        try{
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(new File(Util.getFilesDirPath()+"/share_video.mp4")))
                    .build();
            Bitmap image = BitmapFactory.decodeFile(Util.getFilesDirPath()+"/share_photo.png");
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();

            ShareMediaContent content = new ShareMediaContent.Builder()
                    .addMedium(photo)
                    .addMedium(video)
                    .build();
            fbWrapperObj.shareDialog.show(content);
        } catch(Exception e){
            Crashlytics.logException(e);
            Log.i("GuessUp", "Video sharing failed");
            Util.showMessage(activity.getResources().getString(R.string.error_generic));
        }

    }
}

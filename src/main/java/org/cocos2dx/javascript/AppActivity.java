/*
 * Acts as the entry activity of the Cocos2d-x game. onCreate wires up crash reporting, local
 * storage and the static Java helpers that JS calls into, and the lifecycle callbacks forward
 * resume, pause and activity results to the ad, attribution and Facebook code. The order in
 * onCreate matters because helpers such as Game and Friends throw until their context is set.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import in.mellavo.guessup_emoji_amzn.AlarmReceiver;
import in.mellavo.guessup_emoji_amzn.Analytics;
import in.mellavo.guessup_emoji_amzn.FacebookWrapper;
import in.mellavo.guessup_emoji_amzn.Flags;
import in.mellavo.guessup_emoji_amzn.Friends;
import in.mellavo.guessup_emoji_amzn.Game;
import in.mellavo.guessup_emoji_amzn.Payments;
import in.mellavo.guessup_emoji_amzn.R;
import in.mellavo.guessup_emoji_amzn.SupersonicContent;
import in.mellavo.guessup_emoji_amzn.Track;
import in.mellavo.guessup_emoji_amzn.User;
import in.mellavo.guessup_emoji_amzn.Util;

import io.fabric.sdk.android.Fabric;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * The start: sets up the Java side that the game's JS calls, then lets the engine run the game.
 */
public class AppActivity extends Cocos2dxActivity {

    private SupersonicContent supersonicContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // Storage gets its context and is opened before any helper that reads it, such as Game or
        // Friends, can be asked for data.
        Cocos2dxLocalStorage.setContext(this);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");

        Util.setActivity(this);
        User.setContext(this);
        Game.setContext(this);
        Flags.setContext(this);
        Track.setContext(this);
        Friends.setContext(this);
        Analytics.init(this);
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_SANDBOX));

        FacebookWrapper.setActivity(this);
        FacebookWrapper.get();

        Payments.setActivity(this);
        Payments.onCreateIap();
        Payments.get();

        supersonicContent = SupersonicContent.get(this);

        // The daily alarm is set up again on every start. AlarmReceiver is told the app is live
        // here, and onDestroy marks it not live before the engine tears down.
        Util.setupDailyAlarm();
        AlarmReceiver.setAppLive(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        supersonicContent.onResumeSupersonic();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        supersonicContent.onPauseSupersonic();
        Adjust.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so that a Facebook login or dialog started from this activity can
        // deliver its outcome.
        FacebookWrapper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AlarmReceiver.setAppLive(false);
        super.onDestroy();
    }
}

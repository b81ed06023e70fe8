/*
 * A Unity player activity that passes each lifecycle, permission-result, activity-result,
 * new-intent and focus callback to the YH_Platform singleton, along with itself. Every override
 * calls super first, so Unity handles each event before the platform sees it.
 */
package prj.iyinghun.unity.sdk;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import prj.iyinghun.platform.sdk.YH_Platform;

/**
 * Unity activity that forwards its lifecycle callbacks to YH_Platform
 */
public class BnUnityGameActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform receives this activity only after super.onCreate has run.
        YH_Platform.getInstance().onCreate(this);
    }

    /**
     * Runtime permission results exist only from API 23, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and both arrays are passed on unchanged, without checking which request
        // they answer.
        YH_Platform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YH_Platform.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YH_Platform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YH_Platform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YH_Platform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The platform still receives this activity after super.onDestroy has finished.
        YH_Platform.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YH_Platform.getInstance().onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is filtered out here, so the platform receives results for every request
        // this activity started.
        YH_Platform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the intent that first launched the
        // activity.
        YH_Platform.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(this, hasFocus);
    }

}

/*
 * Wraps UnityAds rewarded video for unlocking content. The constructor starts the SDK with the
 * activity and registers itself as the listener. show() asks for confirmation in a dialog, then
 * plays a rewarded-zone video if one is ready. onVideoCompleted records whether the video was
 * skipped, and onHide then calls the callback's onOpenLock for an unskipped one. The owner must
 * call setCallback before a video ends and onResume from its own onResume.
 */
package com.mireza.rccontrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAd implements IUnityAdsListener {

    public interface UnityAdCallback{
        void onOpenLock();
    }

    /**
     * Called from onHide after an unskipped video, so it must be set before any video finishes.
     */
    private UnityAdCallback callback = null;

    private Context context;
    /**
     * Static, so every construction overwrites it with this class's name.
     */
    private static String LOG_TAG;

    /**
     * Starts true so hiding a video that never completed unlocks nothing.
     */
    private boolean skipVideo = true;
    public UnityAd(Context ctx) {
        LOG_TAG = getClass().getSimpleName();
        context = ctx;

        // The context must be an Activity, or these casts fail.
        UnityAds.init((Activity) context, "YOUR_UNITY_GAME_ID", this);
        UnityAds.setListener(this);
    }

    public void setCallback(UnityAdCallback callback) {
        this.callback = callback;
    }

    public void setDebug(boolean debug) {
        UnityAds.setTestMode(debug);
    }

    public void onResume() {
        UnityAds.changeActivity((Activity)context);
        UnityAds.setListener(this);
    }

    public void show() {
        String message = context.getString(R.string.video);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no video ready, only a toast appears and nothing is unlocked.
                if (UnityAds.canShow()) {
                    UnityAds.setZone("rewardedVideoZone");
                    UnityAds.show();
                } else {
                    Toast toast_text = Toast.makeText(context, context.getString(R.string.notdownload), Toast.LENGTH_SHORT);
                    toast_text.show();
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        // The buttons exist only after show(), so styling must come after it.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        if (negativeButton != null) {
            negativeButton.setBackgroundColor(Color.parseColor("#ff796a"));
            negativeButton.setTextColor(Color.parseColor("#ffffff"));
            negativeButton.setTypeface(null, Typeface.BOLD);
            negativeButton.setTextSize(15);
        }

        if (positiveButton != null) {
            positiveButton.setBackgroundColor(Color.parseColor("#95dc72"));
            positiveButton.setTextColor(Color.parseColor("#ffffff"));
            positiveButton.setTypeface(null, Typeface.BOLD);
            positiveButton.setTextSize(15);
        }
    }

    @Override
    public void onHide() {
        // skipVideo keeps the result of this showing's onVideoCompleted, then is set back so the
        // next showing must complete its own video.
        if(!skipVideo){
            callback.onOpenLock();
        }
        skipVideo = true;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // Example: a watched video gives false here, then onHide calls onOpenLock and resets the
        // flag to true.
        if(skipped){
            skipVideo = true;
        }else{
            skipVideo = false;
        }
    }

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }
}

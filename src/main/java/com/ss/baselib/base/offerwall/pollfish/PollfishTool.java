/*
 * Wraps the Pollfish survey SDK in a lazily created singleton whose constructor reads the app key
 * from manifest metadata and the release flag from the app's debuggable state, then starts a first
 * load. reloadPollfish throttles repeated reloads, waits with growing delays until a UUID is
 * stored, then initialises Pollfish with a new click id. show displays a ready survey, or shows a
 * loading dialog for three seconds while a load runs and then shows the survey or reports that
 * none loaded. Completion is recorded by setComplete and reported through the close listener by
 * close. The deprecated pollfishRewardConfirm sends the stored reward to OfferWallManager and
 * reports the result on the UI thread.
 */
package com.ss.baselib.base.offerwall.pollfish;

import android.app.Activity;
import android.text.TextUtils;

import com.pollfish.Pollfish;
import com.pollfish.builder.Params;
import com.ss.baselib.BaseLibApp;
import com.ss.baselib.base.dialog.LoadingDialog;
import com.ss.baselib.base.listener.LoadingDialogListener;
import com.ss.baselib.base.offerwall.manager.OfferWallManager;
import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardDTO;
import com.ss.baselib.base.offerwall.netconfig.listener.ConfirmOfferwallRewardIdListener;
import com.ss.baselib.base.offerwall.netconfig.util.OffewallDtoUtil;
import com.ss.baselib.base.offerwall.pollfish.listener.PollfishCloseListener;
import com.ss.baselib.base.offerwall.pollfish.listener.PollfishRewardConfirmListener;
import com.ss.baselib.base.stat.StatisticsManager;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.base.util.TaskManager;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class PollfishTool {
    public static final String TAG = "PollfishTool";

    private static PollfishTool mInstance;

    /**
     * Rebuilt on each load, with that load's click id.
     */
    private Params mParams;

    /**
     * Reset by a non-retry reload and raised by each retry; it sets the backoff exponent, which is
     * capped at 6.
     */
    private int pollfishRetryAttempt = 0;

    /**
     * True when the app is not debuggable; passed to Pollfish as its release mode.
     */
    private boolean isPollfishRelease = false;       //是否为线上版本
    private String mPollfishKey = ""; //pollfish key
    /**
     * Set to the current time in milliseconds on each load; sent to Pollfish and passed to the
     * close listener when a survey completes.
     */
    private String pollfishClickId;     //pollfish打开窗口的标志位
    private PollfishCloseListener mPollfishCloseListener;
    private PollfishRewardConfirmListener mPollfishRewardConfirmListener;

    /**
     * Reset to false only after it has been reported to a non-null close listener.
     */
    private boolean isComplete = false;     //是否完成任务
    /**
     * Picks which activity getWeakActivity returns; set by show and pollfishRewardConfirm, and
     * read by later loads as well.
     */
    private boolean mIsFromUnity = false;   //是否是从unity调用的

    /**
     * Time of the last reload that got past the throttle.
     */
    private long lastLoadTime = 0;

    private PollfishTool() {
    }

    /**
     * The key must be set before reloadPollfish runs. It returns at once on an empty key, and its
     * delayed task initialises Pollfish with the activity on top at that time, so no activity is
     * kept here.
     */
    private PollfishTool(Activity activity) {
        isPollfishRelease = !AppUtils.isDebuggable(BaseLibApp.getContext());
        mPollfishKey = AppUtils.getAppMetaDataString(AppUtils.getApp().getBaseContext(),"PollfishAppKey");
        reloadPollfish(false);
    }

    /**
     * The activity is not kept: Pollfish is initialised with the activity on top when it loads.
     */
    public static PollfishTool getInstance(Activity activity) {
        LogUtil.e("pollfish", "getInstance");
        if (mInstance == null) {
            synchronized (PollfishTool.class) {
                if (mInstance == null) {
                    LogUtil.e("pollfish", "getInstance new PollfishTool");
                    mInstance = new PollfishTool(activity);
                }
            }
        }
        LogUtil.e("pollfish", "getInstance return mInstance");
        return mInstance;
    }

    /**
     * Reports true with the click id when the survey completed, false with an empty string
     * otherwise, then reloads only when isSuccess is true.
     */
    private void pollfishClose(boolean isSuccess) {
        if (isComplete) {
            //完成任务
            if (mPollfishCloseListener != null) {
                // String.valueOf gives "null" if no load has set a click id yet.
                mPollfishCloseListener.pollfishClose(true, String.valueOf(pollfishClickId));
                //重置标志位
                isComplete = false;
            }
        } else {
            if (mPollfishCloseListener != null) {
                mPollfishCloseListener.pollfishClose(false,"");
            }
        }
        if (isSuccess) {
            reloadPollfish(false);
        }
    }

    /**
     * 关闭pollfish
     */
    public void close() {
        // The flag is read before pollfishClose resets it, so closing after completion reloads and
        // closing without completion does not.
        pollfishClose(isComplete);
    }

    /**
     * 是否准备好游戏墙数据
     */
    public boolean isReady() {
        if (Pollfish.isPollfishPresent()) {
            LogUtil.e(TAG, "isReady:true");
            return true;
        } else {
            LogUtil.e(TAG, "isReady:false");
            // A reload also starts here, which the two-second throttle may drop.
            reloadPollfish(false);
            return false;
        }
    }

    @Deprecated
    public void pollfishRewardConfirm(Boolean isUnity, PollfishRewardConfirmListener pollfishRewardConfirmListener) {
        mIsFromUnity = isUnity;
        mPollfishRewardConfirmListener = pollfishRewardConfirmListener;
        // The dialog's finish callback does nothing, so only the confirmation result dismisses it.
        LoadingDialog dialog = new LoadingDialog(AppUtils.getWeakActivity(mIsFromUnity), new LoadingDialogListener() {
            @Override
            public void finish() {

            }
        });
        // Posted to the UI thread so this method can be called from any thread.
        TaskManager.execTaskOnUIThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

        String rewardId = OffewallDtoUtil.getPollfishRewardId();
        String rewardValue = OffewallDtoUtil.getPollfishRewardValue();
        // An empty stored value sends 0.0; a non-empty one must parse as a decimal, or BigDecimal
        // throws NumberFormatException.
        BigDecimal amount = new BigDecimal("0.0");
        if (!TextUtils.isEmpty(rewardValue)) {
            amount = new BigDecimal(rewardValue);
        }

        OfferwallRewardDTO rewardDTO = new OfferwallRewardDTO("pollfish", rewardId, amount);
        OfferWallManager.getInstance().confirmReward(rewardDTO, new ConfirmOfferwallRewardIdListener() {
            @Override
            public void onResult(boolean isSuccess, OfferwallRewardDTO confirm) {
                TaskManager.execTaskOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The field is read when the result arrives, so a later call that replaced
                        // the listener receives this result.
                        if (mPollfishRewardConfirmListener == null) return;
                        if (isSuccess) {
                            mPollfishRewardConfirmListener.pollfishConfirm(true);
                        } else {
                            mPollfishRewardConfirmListener.pollfishConfirm(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * 重置游戏墙数据
     */
    public synchronized void reloadPollfish(boolean isReTry) {
        // Without a key no load is ever scheduled.
        if (TextUtils.isEmpty(mPollfishKey)) {
            return;
        }
        LogUtil.d(TAG,"mPollfishKey: "+mPollfishKey);
        // The retry counter is updated before the throttle check. A retry is not throttled, so the
        // wait for the UUID goes on with growing delays.
        if (!isReTry) {
            pollfishRetryAttempt = 0;
        } else {
            pollfishRetryAttempt++;
        }
        long currentTime = System.currentTimeMillis();
        // Other calls within 2000 ms of the last accepted one are dropped. Math.abs makes a clock
        // set back by less than that also count as too soon.
        if (!isReTry && Math.abs(currentTime - lastLoadTime) < 2000) { // 跟上一次请求的时间要大于2000ms
            LogUtil.d(TAG, "reloadPollfish time no reach");
            return;
        }
        lastLoadTime = currentTime;


        // 没有可用问卷且面板未打开时，按重试次数指数退避后重新加载
        if (!Pollfish.isPollfishPresent() && !Pollfish.isPollfishPanelOpen()) {
            LogUtil.d(TAG, "Pollfish is not have, reload");
            // Delay is 2 to the power of the capped attempt count, in seconds: attempt 0 waits
            // 1000 ms, 3 waits 8000 ms, 6 or more wait 64000 ms.
            long cnt = Math.min(6, pollfishRetryAttempt);
            long delayMillis = (long) (Math.pow(2, cnt));
            delayMillis = TimeUnit.SECONDS.toMillis(delayMillis);
            LogUtil.d(TAG, "reloadPollfish true delayMillis:" + delayMillis);
            TaskManager.execThreadPoolTaskDelay(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread after the delay; an empty UUID starts a retry, which
                    // bypasses the throttle and raises the attempt count.
                    String uuid = SharedPreferencesDataManager.getInstance().getUUID();
                    if (TextUtils.isEmpty(uuid)) {
                        LogUtil.d(TAG, "uuid not exist");
                        reloadPollfish(true);
                    } else {
                        LogUtil.d(TAG, "ready to load pollfish");
                        pollfishClickId = String.valueOf(System.currentTimeMillis());
                        mParams = new Params.Builder(mPollfishKey)
                                .rewardMode(true)
                                .releaseMode(isPollfishRelease)
                                .requestUUID(SharedPreferencesDataManager.getInstance().getUUID())
                                .clickId(pollfishClickId)
                                .build();
                        // Uses the activity on top at load time, chosen through mIsFromUnity.
                        Pollfish.initWith(AppUtils.getWeakActivity(mIsFromUnity), mParams);
                        // Records the attempt count at which the load was made.
                        StatisticsManager.setStatWithInfo("pf_request", String.valueOf(pollfishRetryAttempt));
                    }
                }
            }, delayMillis);
        } else {
            // The throttle time has already been updated, so another non-retry reload within 2000
            // ms is still dropped.
            LogUtil.d(TAG, "reloadPollfish false");
        }
    }


    /**
     * 设置任务是否完成
     *
     * @param isComplete setComplete
     */
    public void setComplete(boolean isComplete) {
        // Must be set before close for the close listener to receive true and the click id.
        this.isComplete = isComplete;
    }

    /**
     * 显示游戏墙
     */
    public void show(Boolean isUnity, PollfishCloseListener pollfishCloseListener) {
        mIsFromUnity = isUnity;
        // Kept for later close reports; the delayed check below uses the parameter instead.
        mPollfishCloseListener = pollfishCloseListener;
        if (Pollfish.isPollfishPresent()) {
            LogUtil.e(TAG, "Pollfish.show() isPollfishPresent true");
            try {
                LogUtil.e(TAG, "Pollfish real show()1");
                Pollfish.show();
                LogUtil.e(TAG, "Pollfish real show()2");
            } catch (Exception e) {
                LogUtil.e(TAG, "Pollfish real show() catch");
            }
        } else {
            // 没有可用问卷时，显示加载框并重新加载，3s后再尝试显示
            LoadingDialog dialog = new LoadingDialog(AppUtils.getWeakActivity(mIsFromUnity), new LoadingDialogListener() {
                @Override
                public void finish() {
                    // Reports through pollfishClose without starting a reload.
                    pollfishClose(false);
                }
            });

            TaskManager.execTaskOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The reload runs on the UI thread, and its own delay decides when Pollfish is
                    // initialised.
                    reloadPollfish(false);
                    dialog.show();
                }
            });

            TaskManager.execTaskOnUIThreadDelay(new Runnable() {
                @Override
                public void run() {
                    // Acts only if the dialog is still open after 3000 ms; if it was closed
                    // earlier, its finish callback has already reported.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        if (Pollfish.isPollfishPresent()) {
                            Pollfish.show();
                        } else {
                            // Uses the listener given to this call, not the field, which a later
                            // show may have replaced.
                            pollfishCloseListener.pollfishNoLoaded();
                        }
                    }
                }
            }, 3000);
            LogUtil.e(TAG, "Pollfish.show() isPollfishPresent false");
        }
    }

    private void rewardConfirm() {
    }

}

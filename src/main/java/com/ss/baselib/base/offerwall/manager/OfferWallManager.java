/*
 * Requests and confirms offerwall rewards against a backend through Retrofit, from a lazily
 * created singleton that builds the Retrofit service once. Each request sends the UUID stored in
 * shared preferences with a request body, enqueues the call and reports the parsed outcome to a
 * listener from the callback. The reward types to ask for sit in one static list, which
 * addRequestType fills from the app's manifest metadata. The deprecated entry points refill that
 * list before asking, while getRewardIdForUnity reads it as it stands. A request counts as
 * successful only when the HTTP code is 200 and the body reports success.
 */
package com.ss.baselib.base.offerwall.manager;

import android.text.TextUtils;

import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardArrDTO;
import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardDTO;
import com.ss.baselib.base.offerwall.netconfig.bean.RequestConfirmBean;
import com.ss.baselib.base.offerwall.netconfig.bean.RequestTypesBean;
import com.ss.baselib.base.offerwall.netconfig.listener.ConfirmOfferwallRewardIdListener;
import com.ss.baselib.base.offerwall.netconfig.listener.GetOfferwallRewardIdListener;
import com.ss.baselib.base.offerwall.netconfig.service.OfferwallService;
import com.ss.baselib.base.offerwall.netconfig.util.OffewallDtoUtil;
import com.ss.baselib.base.offerwall.retrofit.OfferwallRetrofit;
import com.ss.baselib.base.stat.bean.ResponseDTO;
import com.ss.baselib.base.util.AppUtils;
import com.ss.baselib.base.util.LogUtil;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 游戏墙奖励管理类
 */

public class OfferWallManager {
    /**
     * Created once, inside the class lock in getInstance, together with the Retrofit client and
     * service below.
     */
    private static OfferWallManager mInstance;
    private static Retrofit mOfferwallRetrofit;
    /**
     * Every request goes through this service, so it is set before any instance method can be
     * reached.
     */
    private static OfferwallService mOfferwallService;

    /**
     * Static and shared by all callers; it becomes the reward-type list of each getRewardId
     * request body.
     */
    private static ArrayList<String> mRequestOfferwallType = new ArrayList<>();

    /**
     * Clears before adding, so repeated calls never duplicate entries: the list ends up either
     * empty or holding just "pollfish", depending on whether the PollfishAppKey metadata is
     * non-empty.
     */
    private static void addRequestType() {
        mRequestOfferwallType.clear();
        String pollfishAppKey = AppUtils.getAppMetaDataString(AppUtils.getApp().getBaseContext(), "PollfishAppKey");
        if (!TextUtils.isEmpty(pollfishAppKey)) {
            mRequestOfferwallType.add("pollfish");
        }
    }

    public static OfferWallManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (OfferWallManager.class) {
                if (mInstance == null) {
                    mInstance = new OfferWallManager();
                    // The client and service are built only alongside the instance, so later calls
                    // reuse them.
                    mOfferwallRetrofit = OfferwallRetrofit.getOfferwallRetrofit();
                    mOfferwallService = mOfferwallRetrofit.create(OfferwallService.class);
                }
            }
        }
        return mInstance;

    }

    /**
     * Refreshes the reward types from the manifest, then asks the server for reward ids.
     */
    @Deprecated
    public void runRequestReward() {
        // 处理添加到请求reward的信息
        addRequestType();

        // 如果没有任何请求则返回
        if (mRequestOfferwallType.size() <= 0) {
            // Without a Pollfish key the type list is empty and no request is sent.
            return;
        }

        getRewardId(new GetOfferwallRewardIdListener() {
            @Override
            public void onResult(boolean isSuccess, OfferwallRewardArrDTO offerwallRewardArrDTO) {

            }
        });
    }

    /**
     * Same steps as runRequestReward: refresh the types, stop if none, then fetch reward ids.
     */
    @Deprecated
    public void handleRewardId() {
        // 处理添加到请求reward的信息
        addRequestType();

        // 如果没有任何请求则返回
        if (mRequestOfferwallType.size() <= 0) {
            return;
        }

        getRewardId(new GetOfferwallRewardIdListener() {
            @Override
            public void onResult(boolean isSuccess, OfferwallRewardArrDTO offerwallRewardArrDTO) {

            }
        });
    }

    /**
     * Reports only success: the listener gets true and the parsed rewards, while error codes,
     * failed bodies and network failures are only logged and the listener is never called.
     */
    @Deprecated
    private void getRewardId(GetOfferwallRewardIdListener listener) {
        // The lock covers just reading the UUID and enqueuing the call; the callback runs later,
        // outside it.
        synchronized (OfferWallManager.class) {
            String uuid = SharedPreferencesDataManager.getInstance().getUUID();
            RequestTypesBean requestTypesBean = new RequestTypesBean().setRewardType(mRequestOfferwallType);
            mOfferwallService.getRewardId(requestTypesBean, uuid).enqueue(new Callback<ResponseDTO>() {
                @Override
                public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                    if (response.code() == 200) {
                        LogUtil.d("offerwall", "getRewardId onResponse success");
                        ResponseDTO responseDTO = response.body();
                        if (responseDTO != null && responseDTO.isSuccess()) {
                            LogUtil.d("offerwall", "getRewardId onResponse phare success :20000");
                            //成功回调
                            OfferwallRewardArrDTO offerwallRewardArrDTO = OffewallDtoUtil.getResponseDto(responseDTO.getContent());

                            if (listener != null) {
                                listener.onResult(true, offerwallRewardArrDTO);
                            }
                        } else {
                            // Logs the server's code, or null when the body is missing.
                            LogUtil.d("offerwall", "getRewardId onResponse phare failure:"+(responseDTO != null ? responseDTO.getCode() : null));
                        }
                    } else {
                        LogUtil.d("offerwall", "getRewardId onResponse failure");
                    }
                }

                @Override
                public void onFailure(Call<ResponseDTO> call, Throwable t) {
                    LogUtil.e("offerwall", "getRewardId onFailure");
                }
            });
        }
    }

    /**
     * Sends one reward's type and id for confirmation; dto and listener are used without null
     * checks, and the listener is called on every path, true with the parsed confirmation or false
     * with null.
     */
    public void confirmReward(OfferwallRewardDTO dto, ConfirmOfferwallRewardIdListener listener) {
        synchronized (OfferWallManager.class) {
            String uuid = SharedPreferencesDataManager.getInstance().getUUID();
            RequestConfirmBean rconfirmBean = new RequestConfirmBean(dto.getRewardType(), dto.getRewardId());
            mOfferwallService.confirmReward(rconfirmBean, uuid).enqueue(new Callback<ResponseDTO>() {
                @Override
                public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                    // A non-200 code is treated as a failure without reading the body.
                    if (response.code() == 200) {
                        LogUtil.d("offerwall", "confirmReward onResponse success");
                        ResponseDTO responseDTO = response.body();
                        if (responseDTO != null && responseDTO.isSuccess()) {
                            // Cleared only after the server confirms, before the listener runs; a
                            // failed confirmation leaves the stored Pollfish reward info in place.
                            OffewallDtoUtil.clearPollfishRewardInfo();
                            LogUtil.d("offerwall", "confirmReward onResponse phare success :20000");
                            //成功回调

                            OfferwallRewardDTO confirme = OffewallDtoUtil.confirmResponseDto(responseDTO.getContent());
                            listener.onResult(true, confirme);
                        } else {
                            listener.onResult(false, null);
                            LogUtil.d("offerwall", "confirmReward onResponse phare failure:"+(responseDTO != null ? responseDTO.getCode() : null));
                        }
                    } else {
                        listener.onResult(false, null);
                        LogUtil.d("offerwall", "confirmReward onResponse failure");
                    }
                }

                @Override
                public void onFailure(Call<ResponseDTO> call, Throwable t) {
                    listener.onResult(false, null);
                    LogUtil.e("offerwall", "confirmReward onFailure");
                }
            });
        }
    }

    /**
     * Reads the shared type list without refilling it, so the request carries whatever the last
     * addRequestType call left, an empty list if none has run.
     */
    public void getRewardIdForUnity(GetOfferwallRewardIdListener listener) {
        synchronized (OfferWallManager.class) {
            String uuid = SharedPreferencesDataManager.getInstance().getUUID();
            RequestTypesBean requestTypesBean = new RequestTypesBean().setRewardType(mRequestOfferwallType);
            mOfferwallService.getRewardId(requestTypesBean, uuid).enqueue(new Callback<ResponseDTO>() {
                @Override
                public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                    if (response.code() == 200) {
                        LogUtil.d("offerwall", "getRewardId onResponse success");
                        ResponseDTO responseDTO = response.body();
                        if (responseDTO != null && responseDTO.isSuccess()) {
                            LogUtil.d("offerwall", "getRewardId onResponse phare success :20000");
                            //成功回调
                            OfferwallRewardArrDTO offerwallRewardArrDTO = OffewallDtoUtil.getResponseDto(responseDTO.getContent());
                            // Unlike getRewardId, the listener here is called for a failure
                            // code, a non-200 response and a network failure too, with false and
                            // null.
                            listener.onResult(true, offerwallRewardArrDTO);
                        } else {
                            listener.onResult(false, null);
                            LogUtil.d("offerwall", "getRewardId onResponse phare failure:"+(responseDTO != null ? responseDTO.getCode() : null));
                        }
                    } else {
                        listener.onResult(false, null);
                        LogUtil.d("offerwall", "getRewardId onResponse failure");
                    }
                }

                @Override
                public void onFailure(Call<ResponseDTO> call, Throwable t) {
                    listener.onResult(false, null);
                    LogUtil.e("offerwall", "getRewardId onFailure");
                }
            });
        }
    }

}

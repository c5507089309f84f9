package com.ss.baselib.base.offerwall.netconfig.service;

import com.ss.baselib.base.offerwall.netconfig.bean.RequestConfirmBean;
import com.ss.baselib.base.offerwall.netconfig.bean.RequestTypesBean;
import com.ss.baselib.base.stat.bean.ResponseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OfferwallService {
    /**
     * The user's pending rewards of the requested types.
     */
    @POST("offerwall/reward/list")
    Call<ResponseDTO> getRewardId(@Body RequestTypesBean requestTypesBean, @Header("uuid") String uuid);

    /**
     * Confirms one pending reward, which the server then removes.
     */
    @POST("offerwall/reward/confirm")
    Call<ResponseDTO> confirmReward(@Body RequestConfirmBean requestConfirmBean, @Header("uuid") String uuid);
}

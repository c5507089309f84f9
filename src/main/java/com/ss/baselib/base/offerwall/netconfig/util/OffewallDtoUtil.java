/*
 * Turns offerwall response content, which is JSON text, into reward DTOs with one shared Gson
 * instance. It also keeps the pollfish reward's id and value in shared preferences so they outlast
 * the request. getResponseDto writes that pair, the getters read it back (empty text when unset),
 * and clearPollfishRewardInfo blanks it.
 */
package com.ss.baselib.base.offerwall.netconfig.util;

import com.google.gson.Gson;
import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardArrDTO;
import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardDTO;
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager;

public class OffewallDtoUtil {
    private static final String POLLFISH_TYPE = "pollfish";
    private static final String KEY_POLLFISH_REWARD_ID = "pollfish_reward_id";
    private static final String KEY_POLLFISH_REWARD_VALUE = "pollfish_reward_value";
    private static final Gson GSON = new Gson();

    /**
     * Parses the reward list and stores the pollfish reward's id and value until it is confirmed.
     */
    public static OfferwallRewardArrDTO getResponseDto(String content) {
        // Gson returns null for null or empty content, so both the array and its list are checked
        // before looping.
        OfferwallRewardArrDTO rewardArr = GSON.fromJson(content, OfferwallRewardArrDTO.class);
        if (rewardArr != null && rewardArr.getRewards() != null) {
            for (OfferwallRewardDTO reward : rewardArr.getRewards()) {
                // Every pollfish entry overwrites the stored pair, so the last one wins. Example:
                // [pollfish/a/1, pollfish/b/2] leaves "b" and "2".
                if (POLLFISH_TYPE.equals(reward.getRewardType())) {
                    SharedPreferencesDataManager.getInstance().putString(KEY_POLLFISH_REWARD_ID, reward.getRewardId());
                    // toPlainString avoids exponent form, so 1E+1 is stored as "10". A null value
                    // is stored as empty text.
                    SharedPreferencesDataManager.getInstance().putString(KEY_POLLFISH_REWARD_VALUE,
                            reward.getRewardValue() == null ? "" : reward.getRewardValue().toPlainString());
                }
            }
        }
        return rewardArr;
    }

    public static OfferwallRewardDTO confirmResponseDto(String content) {
        return GSON.fromJson(content, OfferwallRewardDTO.class);
    }

    public static String getPollfishRewardId() {
        return SharedPreferencesDataManager.getInstance().getString(KEY_POLLFISH_REWARD_ID);
    }

    public static String getPollfishRewardValue() {
        return SharedPreferencesDataManager.getInstance().getString(KEY_POLLFISH_REWARD_VALUE);
    }

    public static void clearPollfishRewardInfo() {
        // Clearing writes empty text rather than removing the keys. Since getString also defaults
        // to empty text, a cleared pair reads the same as one never set.
        SharedPreferencesDataManager.getInstance().putString(KEY_POLLFISH_REWARD_ID, "");
        SharedPreferencesDataManager.getInstance().putString(KEY_POLLFISH_REWARD_VALUE, "");
    }
}

/*
 * Stores per-field plan and administration values in LocalDataManager under keys made of the field
 * id plus a suffix, and answers two feature checks from those stored strings.
 */
package com.minerix.boosteragro.data;

import android.content.Context;

public class UserPlanManager {

    private static UserPlanManager instance;

    /**
     * Plan codes are compared as strings, and either of these two grants the radar map.
     */
    private static final String PREMIUM_RADAR_MAP = "3";
    private static final String PREMIUM_FULL = "5";

    public static UserPlanManager getInstance(){
        if (instance == null){
            instance = new UserPlanManager();
        }
        return instance;
    }

    public void storePlanCode(String fieldId, int planCode, Context context){
        // For example, field "7" with plan 5 stores the value "5" under the key "7-plan_code".
        LocalDataManager.getInstance().storeUserDataParam(fieldId + "-plan_code", planCode + "", context);
    }

    /**
     * Returns true only when the stored code equals one of the two constants. A missing code gives
     * false.
     */
    public boolean mustShowRadarMap(String fieldId, Context context){
        String code = LocalDataManager.getInstance().getUserDataParam(fieldId + "-plan_code", context);
        if (code != null){
            if (code.equals(PREMIUM_RADAR_MAP) || code.equals(PREMIUM_FULL)){
                return true;
            }
        }
        return false;
    }

    public void storeAdministration(String fieldId, String administration, Context context){
        LocalDataManager.getInstance().storeUserDataParam(fieldId + "-administration", administration, context);
    }

    /**
     * Allowed unless the stored administration is exactly "MSU", so a missing value also allows
     * frost.
     */
    public boolean canUserSetFrost(String fieldId, Context context){
        String administration = LocalDataManager.getInstance().getUserDataParam(fieldId + "-administration", context);
        return administration == null || !administration.equals("MSU");
    }
}

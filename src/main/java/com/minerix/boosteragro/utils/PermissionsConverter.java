package com.minerix.boosteragro.utils;

import android.content.Context;

import com.minerix.boosteragro.R;

/**
 * Convert the permissions numbers into readable strings and vice versa
 */

public class PermissionsConverter {

    /*
    STATIC ATTRIBUTES
     */
    public static final int CONSULTANT = 0;
    public static final int EMPLOYEE = 1;
    public static final int ADMINISTRATOR = 2;



    /*
    OBJECT ATTRIBUTES
     */
    private static PermissionsConverter sInstance;
    /**
     * Only the context from the first getInstance call is kept. Context arguments in later calls
     * are ignored.
     */
    private Context mContext;


    /*
    CONSTRUCTORS
     */
    public static PermissionsConverter getInstance(Context context){

        if(sInstance == null){
            sInstance = new PermissionsConverter(context);
        }

        return sInstance;

    }

    private PermissionsConverter(Context context){
        mContext = context;
    }

    private PermissionsConverter(){

    }






    /*
    METHODS
     */

    /**
     * Converts the access number into the access translation text
     * @param accessNumber The access number
     * @return The access text
     */
    public String convert(int accessNumber){
        String accessText = "";
        // Numbers other than 0, 1 and 2 return an empty string.
        switch (accessNumber){
            case CONSULTANT:
                accessText = mContext.getString(R.string.role_consultant);
                break;
            case EMPLOYEE:
                accessText = mContext.getString(R.string.role_employee);
                break;
            case ADMINISTRATOR:
                accessText = mContext.getString(R.string.role_admin);
                break;

        }

        return accessText;
    }

    /**
     * Converts the string access into its related number access
     * @param accessTranslated The access translation text
     * @return The access number
     */
    public int convert(String accessTranslated){
        // Case-insensitive match against the role names of the current locale, checked in the
        // order admin, employee, consultant.
        if(accessTranslated.toLowerCase().equals(mContext.getString(R.string.role_admin).toLowerCase())){
            return ADMINISTRATOR;
        }else if(accessTranslated.toLowerCase().equals(mContext.getString(R.string.role_employee).toLowerCase())){
            return EMPLOYEE;
        }else if(accessTranslated.toLowerCase().equals(mContext.getString(R.string.role_consultant).toLowerCase())){
            return CONSULTANT;
        }

        // -1 means no role matched.
        return -1;

    }
}

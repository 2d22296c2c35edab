/*
 * A single instance, created on first use, writes an area in hectares after a caller-given prefix
 * into a TextView, using the shared UnitsConverter to truncate decimals.
 */
package com.minerix.boosteragro.utils.view;

import android.widget.TextView;

import com.minerix.boosteragro.utils.UnitsConverter;

public class CommonViewsManager {
    private final UnitsConverter mUnitsConverter;
    private static CommonViewsManager mInstance;

    private CommonViewsManager(){
        this.mUnitsConverter = UnitsConverter.getInstance();
    }

    public static CommonViewsManager getInstance(){
        if(mInstance == null){
            mInstance = new CommonViewsManager();
        }
        return mInstance;
    }


    public void setAreaText(String header, Double area, TextView areaText){
        // The comparison unboxes the Double, so a null area throws. Zero prints the header
        // followed by a dash.
        if(area == 0){
            areaText.setText(header+"-");
        }else{
            // Whole values print with no decimals, so 12.0 becomes "12 ha". A double whose string
            // uses an exponent, such as 1.0E7, takes the truncating branch.
            if((area+"").endsWith(".0")){
                areaText.setText(header+area.intValue()+" ha");
            }else{
                areaText.setText(header+mUnitsConverter.truncateDecimals(area, 1)+" ha");
            }
        }
    }
}

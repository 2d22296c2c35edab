/*
 * Maps integer codes to drawable resources. setDescriptiveImage writes the drawable for an icon
 * code straight into an ImageView, while getCropIcon returns the resource id for a crop id and
 * leaves its use to the caller. Both are plain switch lookups with a fallback drawable for values
 * they do not list. The single instance, created by the first getInstance call, holds no other
 * state.
 */
package com.minerix.boosteragro.utils.view;

import android.widget.ImageView;

import com.minerix.boosteragro.R;

public class ResourcesManager {

    /**
     * Created lazily by getInstance. The class has no other field, so every caller shares one
     * stateless object.
     */
    private static ResourcesManager mInstance;

    /**
     * Private, so instances come only from getInstance.
     */
    private ResourcesManager(){}

    public static ResourcesManager getInstance(){
        if(mInstance == null){
            mInstance = new ResourcesManager();
        }
        return mInstance;
    }

    /**
     * Sets exactly one drawable per call. The listed codes run from 1 to 44 with gaps, and any
     * other value, including 0, negatives and the gap codes, shows the default drawable.
     */
    public void setDescriptiveImage(int iconCode, ImageView imageView){
        switch (iconCode){
            // Codes 1 to 8 are consecutive, and each has its own drawable, from sunny through
            // dreary by name.
            case 1:
                imageView.setImageResource(R.drawable.ic_action_sunny);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_action_mostly_sunny);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_action_partly_sunny);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_action_intermittent_clouds);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_action_hazy_sunshine);
                break;
            case 6:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy);
                break;
            case 7:
                imageView.setImageResource(R.drawable.ic_action_cloudy);
                break;
            case 8:
                imageView.setImageResource(R.drawable.ic_action_dreary);
                break;
            // Codes 9 and 10 have no case and fall to the default, the mostly sunny drawable.
            case 11:
                imageView.setImageResource(R.drawable.ic_action_fog);
                break;
            // Codes 12 to 14 are the showers drawables: plain, mostly cloudy and partly sunny.
            case 12:
                imageView.setImageResource(R.drawable.ic_action_showers);
                break;
            case 13:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_showers);
                break;
            case 14:
                imageView.setImageResource(R.drawable.ic_action_partly_sunny_showers);
                break;
            // Codes 15 to 17 repeat that plain, mostly cloudy and partly sunny pattern for thunder
            // storms.
            case 15:
                imageView.setImageResource(R.drawable.ic_action_thunder_storms);
                break;
            case 16:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_thunder_storms);
                break;
            case 17:
                imageView.setImageResource(R.drawable.ic_action_partly_sunny_thunder_storms);
                break;
            // Code 18 is plain rain, and 19 to 21 repeat the three-way pattern for flurries.
            case 18:
                imageView.setImageResource(R.drawable.ic_action_rain);
                break;
            case 19:
                imageView.setImageResource(R.drawable.ic_action_flurries);
                break;
            case 20:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_flurries);
                break;
            case 21:
                imageView.setImageResource(R.drawable.ic_action_partly_sunny_flurries);
                break;
            // Codes 22 to 26 each get their own drawable: snow, mostly cloudy snow, ice, sleet and
            // freezing rain.
            case 22:
                imageView.setImageResource(R.drawable.ic_action_snow);
                break;
            case 23:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_snow);
                break;
            case 24:
                imageView.setImageResource(R.drawable.ic_action_ice);
                break;
            case 25:
                imageView.setImageResource(R.drawable.ic_action_sleet);
                break;
            case 26:
                imageView.setImageResource(R.drawable.ic_action_freezing_rain);
                break;
            // Codes 27 and 28 have no case and get the default drawable.
            case 29:
                imageView.setImageResource(R.drawable.ic_action_rain_and_snow);
                break;
            // Codes 30 to 32 map to hot, cold and windy.
            case 30:
                imageView.setImageResource(R.drawable.ic_action_hot);
                break;
            case 31:
                imageView.setImageResource(R.drawable.ic_action_cold);
                break;
            case 32:
                imageView.setImageResource(R.drawable.ic_action_windy);
                break;
            // Codes 33 to 44 each have a distinct drawable, several of them variants named with a
            // _night suffix; 38, for example, differs from 6.
            case 33:
                imageView.setImageResource(R.drawable.ic_action_clear);
                break;
            case 34:
                imageView.setImageResource(R.drawable.ic_action_mostly_clear);
                break;
            case 35:
                imageView.setImageResource(R.drawable.ic_action_partly_cloudy);
                break;
            case 36:
                imageView.setImageResource(R.drawable.ic_action_intermittent_clouds_night);
                break;
            case 37:
                imageView.setImageResource(R.drawable.ic_action_hazy_moonlight);
                break;
            case 38:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_night);
                break;
            case 39:
                imageView.setImageResource(R.drawable.ic_action_partly_cloudy_showers);
                break;
            case 40:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_showers_night);
                break;
            case 41:
                imageView.setImageResource(R.drawable.ic_action_partly_cloudy_thunder_storms);
                break;
            case 42:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_thunder_storms_night);
                break;
            case 43:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_flurries_night);
                break;
            case 44:
                imageView.setImageResource(R.drawable.ic_action_mostly_cloudy_snow_night);
                break;
            // Any unlisted code reuses the drawable of code 2, so on screen an unknown code looks
            // the same as 2.
            default:
                imageView.setImageResource(R.drawable.ic_action_mostly_sunny);
                break;
        }
    }

    /**
     * Returns a drawable resource id rather than setting one. The listed ids run from 1 to 92, and
     * any other value, including 0 and negatives, returns the dew point drawable.
     */
    public int getCropIcon(int cropNameId) {
        int resource;
        switch (cropNameId) {
            // Pairs of neighbouring ids share an icon: 1 and 2 soybean, 3 and 4 corn, 5 and 6
            // sunflower, 7 and 8 sorghum.
            case 1:
                resource = R.drawable.ic_action_soybean;
                break;
            case 2:
                resource = R.drawable.ic_action_soybean;
                break;
            case 3:
                resource = R.drawable.ic_action_corn;
                break;
            case 4:
                resource = R.drawable.ic_action_corn;
                break;
            case 5:
                resource = R.drawable.ic_action_sunflower;
                break;
            case 6:
                resource = R.drawable.ic_action_sunflower;
                break;
            case 7:
                resource = R.drawable.ic_action_sorghum;
                break;
            case 8:
                resource = R.drawable.ic_action_sorghum;
                break;
            // Ids 9 through 16 each get a distinct drawable.
            case 9:
                resource = R.drawable.ic_action_wheat;
                break;
            case 10:
                resource = R.drawable.ic_action_barley;
                break;
            case 11:
                resource = R.drawable.ic_action_agropiro;
                break;
            case 12:
                resource = R.drawable.ic_action_avocado;
                break;
            case 13:
                resource = R.drawable.ic_action_alfalfa;
                break;
            case 14:
                resource = R.drawable.ic_action_cotton;
                break;
            case 15:
                resource = R.drawable.ic_action_birdseed;
                break;
            case 16:
                resource = R.drawable.ic_action_rice;
                break;
            case 17:
                resource = R.drawable.ic_action_vicia;
                break;
            // Id 75 is listed here next to 17 and returns the same vicia drawable. Case order in a
            // switch does not change which case matches.
            case 75:
                resource = R.drawable.ic_action_vicia;
                break;
            case 18:
                resource = R.drawable.ic_action_oats;
                break;
            case 19:
                resource = R.drawable.ic_action_banana;
                break;
            case 20:
                resource = R.drawable.ic_action_cocoa;
                break;
            case 21:
                resource = R.drawable.ic_action_coffee;
                break;
            case 22:
                resource = R.drawable.ic_action_sugarcane;
                break;
            case 23:
                resource = R.drawable.ic_action_cartamo;
                break;
            // Ids 24, 29, 31, 33, 74 and 79 return the same dew point drawable as the default, so
            // by icon alone a caller cannot tell them apart from an unknown id.
            case 24:
                resource = R.drawable.ic_action_dew_point;
                break;
            case 25:
                resource = R.drawable.ic_action_cebadilla;
                break;
            case 26:
                resource = R.drawable.ic_action_onion;
                break;
            case 27:
                resource = R.drawable.ic_action_rye;
                break;
            case 28:
                resource = R.drawable.ic_action_canola;
                break;
            case 29:
                resource = R.drawable.ic_action_dew_point;
                break;
            case 30:
                resource = R.drawable.ic_action_chile;
                break;
            case 31:
                resource = R.drawable.ic_action_dew_point;
                break;
            case 32:
                resource = R.drawable.ic_action_rape;
                break;
            case 33:
                resource = R.drawable.ic_action_dew_point;
                break;
            case 34:
                resource = R.drawable.ic_action_spelled;
                break;
            case 35:
                resource = R.drawable.ic_action_falaris_bulbosa;
                break;
            case 36:
                resource = R.drawable.ic_action_festuca;
                break;
            case 37:
                resource = R.drawable.ic_action_strawberry;
                break;
            case 38:
                resource = R.drawable.ic_action_adzuki_beans;
                break;
            case 39:
                resource = R.drawable.ic_action_garbanzo_beans;
                break;
            case 40:
                resource = R.drawable.ic_action_lavender;
                break;
            case 41:
                resource = R.drawable.ic_action_lentil;
                break;
            case 42:
                resource = R.drawable.ic_action_lemon;
                break;
            case 43:
                resource = R.drawable.ic_action_linen;
                break;
            case 44:
                resource = R.drawable.ic_action_hop;
                break;
            // Ids 45 and 46 reuse the corn drawable of 3 and 4.
            case 45:
                resource = R.drawable.ic_action_corn;
                break;
            case 46:
                resource = R.drawable.ic_action_corn;
                break;
            case 47:
                resource = R.drawable.ic_action_cassava;
                break;
            case 48:
                resource = R.drawable.ic_action_mango;
                break;
            case 49:
                resource = R.drawable.ic_action_peanut;
                break;
            case 50:
                resource = R.drawable.ic_action_apple;
                break;
            case 51:
                resource = R.drawable.ic_action_millet;
                break;
            case 52:
                resource = R.drawable.ic_action_moha;
                break;
            case 53:
                resource = R.drawable.ic_action_mustard;
                break;
            case 54:
                resource = R.drawable.ic_action_orange;
                break;
            case 55:
                resource = R.drawable.ic_action_walnut;
                break;
            case 56:
                resource = R.drawable.ic_action_olive;
                break;
            case 57:
                resource = R.drawable.ic_action_potatoe;
                break;
            case 58:
                resource = R.drawable.ic_action_palm;
                break;
            case 59:
                resource = R.drawable.ic_action_pineapple;
                break;
            // Ids 60 to 62 all return the poroto alubia drawable.
            case 60:
                resource = R.drawable.ic_action_poroto_alubia;
                break;
            case 61:
                resource = R.drawable.ic_action_poroto_alubia;
                break;
            case 62:
                resource = R.drawable.ic_action_poroto_alubia;
                break;
            case 63:
                resource = R.drawable.ic_action_ball_grass;
                break;
            // Ids 64 and 65, like 80 to 83, 85 and 86 further down, return the simple pastures
            // drawable.
            case 64:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            case 65:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            case 66:
                resource = R.drawable.ic_action_raygrass;
                break;
            case 67:
                resource = R.drawable.ic_action_castor;
                break;
            case 68:
                resource = R.drawable.ic_action_watermelon;
                break;
            case 69:
                resource = R.drawable.ic_action_sesame;
                break;
            case 70:
                resource = R.drawable.ic_action_tobacco;
                break;
            case 71:
                resource = R.drawable.ic_action_tea;
                break;
            case 72:
                resource = R.drawable.ic_action_tomatoe;
                break;
            case 73:
                resource = R.drawable.ic_action_tomatillo;
                break;
            // Id 74 is another dew point id; 75 is handled next to 17, above.
            case 74:
                resource = R.drawable.ic_action_dew_point;
                break;
            case 76:
                resource = R.drawable.ic_action_grape;
                break;
            case 77:
                resource = R.drawable.ic_action_yerba_mate;
                break;
            case 78:
                resource = R.drawable.ic_action_yucca;
                break;
            case 79:
                resource = R.drawable.ic_action_dew_point;
                break;
            case 80:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            case 81:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            case 82:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            case 83:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            // Ids 84 and 89 reuse the sorghum drawable, and 87 and 88 reuse the millet drawable of
            // 51.
            case 84:
                resource = R.drawable.ic_action_sorghum;
                break;
            case 85:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            case 86:
                resource = R.drawable.ic_action_pastures_simple;
                break;
            case 87:
                resource = R.drawable.ic_action_millet;
                break;
            case 88:
                resource = R.drawable.ic_action_millet;
                break;
            case 89:
                resource = R.drawable.ic_action_sorghum;
                break;
            case 90:
                resource = R.drawable.ic_action_cabbage;
                break;
            case 91:
                resource = R.drawable.ic_action_broccoli;
                break;
            // Id 92 returns the same agropiro drawable as 11.
            case 92:
                resource = R.drawable.ic_action_agropiro;
                break;
            // Ids above 92, 0 and negatives land here.
            default:
                resource = R.drawable.ic_action_dew_point;
        }
        // Every case above assigns resource before it breaks, so it is always set here.
        return resource;
    }
}

package util;

import android.content.Context;

public class RegionUtil {

    /** The country of the device's first locale, such as "US". */
    public static String getRegion(Context context) {
        // getLocales needs API level 24 or higher.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}

/*
 * Builds the item lists for the flash and live-scan spinners. It pairs localized long titles,
 * short titles and a drawable resource array index by index into FotoSpinnerItemModel objects. The
 * two public methods only choose which string sets and icon array feed the shared private builder.
 */
package com.ibm.ish.documentscansdk.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.foto.models.FotoSpinnerItemModel;

import java.util.ArrayList;
import java.util.List;

public class SpinnerUtils {

    public static List<FotoSpinnerItemModel> getSpinnerFlashModes(Context context) {
        return getSpinnerItems(DocumentScanSDKStrings.getSpinnerFlashLongTitles(context),
                DocumentScanSDKStrings.getSpinnerFlashShortTitles(context),
                context.getResources().obtainTypedArray(R.array.spinner_flash_icons));
    }

    public static List<FotoSpinnerItemModel> getSpinnerLivescanModes(Context context) {
        return getSpinnerItems(DocumentScanSDKStrings.getSpinnerLivescanLongTitles(context),
                DocumentScanSDKStrings.getSpinnerLivescanShortTitles(context),
                context.getResources().obtainTypedArray(R.array.spinner_livescan_icons));
    }

    /**
     * The loop runs over longTitles.length, so shortTitles and the typed array need at least as
     * many entries, and index i of each becomes item i. The typed array is recycled after all
     * drawables are read and must not be used afterwards.
     */
    private static List<FotoSpinnerItemModel> getSpinnerItems(String[] longTitles, String[] shortTitles, TypedArray typedArray){
        List<FotoSpinnerItemModel> fotoSpinnerItemModels = new ArrayList<>();
        for (int i = 0; i < longTitles.length; i++) {
            fotoSpinnerItemModels.add(new FotoSpinnerItemModel(longTitles[i], typedArray.getDrawable(i), shortTitles[i]));
        }
        typedArray.recycle();
        return fotoSpinnerItemModels;
    }
}

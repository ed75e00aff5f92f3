/*
 * Tells whether a raw view selector number includes the BPB, medical record or photo view, by
 * comparing it against every ViewSelector constant that contains that flag.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

public class ViewSelectorUtils {

    private ViewSelectorUtils() {
    }

    /**
     * Only the listed values match, so this holds for 1, 3, 5 and 7. EHEALTH (8) and undefined
     * numbers such as 9 give false, even though 9 has the low bit set.
     */
    public static boolean isBpbViewSelector(int viewSelector) {
        return viewSelector == ViewSelector.BPB.getValue()
                || viewSelector == ViewSelector.BPB_AND_MEDICALRECORD.getValue()
                || viewSelector == ViewSelector.PHOTO_AND_BPB.getValue()
                || viewSelector == ViewSelector.PHOTO_AND_BPB_AND_MEDICALRECORD.getValue();
    }

    /**
     * Matches exactly 4, 5, 6 and 7.
     */
    public static boolean isMedicalRecordViewSelector(int viewSelector) {
        return viewSelector == ViewSelector.MEDICALRECORD.getValue()
                || viewSelector == ViewSelector.BPB_AND_MEDICALRECORD.getValue()
                || viewSelector == ViewSelector.PHOTO_AND_MEDICALRECORD.getValue()
                || viewSelector == ViewSelector.PHOTO_AND_BPB_AND_MEDICALRECORD.getValue();
    }

    /**
     * Matches exactly 2, 3, 6 and 7.
     */
    public static boolean isPhotoViewSelector(int viewSelector) {
        return viewSelector == ViewSelector.PHOTO.getValue()
                || viewSelector == ViewSelector.PHOTO_AND_MEDICALRECORD.getValue()
                || viewSelector == ViewSelector.PHOTO_AND_BPB.getValue()
                || viewSelector == ViewSelector.PHOTO_AND_BPB_AND_MEDICALRECORD.getValue();
    }

}

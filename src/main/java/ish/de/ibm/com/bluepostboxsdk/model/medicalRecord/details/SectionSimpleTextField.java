/*
 * Holds a single-value text field section. Its key and value live in this class's own fields
 * through overridden getters and setters, so the setKey and setValue calls made while reading land
 * here. Reading takes the display format from the first entry. Value, caption, unit and editable
 * flag come from later entries, with amount units defaulted and dates reformatted. The section is
 * written back as one additional info under the given parent.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSectionType;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSupportModel;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LanguageUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionSimpleTextField extends BaseMedicalRecordSection {
    /**
     * Taken only from the first value of the first entry, even if later entries have other format
     * types.
     */
    private AdditionalInfoFormatType displayFormat;
    /**
     * Read and written through the overridden getKey and setKey below.
     */
    private String key;
    private String value;
    private boolean isEditable;
    private String caption;
    private String valueHint;
    private String valueUnit;

    public SectionSimpleTextField() {
    }

    public SectionSimpleTextField(List<MedicalRecordDetails> medicalRecordDetailsList) {
        super(medicalRecordDetailsList);
    }

    public String getCaption() {
        return caption;
    }

    public AdditionalInfoFormatType getDisplayFormat() {
        return displayFormat;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public MedicalRecordSectionType getSectionType() {
        return MedicalRecordSectionType.SIMPLE_TEXT_FIELD;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getValueHint() {
        return valueHint;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public boolean isEditable() {
        return isEditable;
    }

    @Override
    void readDataFromRelatedDetails(List<MedicalRecordDetails> medicalRecordDetailsList) {
        // On a null or empty list every field keeps its earlier value.
        if(CollectionUtils.isNullOrEmpty(medicalRecordDetailsList)) {
            return;
        }
        AdditionalInfoValue addInfoValue = medicalRecordDetailsList.get(0).getAdditionalInfo().getValues().get(0);
        this.displayFormat = addInfoValue.getFormatType();

        for(MedicalRecordDetails medicalRecordDetails : medicalRecordDetailsList) {
            AdditionalInfo additionalInfo = medicalRecordDetails.getAdditionalInfo();
            AdditionalInfoValue additionalInfoValue = additionalInfo.getValues().get(0);
            Caption caption = additionalInfo.getCaptions().get(0);

            // Entries whose key is nodeName never set the caption, so a node name does not replace
            // the field label.
            if ("Placeholder".equals(caption.getType())) {
                this.valueHint = caption.getCaption();
            } else if(!additionalInfo.getKey().equals("nodeName")) {
                this.caption = caption.getCaption();
            }

            // Overwritten by every entry, so the last entry decides the editable flag and the
            // value.
            this.isEditable = additionalInfo.isEditable();
            setValue(additionalInfoValue.getValue());

            if(additionalInfoValue.getFormatType() == AdditionalInfoFormatType.AMOUNT) {
                // An amount with no unit, or an empty one, gets the euro sign as its unit.
                this.valueUnit = StrUtils.isNullOrEmpty(additionalInfoValue.getUnit()) ? "€" : additionalInfoValue.getUnit();
            } else if(additionalInfoValue.getFormatType() == AdditionalInfoFormatType.DATE) {
                // Dates are converted from the yyyy-MM-dd pattern to dd.MM.yyyy using the device
                // locale, replacing the raw value stored just above.
                setValue(DateUtils.formatStringDate(additionalInfoValue.getValue(), "yyyy-MM-dd", "dd.MM.yyyy", LanguageUtils.getDeviceLocale()));
            }

            // ID and key come from the first entry that finds the ID empty, while value and
            // caption come from the last entry.
            if (StrUtils.isNullOrEmpty(getId())) {
                setId(additionalInfo.getContextID());
                setKey(additionalInfo.getKey());
            }
        }
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDisplayFormat(AdditionalInfoFormatType displayFormat) {
        this.displayFormat = displayFormat;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    public void setValueHint(String valueHint) {
        this.valueHint = valueHint;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node parent, int index){
        List<Node> nodeList = new ArrayList<>();
        List<AdditionalInfo> additionalInfoList = new ArrayList<>();

        AdditionalInfoImportance imp = AdditionalInfoImportance.NORMAL;
        // Only the invoiceAmount key is written with high importance; every other key stays
        // normal.
        if(getKey().equals("invoiceAmount")) {
            imp = AdditionalInfoImportance.HIGH;
        }

        // The display format is the one read from the first entry or set through setDisplayFormat,
        // and the info is placed at the given index with no node of its own.
        AdditionalInfo out = MedicalRecordSupportModel.createCustomAdditionalInfo(parent, getKey(),
                getValue(), MedicalRecordSupportModel.createNormalCaption(caption)
            ,  getDisplayFormat(),
                imp, index);
        additionalInfoList.add(out);

        return new Pair<>(additionalInfoList,nodeList);
    }


}

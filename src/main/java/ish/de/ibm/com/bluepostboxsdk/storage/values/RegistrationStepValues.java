/*
 * Builds ContentValues holding only registrationStep, so an update with them changes the step and
 * no other column.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.values;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;

public class RegistrationStepValues implements ProviderRegistrationStatusContract, ValuesSource {
    private String step;

    public RegistrationStepValues(String step) {
        this.step = step;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The step is stored exactly as given; the queries compare it with step enum text, so
        // callers must pass that same form.
        values.put("registrationStep", step);
        return values;
    }
}

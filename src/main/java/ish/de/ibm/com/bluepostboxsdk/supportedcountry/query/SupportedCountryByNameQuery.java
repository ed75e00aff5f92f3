/*
 * Builds a full SELECT of the SupportedCountry rows whose countryName equals the given name,
 * escaped and quoted by DatabaseUtils.sqlEscapeString, for SupportedCountryDao.findByName.
 */
package ish.de.ibm.com.bluepostboxsdk.supportedcountry.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.database2.SupportedCountryContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class SupportedCountryByNameQuery implements SupportedCountryContract, SqlStatement {

    private String countryName;

    public SupportedCountryByNameQuery(String name) {
        this.countryName = name;
    }

    @Override
    public String toSql() {
        // Matching uses exact SQL equality, and a null name is looked up as the text null.
        return StrUtils.getString(" SELECT * FROM SupportedCountry", " WHERE ", "countryName", "=", DatabaseUtils.sqlEscapeString(String.valueOf(countryName)));
    }
}

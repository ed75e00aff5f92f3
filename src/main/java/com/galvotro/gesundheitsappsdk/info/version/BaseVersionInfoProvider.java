/*
 * Gives every subclass the VERSION category, so their keys carry the version prefix.
 */
package com.galvotro.gesundheitsappsdk.info.version;

import com.galvotro.gesundheitsappsdk.info.InfoCategory;
import com.galvotro.gesundheitsappsdk.info.InfoProvider;

public abstract class BaseVersionInfoProvider implements InfoProvider {

    @Override
    public InfoCategory getCategory() {
        return InfoCategory.VERSION;
    }
}

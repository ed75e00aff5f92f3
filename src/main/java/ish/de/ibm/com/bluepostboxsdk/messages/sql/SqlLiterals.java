package ish.de.ibm.com.bluepostboxsdk.messages.sql;

/**
 * Escapes values that are placed inside single-quoted SQL literals.
 */
final class SqlLiterals {

    private SqlLiterals() {
    }

    /**
     * Doubles each single quote, so a'b becomes a''b. Null is returned unchanged.
     */
    static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}

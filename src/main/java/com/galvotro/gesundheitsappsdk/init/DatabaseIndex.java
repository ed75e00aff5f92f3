/*
 * Describes one index by table and columns and renders an idempotent CREATE INDEX statement whose
 * index name is derived from both.
 */
package com.galvotro.gesundheitsappsdk.init;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Describes a database index on an entity and builds the statement to create it.
 */
public class DatabaseIndex {

    private static final String CREATE_INDEX_DEFINITION = "CREATE INDEX IF NOT EXISTS %s ON %s (%s)";

    private static final String NAME_DELIMITER = "_";

    private String entity;

    private List<String> columns;

    private DatabaseIndex(String entity) {
        this.entity = entity;
    }

    protected static DatabaseIndex forEntity(String entity) {
        return new DatabaseIndex(entity);
    }

    /**
     * Must be called before buildCanonicalName or getQuery, which both read the columns.
     */
    protected DatabaseIndex withColumns(String... columns) {
        this.columns = Arrays.asList(columns);
        return this;
    }

    protected String buildCanonicalName() {
        return (entity + NAME_DELIMITER + TextUtils.join(NAME_DELIMITER, columns)).toUpperCase();
    }

    /**
     * For Node with parentNodeID and parentNodeType this gives CREATE INDEX IF NOT EXISTS
     * NODE_PARENTNODEID_PARENTNODETYPE ON Node (parentNodeID, parentNodeType).
     */
    protected String getQuery() {
        return String.format(CREATE_INDEX_DEFINITION, buildCanonicalName(), entity,
                TextUtils.join(", ", columns));
    }
}

package com.mivotia.orm.database.data.fieldfinder;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBParsedFieldsList;

/**
 * A found field together with the field list (and so the table alias) it was found in.
 */
public class FieldFinderResult {
    /**
     * The list says which joined table the field belongs to, which matters when one entity class
     * is joined more than once.
     */
    private final DBParsedFieldsList list;
    private final DBParsedField findField;

    public FieldFinderResult(DBParsedFieldsList list, DBParsedField findField) {
        this.list = list;
        this.findField = findField;
    }

    public DBParsedFieldsList getList() {
        return list;
    }

    public DBParsedField getFindField() {
        return findField;
    }
}

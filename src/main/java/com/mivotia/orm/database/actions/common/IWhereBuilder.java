/*
 * Fluent contract for adding WHERE conditions, by field and value, with a comparison sign, through
 * an entity class, or as a raw fragment, and for choosing how the conditions are joined.
 */
package com.mivotia.orm.database.actions.common;

import com.mivotia.orm.database.data.DBSignType;
import com.mivotia.orm.database.data.DBWhereType;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;

public interface IWhereBuilder<T extends AbstractAction> {

    T where(final String field, final Object object);

    T where(final String field, final Object object, DBSignType signType);

    T where(final String key, final Object value, final Class<? extends DBEntity> clazz) throws DBException;

    T where(final String query);

    T setWhereType(DBWhereType type);

}

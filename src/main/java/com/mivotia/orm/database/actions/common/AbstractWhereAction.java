/*
 * Adds WHERE-clause support to an action by passing each IWhereBuilder method to one
 * WherePrepareStatementQueryBuilder. That builder shares this action's writable handlers and uses
 * a field finder over its parsed fields. Each call returns the concrete action from getInstance,
 * so conditions chain into the action's own methods. Subclasses read the protected builder to
 * append the clause and bind its values.
 */
package com.mivotia.orm.database.actions.common;

import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.actions.builders.WherePrepareStatementQueryBuilder;
import com.mivotia.orm.database.data.DBSignType;
import com.mivotia.orm.database.data.DBWhereType;
import com.mivotia.orm.database.data.fieldfinder.FieldFinder;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;

public abstract class AbstractWhereAction<T extends AbstractAction> extends AbstractAction<T> implements IWhereBuilder<T> {

    protected final WherePrepareStatementQueryBuilder<T> wherePrepareStatementQueryBuilder;

    public AbstractWhereAction(DBConnectionPool connectionPool, DBParsedFieldsList fieldsMap) {
        super(connectionPool, fieldsMap);
        // getInstance is called here, during construction, and the object it returns is what every
        // where call hands back.
        this.wherePrepareStatementQueryBuilder = new WherePrepareStatementQueryBuilder<T>(writableHandlers, getInstance(), new FieldFinder(fieldsMap));
    }

    @Override
    public T where(final String field, final Object object) {
        return wherePrepareStatementQueryBuilder.where(field, object);
    }

    @Override
    public T where(final String key, final Object value, final Class<? extends DBEntity> clazz) throws DBException {
        return wherePrepareStatementQueryBuilder.where(key, value, DBSignType.EQUALS, clazz);
    }

    @Override
    public T where(final String field, final Object object, DBSignType signType) {
        return wherePrepareStatementQueryBuilder.where(field, object, signType);
    }

    @Override
    public T where(final String query) {
        return wherePrepareStatementQueryBuilder.where(query);
    }

    @Override
    public T setWhereType(DBWhereType type) {
        return wherePrepareStatementQueryBuilder.setWhereType(type);
    }


}

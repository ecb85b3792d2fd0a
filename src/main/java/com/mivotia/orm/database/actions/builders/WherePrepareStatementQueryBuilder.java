/*
 * Collects WHERE conditions for an action and turns them into SQL text plus bound values.
 * Conditions are kept in insertion order, keyed by column name or, for raw fragments, by the
 * fragment itself. buildWhereClause emits a placeholder for each non-raw condition, and
 * setupWhereValues binds values in that same order, so the map must not change between the two
 * calls. Every condition method returns the owning action so calls chain.
 */
package com.mivotia.orm.database.actions.builders;

import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.EntityInitializer;
import com.mivotia.orm.database.actions.common.AbstractAction;
import com.mivotia.orm.database.data.DBSignType;
import com.mivotia.orm.database.data.DBWhereType;
import com.mivotia.orm.database.data.WhereField;
import com.mivotia.orm.database.data.fieldfinder.FieldFinder;
import com.mivotia.orm.database.data.fieldfinder.FieldFinderResult;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.handlers.WritableHandler;
import com.mivotia.orm.database.handlers.WritableHandlers;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WherePrepareStatementQueryBuilder<T extends AbstractAction> extends PrepareStatementQueryBuilder {

    private final T instance;
    /**
     * LinkedHashMap keeps the order conditions were added, which both buildWhereClause and
     * setupWhereValues rely on; adding the same key again replaces the value but keeps its first
     * position.
     */
    private final Map<String, WhereField> where = new LinkedHashMap<>();
    private final FieldFinder fieldFinder;
    /**
     * Joins all conditions; it is AND unless setWhereType changes it, and one type applies to
     * every condition.
     */
    private DBWhereType whereType = DBWhereType.AND;

    public WherePrepareStatementQueryBuilder(WritableHandlers writableHandlers, T instance, FieldFinder fieldFinder) {
        super(writableHandlers);
        this.instance = instance;
        this.fieldFinder = fieldFinder;
    }

    public final T where(final String field, final Object object) {
        where.put(field, new WhereField(object, DBSignType.EQUALS));
        return instance;
    }

    public final T where(final String field, final Object object, DBSignType signType) {
        where.put(field, new WhereField(object, signType));
        return instance;
    }

    /**
     * Resolves the key through the field finder, within clazz when one is given, and stores the
     * condition under the column's database name instead of the key as passed.
     */
    public T where(final String key, final Object value, DBSignType signType, Class<? extends DBEntity> clazz) throws DBException {

        FieldFinderResult dbField;

        if (clazz == null) {
            dbField = fieldFinder.findDBField(key);
        } else {
            dbField = fieldFinder.findDBField(key, clazz);
        }

        where.put(dbField.getFindField().getDbFieldName(), new WhereField(value, signType));
        return instance;
    }

    /**
     * The raw fragment is both key and value and is marked as a query, so it gets no placeholder
     * and no bound value; adding the same fragment twice keeps one entry.
     */
    public final T where(final String query) {
        where.put(query, new WhereField(query, DBSignType.NONE, true));
        return instance;
    }

    public final T setWhereType(DBWhereType type) {
        whereType = type;
        return instance;
    }

    public void setupWhereValues(AtomicInteger index, PreparedStatement statement) throws DBException {
        for (WhereField whereField : where.values()) {
            // Raw fragments carry no parameter, so skipping them keeps the counter aligned with
            // the placeholders.
            if (whereField.isQuery()) {
                continue;
            }

            Object value = whereField.getValue();

            // The handler is chosen from the runtime class of the value, so the value must be
            // non-null.
            DBSupportedTypes supportedType = EntityInitializer.javaTypeToDBType(value.getClass());
            WritableHandler handlerByType = getHandlerByType(supportedType);

            try {
                handlerByType.set(value, index.getAndIncrement(), statement);
            } catch (SQLException e) {
                throw new DBException("Unable to builder where values " + e.getMessage(), e);
            }
        }
    }

    /**
     * For statements whose only parameters are the WHERE ones, binding starts at index 1.
     */
    public void setupWhereValues(PreparedStatement statement) throws DBException {
        setupWhereValues(new AtomicInteger(1), statement);
    }

    public String buildWhereClause() {
        final StringBuilder sb = new StringBuilder();
        if (!where.isEmpty()) {
            sb.append(" WHERE ");
            for (Map.Entry<String, WhereField> entry : where.entrySet()) {
                if (!entry.getValue().isQuery()) {
                    // IN conditions wrap the placeholder in parentheses, as "col <sign> (?) ",
                    // while others give "col <sign> ? "; each is followed by the join type and a
                    // space.
                    sb.append(entry.getKey()).append(" ").append(entry.getValue().getSignType().getSign()).append(entry.getValue()
                            .getSignType() == DBSignType.IN ? " (" : " ").append("?").append(entry.getValue().getSignType() == DBSignType.IN ? ") " : " ")
                            .append(whereType).append(" ");
                } else {
                    sb.append(entry.getValue().getValue()).append(" ").append(whereType).append(" ");
                }
            }
            // Cuts the last join word and its trailing space; with conditions a and b joined by
            // AND this leaves " WHERE a <sign> ? AND b <sign> ? ". An empty map yields "".
            sb.setLength(sb.length() - (whereType.toString().length() + 1));
        }
        return sb.toString();
    }

}

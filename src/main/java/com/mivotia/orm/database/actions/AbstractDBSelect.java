/*
 * Builds and runs SELECT queries for a mapped entity, optionally joined through its join fields,
 * and maps result rows back into entities. The fluent setters only store state on this action
 * (join type, aggregates, limit, order and grouping), which the query builders read when getCount,
 * execute or getOne runs; each setter returns getInstance() for chaining. Tables are aliased
 * "<identification>_<table>" and columns "<identification>_<column>", and initializeEntity reads
 * columns by that same alias. With joins, each row becomes a tree of entities, and rows that share
 * a root primary key are merged into the root's array join fields.
 */
package com.mivotia.orm.database.actions;

import com.mivotia.orm.database.AbstractConnection;
import com.mivotia.orm.database.DBConnectionPool;
import com.mivotia.orm.database.DBJoinField;
import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.DBSupportedTypes;
import com.mivotia.orm.database.actions.common.AbstractAction;
import com.mivotia.orm.database.actions.common.AbstractWhereAction;
import com.mivotia.orm.database.data.AggregateField;
import com.mivotia.orm.database.data.DBOrderType;
import com.mivotia.orm.database.data.JoinTypes;
import com.mivotia.orm.database.data.fieldfinder.FieldFinder;
import com.mivotia.orm.database.data.fieldfinder.FieldFinderResult;
import com.mivotia.orm.database.data.fieldfinder.FieldFinderResultList;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.handlers.ReadableHandler;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDBSelect<T extends AbstractAction> extends AbstractWhereAction<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractDBSelect.class);
    /**
     * Resolves Java field names to the parsed field and the field list it belongs to, for
     * ordering, grouping and name lookups.
     */
    private final FieldFinder fieldFinder;
    private JoinTypes joinType = JoinTypes.NONE;
    /**
     * Limit text from the subclass's buildLimitQuery; it stays null until a setLimit call, and
     * while null no limit clause is added.
     */
    private String limitQuery;
    private long limit;
    private long offset;
    private String orderQuery;
    private String groupQuery;
    /**
     * Keyed by column name only, so a second aggregate for the same column name replaces the
     * first; buildSelectValue also checks the table name.
     */
    private HashMap<String, AggregateField> aggregates = new HashMap<>();

    public AbstractDBSelect(DBParsedFieldsList fieldsMap, DBConnectionPool connectionPool) {
        super(connectionPool, fieldsMap);
        fieldFinder = new FieldFinder(fieldsMap);
    }

    /**
     * Select must joined another table
     */
    public T joinTables(JoinTypes joinType) {
        // Any value other than NONE makes execute and getOne join every join field recursively,
        // and makes getCount add the same joins.
        this.joinType = joinType;
        return getInstance();
    }

    /**
     * For COUNT/AVG/SUM and etc
     */
    public T addAggregate(AggregateField aggregate) {
        aggregates.put(aggregate.getDbFieldName(), aggregate);
        return getInstance();
    }

    /**
     * Add limit to result
     */
    public T setLimit(int limit, int offset) {
        // The int values widen to long, and each setLimit call rebuilds limitQuery at once from
        // the stored values.
        this.limit = limit;
        this.offset = offset;
        this.limitQuery = buildLimitQuery(this.limit, this.offset);
        return getInstance();
    }

    /**
     * Add limit to result
     */
    public T setLimit(long limit, long offset) {
        this.limit = limit;
        this.offset = offset;
        this.limitQuery = buildLimitQuery(this.limit, this.offset);
        return getInstance();
    }
    /**
     * Add limit to result
     */
    public T setLimit(long limit) {
        // Resets any earlier offset to 0.
        this.offset = 0;
        this.limit = limit;
        this.limitQuery = buildLimitQuery(this.limit, this.offset);
        return getInstance();
    }

    /**
     * Add limit to result
     */
    public T setLimit(int limit) {
        this.offset = 0;
        this.limit = limit;
        this.limitQuery = buildLimitQuery(this.limit, this.offset);
        return getInstance();
    }

    /**
     * OrderBy for sql
     */
    public T orderBy(String field, DBOrderType type) throws DBException {
        // Replaces any earlier ordering, so only one ORDER BY column is kept.
        orderQuery = buildOrderQuery(fieldFinder.findDBField(field), type);
        return getInstance();
    }

    /**
     * OrderBy for sql
     */
    public T orderBy(String field, DBOrderType type, Class<? extends DBEntity> clazz) throws DBException {
        orderQuery = buildOrderQuery(fieldFinder.findDBField(field, clazz), type);
        return getInstance();
    }

    /**
     * GroupBy for sql
     */
    public T groupBy(String... fields) throws DBException {
        // Replaces any earlier grouping.
        groupQuery = buildGroupByQuery(fields);
        return getInstance();
    }

    protected abstract String buildLimitQuery(long limit, long offset);

    public String buildOrderQuery(FieldFinderResult field, DBOrderType type) {
        // Orders by the select alias, not the table column: field name in a list with
        // identification a gives "ORDER BY a_name " followed by the order type's text.
        return "ORDER BY " + field.getList().getUniqueIdentification() + "_" + field.getFindField().getDbFieldName() + " " + type.toString();
    }

    public String buildGroupByQuery(String... fields) throws DBException {
        StringBuilder sb = new StringBuilder();
        sb.append("GROUP BY ");
        // Each name is resolved and written as its select alias, e.g. "GROUP BY a_name,a_age" once
        // the last comma is cut.
        for (String field : fields) {
            FieldFinderResult dbFindField = fieldFinder.findDBField(field);
            sb.append(dbFindField.getList().getUniqueIdentification()).append("_").append(dbFindField.getFindField().getDbFieldName()).append(",");
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Get full DB name by Java field name
     */
    public String getFieldName(String key) throws DBException {
        // A null class makes getFieldName search without restricting to a class.
        return getFieldName(key, null);
    }

    /**
     * Get full DB name by Java field name.
     * if there are several recursive sources
     */
    public String[] getFieldNames(String key) throws DBException {
        // One table-qualified name per matching field, in the finder's order.
        FieldFinderResultList allFields = fieldFinder.findAllFields(key);
        String[] fields = new String[allFields.size()];
        int i = 0;
        for (FieldFinderResult field : allFields) {
            fields[i++] = getFullSelectName(field);
        }
        return fields;
    }

    /**
     * Get full DB name by Java field name
     * with join table
     */
    public String[] getFieldNames(String key, Class<? extends DBEntity> clazz) throws DBException {
        FieldFinderResultList allFields = fieldFinder.findAllFields(key, clazz);
        String[] fields = new String[allFields.size()];
        int i = 0;
        for (FieldFinderResult field : allFields) {
            fields[i++] =getFullSelectName(field);
        }
        return fields;
    }

    /**
     * Get full DB name by Java field name
     * with join table
     */
    public String getFieldName(String key, Class<? extends DBEntity> clazz) throws DBException {
        FieldFinderResult dbField;
        if (clazz == null) {
            dbField = fieldFinder.findDBField(key);
        } else {
            dbField = fieldFinder.findDBField(key, clazz);
        }
        // Gives the table-qualified form, e.g. "a_users.name", which matches the FROM and JOIN
        // aliases, unlike the select alias used by ordering.
        return getFullSelectName(dbField);
    }

    /**
     * Get count for query
     */
    public long getCount() throws DBException {
        String query = null;
        try (AbstractConnection connection = pool.getConnection()) {
            // Joins as in execute, so where conditions on joined tables apply. Order and limit are
            // left out: the order names select aliases, and an offset would skip the one row.
            StringBuilder joins = new StringBuilder();
            if (joinType != JoinTypes.NONE) {
                buildJoin(joins, fieldsMap);
            }
            query = "SELECT COUNT(1) as count " +
                    "FROM " + fieldsMap.getTableName() + " as " + fieldsMap.getUniqueIdentification() + "_" + fieldsMap.getTableName() + " " +
                    joins + wherePrepareStatementQueryBuilder.buildWhereClause() + "\n" + (groupQuery == null ? "" : groupQuery);
            PreparedStatement prepareStatement = connection.createPrepareStatement(query);
            // The where values are bound by the builder's own overload, without an explicit start
            // index.
            wherePrepareStatementQueryBuilder.setupWhereValues(prepareStatement);
            ResultSet rs = prepareStatement.executeQuery();
            // With a GROUP BY there is one row per group, and only the first group's count is
            // returned; no row at all gives 0.
            if (rs.next()) {
                return rs.getLong("count");
            }
            return 0;
        } catch (SQLException e) {
            throw new DBException("Unable to execute SQL: " + query + " " + e.getMessage(), e);
        }
    }

    /**
     * Execute query
     */
    public List<DBEntity> execute() throws DBException {
        List<DBEntity> list = new ArrayList<>();
        // Root entities already seen, keyed by primary key value, so that later joined rows can
        // merge into them.
        HashMap<Object, DBEntity> roots = new HashMap<>();
        String query = null;
        try (AbstractConnection session = pool.getConnection()) {
            if (joinType != JoinTypes.NONE) {
                query = toJoinSQLQuery();
            } else {
                query = toSQLQuery();
            }
            PreparedStatement prepareStatement = session.createPrepareStatement(query);
            wherePrepareStatementQueryBuilder.setupWhereValues(prepareStatement);
            ResultSet rs = prepareStatement.executeQuery();
            while (rs.next()) {
                DBEntity instance;
                if (joinType != JoinTypes.NONE) {
                    instance = loadJoinValueFromResultSet(rs, fieldsMap);
                    // A row merged into an earlier root is not added again; a row that could not
                    // merge is added as its own entity.
                    if (mergeIntoRoot(roots, instance)) {
                        continue;
                    }
                } else {
                    instance = initializeEntity(rs, fieldsMap);
                }
                list.add(instance);
            }
        } catch (Exception e) {
            throw new DBException("Unable to execute SQL: " + query + " " , e);
        }
        return list;
    }

    /**
     * Execute query
     */
    public DBEntity getOne() throws DBException {
        // Overwrites any limit and offset set before, and this limit stays set on the action after
        // the call.
        setLimit(1);
        String query = null;
        try (AbstractConnection session = pool.getConnection()) {
            if (joinType != JoinTypes.NONE) {
                query = toJoinSQLQuery();
            } else {
                query = toSQLQuery();
            }
            PreparedStatement prepareStatement = session.createPrepareStatement(query);
            wherePrepareStatementQueryBuilder.setupWhereValues(prepareStatement);
            ResultSet rs = prepareStatement.executeQuery();
            DBEntity instance = null;
            // Keeps the last row read: with limit 1 that is the only one, and no row leaves null.
            // No merging is done here, so array join fields hold one element.
            while (rs.next()) {
                if (joinType != JoinTypes.NONE) {
                    instance = loadJoinValueFromResultSet(rs, fieldsMap);
                } else {
                    instance = initializeEntity(rs, fieldsMap);
                }
            }
            return instance;
        } catch (Exception e) {
            throw new DBException("Unable to execute SQL: " + query + " " , e);
        }
    }

    private String toSQLQuery() {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append(buildSelectValue(fieldsMap));
        // Cuts the comma, space and newline left after the last select column.
        builder.setLength(builder.length() - 3);
        builder.append("\nFROM ")
                .append(fieldsMap.getTableName())
                .append(" as ").append(fieldsMap.getUniqueIdentification()).append("_").append(fieldsMap.getTableName()).append("\n");
        builder.append(buildQueryClauses());
        return builder.toString();
    }

    private String toJoinSQLQuery() {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        buildEnumeration(builder, fieldsMap);
        builder.setLength(builder.length() - 3);
        builder.append("\nFROM ")
                .append(fieldsMap.getTableName())
                .append(" as ").append(fieldsMap.getUniqueIdentification()).append("_").append(fieldsMap.getTableName()).append("\n");
        // Joins go between FROM and the where clause, as SQL requires.
        buildJoin(builder, fieldsMap);
        builder.append(buildQueryClauses());
        return builder.toString();
    }

    /**
     * Root columns first, then each join field's columns, depth first; loadJoinValueFromResultSet
     * walks the same tree and reads by alias.
     */
    private void buildEnumeration(StringBuilder sb, DBParsedFieldsList parsedFields) {
        sb.append(buildSelectValue(parsedFields));
        for (DBParsedField parsedField : parsedFields) {
            if (parsedField.isJoinField()) {
                buildEnumeration(sb, parsedField.getJoinField().getJoinFields());
            }
        }
    }

    private void buildJoin(StringBuilder sb, DBParsedFieldsList parsedFields) {
        for (DBParsedField parsedField : parsedFields) {
            if (parsedField.isJoinField()) {
                DBJoinField field = parsedField.getJoinField();
                // Example: a root list with identification a and a join field to users whose list
                // identification is b gives "<join type> JOIN users as b_users on b_users.<inside
                // column> = a_<field's table>.<current column>"; the root side takes its table
                // name from the join field itself.
                String joinTableName = field.getJoinFields().getUniqueIdentification() + "_" + field.getJoinFields().getTableName();
                String rootTableName = parsedFields.getUniqueIdentification() + "_" + parsedField.getTableName();
                sb.append(joinType.toString()).append(" JOIN ").append(field.getJoinFields().getTableName()).append(" as ").append(joinTableName).append(" on ")
                        .append(joinTableName).append(".").append(field.getInsideClassDBField()).append(" = ")
                        .append(rootTableName).append(".").append(field.getCurrentClassDBField())
                        .append("\n");
                // Recurses so that the joins of the joined table follow, each on its own line.
                buildJoin(sb, field.getJoinFields());
            }
        }
    }

    private String buildQueryClauses() {
        StringBuilder builder = new StringBuilder();
        // Clauses go in the order SQL requires: where, GROUP BY, ORDER BY, then the limit; any
        // that are absent are left out.
        builder.append(wherePrepareStatementQueryBuilder.buildWhereClause()).append("\n");
        if (groupQuery != null) {
            builder.append(groupQuery).append("\n");
        }
        if (orderQuery != null) {
            builder.append(orderQuery).append("\n");
        }
        if (limitQuery != null) {
            builder.append(limitQuery).append("\n");
        }
        return builder.toString();
    }

    private String buildSelectValue(DBParsedFieldsList parsedFields) {
        StringBuilder sb = new StringBuilder();
        for (DBParsedField parsedField : parsedFields) {
            if (parsedField.isJoinField()) {
                continue;
            }
            AggregateField aggregateField = aggregates.get(parsedField.getDbFieldName());
            // An aggregate only applies to a column of the table it names, so a column with the
            // same name in a joined table stays plain.
            if (aggregateField != null && !aggregateField.getTableName().equals(parsedFields.getTableName())) {
                aggregateField = null;
            }

            if (aggregateField == null) {
                // Plain column, e.g. a_users.name as a_name, followed by a comma, space and
                // newline.
                sb.append(parsedFields.getUniqueIdentification()).append("_").append(parsedFields.getTableName()).append(".")
                        .append(parsedField.getDbFieldName())
                        .append(" as ")
                        .append(parsedFields.getUniqueIdentification()).append("_").append(parsedField.getDbFieldName())
                        .append(", \n");
            } else {
                // Wrapped in the aggregate type's text, e.g. a type whose text is COUNT gives
                // COUNT(a_users.name) as a_name, keeping the same alias so initializeEntity reads
                // it unchanged.
                sb.append(aggregateField.getType().toString()).append("(")
                        .append(parsedFields.getUniqueIdentification()).append("_").append(parsedFields.getTableName()).append(".")
                        .append(parsedField.getDbFieldName())
                        .append(")")
                        .append(" as ")
                        .append(parsedFields.getUniqueIdentification()).append("_").append(parsedField.getDbFieldName())
                        .append(", \n");
            }
        }
        return sb.toString();
    }

    /**
     * A row of a root entity already read (same primary key) adds its joined entities to the
     * array join fields of that entity; returns true when the row was merged so.
     */
    private boolean mergeIntoRoot(HashMap<Object, DBEntity> roots, DBEntity instance) throws Exception {
        DBParsedField primaryKey = fieldsMap.getPrimaryKey();
        // putIfAbsent stores the first row's entity and returns null, so the first sighting of a
        // key is never merged; without a primary key nothing merges.
        DBEntity root = primaryKey == null ? null : roots.putIfAbsent(primaryKey.getField().get(instance), instance);
        if (root == null) {
            return false;
        }
        boolean merged = false;
        // Only array join fields are extended; non-array join fields of the root keep the values
        // from its first row.
        for (DBParsedField parsedField : fieldsMap) {
            if (parsedField.isJoinField() && parsedField.getJoinField().isArray()) {
                Field field = parsedField.getField();
                // Grows the root's array by one, copying the old elements and appending element 0
                // of this row's one-element array, e.g. length 2 becomes 3.
                Object joined = field.get(root);
                int length = Array.getLength(joined);
                Object result = Array.newInstance(field.getType().getComponentType(), length + 1);
                System.arraycopy(joined, 0, result, 0, length);
                Array.set(result, length, Array.get(field.get(instance), 0));
                field.set(root, result);
                merged = true;
            }
        }
        // False when the entity has no array join field, so execute adds the repeated row as a
        // separate entity.
        return merged;
    }

    /**
     * Fills the root entity, then recurses into each join field using the same row, mirroring
     * buildEnumeration. An array join field gets the joined entity of this row as its only element.
     */
    private DBEntity loadJoinValueFromResultSet(ResultSet rs, DBParsedFieldsList parsedFields) throws Exception {
        DBEntity instance = initializeEntity(rs, parsedFields);
        for (DBParsedField parsedField : parsedFields) {
            if (parsedField.isJoinField()) {
                parsedField.getField().setAccessible(true);
                // Reads the joined entity from the same row, using the joined list's aliases.
                Object joined = loadJoinValueFromResultSet(rs, parsedField.getJoinField().getJoinFields());
                if (parsedField.getJoinField().isArray()) {
                    // An array join field gets a new one-element array of its component type, and
                    // mergeIntoRoot adds later elements.
                    Object array = Array.newInstance(parsedField.getField().getType().getComponentType(), 1);
                    Array.set(array, 0, joined);
                    joined = array;
                }
                parsedField.getField().set(instance, joined);
            }
        }
        return instance;
    }

    private DBEntity initializeEntity(ResultSet rs, DBParsedFieldsList parsedFields) throws Exception {
        // Needs an accessible no-argument constructor; Class.newInstance also passes on any
        // exception that constructor throws.
        DBEntity instance = parsedFields.getClazz().newInstance();
        for (DBParsedField entry : parsedFields) {
            if (entry.isJoinField()) {
                continue;
            }
            DBSupportedTypes fieldType = entry.getFieldType();
            // The same alias that buildSelectValue writes, e.g. a_name.
            String dbFieldName = parsedFields.getUniqueIdentification() + "_" + entry.getDbFieldName();
            Field field = entry.getField();
            field.setAccessible(true);
            // The readable handler for the field's type reads the column and sets the field; a
            // type without a handler throws DBException.
            ReadableHandler handler = readableHandlers.get(fieldType);
            if (handler == null) {
                throw new DBException("Handler for type " + fieldType + " not found " + entry.toString());
            }
            handler.set(field, instance, rs, dbFieldName, entry);
        }
        return instance;
    }
    /**
     * Builds the table-qualified name used by getFieldName and getFieldNames.
     */
    private String getFullSelectName(FieldFinderResult result) {
        return result.getList().getUniqueIdentification() + "_"
                + result.getList().getTableName() + "."
                + result.getFindField().getDbFieldName();
    }
}

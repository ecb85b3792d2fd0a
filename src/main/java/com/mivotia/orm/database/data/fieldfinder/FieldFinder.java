package com.mivotia.orm.database.data.fieldfinder;

import com.mivotia.orm.database.DBParsedField;
import com.mivotia.orm.database.DBParsedFieldsList;
import com.mivotia.orm.database.exceptions.DBException;
import com.mivotia.orm.database.interfaces.DBEntity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Finds fields by Java field name in a parsed field list and, depth-first, in its joined lists.
 */
public class FieldFinder {
    private final DBParsedFieldsList fieldsList;

    public FieldFinder(DBParsedFieldsList fieldsList) {
        this.fieldsList = fieldsList;
    }

    public FieldFinderResult findDBField(String key) throws DBException {
        return findDBField(key, null);
    }

    /**
     * With a class, only the lists of that entity class are searched. The first match wins.
     */
    public FieldFinderResult findDBField(String key, Class<? extends DBEntity> clazz) throws DBException {
        FieldFinderResultList results = findAllFields(key, clazz);
        // Reached when nothing matches, or nothing matches within the given class.
        if (results.isEmpty()) {
            throw new DBException("Field " + key + " not found in " + fieldsList.getClazz());
        }
        // First in depth-first order: a list's own field comes before its joins, and joins follow
        // field order.
        return results.get(0);
    }

    public FieldFinderResultList findAllFields(String key) {
        return findAllFields(key, null);
    }

    public FieldFinderResultList findAllFields(String key, Class<? extends DBEntity> clazz) {
        FieldFinderResultList results = new FieldFinderResultList();
        // An identity set tells lists apart by instance, not equals, so a join that loops back to
        // a list already seen stops there.
        findAllFields(fieldsList, key, clazz, results, Collections.newSetFromMap(new IdentityHashMap<>()));
        return results;
    }

    /**
     * Each list is searched once, so a join back to a list already seen ends the walk.
     */
    private void findAllFields(DBParsedFieldsList list, String key, Class<? extends DBEntity> clazz, FieldFinderResultList results,
                               Set<DBParsedFieldsList> seen) {
        if (!seen.add(list)) {
            return;
        }
        DBParsedField field = list.getFieldByFieldName(key);
        // Classes are compared by identity, so a subclass does not match the given class.
        if (field != null && (clazz == null || clazz == list.getClazz())) {
            results.add(new FieldFinderResult(list, field));
        }
        for (DBParsedField parsedField : list) {
            if (parsedField.isJoinField()) {
                // Recurses into the joined entity's list, which may itself hold further joins.
                findAllFields(parsedField.getJoinField().getJoinFields(), key, clazz, results, seen);
            }
        }
    }
}

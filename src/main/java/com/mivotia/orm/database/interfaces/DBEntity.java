/*
 * Empty marker type that entity classes implement to be accepted as DBEntity.
 */
package com.mivotia.orm.database.interfaces;

public interface DBEntity {

}

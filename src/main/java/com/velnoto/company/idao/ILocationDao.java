/*
 * Contract for a location store: read one LocationInfoModel, add from a parameter array, and clear
 * everything.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.LocationInfoModel;

public interface ILocationDao {
    LocationInfoModel getModel();
    boolean add(Object[] parms);
    boolean deleteAll();
}

/*
 * Contract for commonweal job records: bulk insert from models, single insert from a parameter
 * array, full delete, and fetch by ID.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.CommonwealJobModel;

import java.util.List;

public interface ICommonwealJobDao {
    void addList(List<CommonwealJobModel> models);
    boolean addOne(Object[] parms);
    boolean deleteAll();

    CommonwealJobModel getModel(String ID);
}

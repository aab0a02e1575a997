/*
 * Contract for RegionCountry records: bulk or single insert, full delete, row count, entries under
 * a parent ID as string-keyed maps, and lookup by ID.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.RegionCountryModel;

import java.util.List;
import java.util.Map;

public interface IRegionCountryDao {
    void addList(List<RegionCountryModel> models);
    boolean addOne(Object[] parms);
    boolean deleteAll();
    int getAllCount();

    List<Map<String, Object>> getMapListByParentID(Integer parentID);
    RegionCountryModel getModelByID(Integer id);
}

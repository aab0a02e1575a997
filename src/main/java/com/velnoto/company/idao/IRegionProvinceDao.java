/*
 * Contract for RegionProvince records: bulk or single insert, full delete, row count, entries
 * under a parent ID as string-keyed maps, and lookup of one model by ID.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.RegionProvinceModel;

import java.util.List;
import java.util.Map;

public interface IRegionProvinceDao {
    void addList(List<RegionProvinceModel> models);
    boolean addOne(Object[] parms);
    boolean deleteAll();
    int getAllCount();

    List<Map<String, Object>> getMapListByParentID(Integer parentID);
    RegionProvinceModel getModelByID(Integer id);
}

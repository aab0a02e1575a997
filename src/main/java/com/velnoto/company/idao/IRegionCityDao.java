/*
 * Contract for RegionCity records: bulk or single insert, full delete and row count, plus reads.
 * The reads return entries under a parent ID as maps, one city by ID or by name, the
 * getModelListCapital list, all cities, or those matching a keyword.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.RegionCityModel;

import java.util.List;
import java.util.Map;

public interface IRegionCityDao {
    void addList(List<RegionCityModel> models);
    boolean addOne(Object[] parms);
    boolean deleteAll();
    int getAllCount();

    List<Map<String, Object>> getMapListByParentID(Integer parentID);
    RegionCityModel getModelByID(Integer id);
    RegionCityModel getModelByName(String cityName);
    List<RegionCityModel> getModelListCapital();
    List<RegionCityModel> getAllModelList();

    List<RegionCityModel> getModelListByKeyword(String keyword);
}

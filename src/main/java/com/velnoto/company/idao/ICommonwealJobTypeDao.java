/*
 * Contract for job-type records: bulk insert, full delete, and listing the entries under a parent
 * ID as string-keyed maps.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.CommonwealJobTypeModel;

import java.util.List;
import java.util.Map;

public interface ICommonwealJobTypeDao {
    void addList(List<CommonwealJobTypeModel> models);
    boolean deleteAll();

    List<Map<String, Object>> getModelListByParent(int parentID);
}

/*
 * Contract for activity records: bulk or single insert, clearing all rows, and lookup of one
 * ActivityModel by activity ID.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.ActivityModel;

import java.util.List;

public interface IActivityDao {
    void addList(List<ActivityModel> models);
    boolean addOne(Object[] parms);
    boolean deleteAll();
    ActivityModel getModel(String activityID);
}

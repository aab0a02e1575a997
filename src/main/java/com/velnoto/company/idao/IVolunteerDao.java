/*
 * Contract implemented by VolunteerDao: bulk or single volunteer insert, clearing all rows, and
 * lookup of one VolunteerModel by user ID.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.VolunteerModel;

import java.util.List;

public interface IVolunteerDao {
    void addList(List<VolunteerModel> models);
    boolean addOne(Object[] parms);
    boolean deleteAll();
    VolunteerModel getModel(String userID);
}

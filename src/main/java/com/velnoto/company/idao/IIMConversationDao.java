/*
 * Contract for stored conversations: insert and update from positional parameter arrays, delete by
 * integer id, list all as models or as string-keyed maps, and fetch one by IM user name or user
 * ID.
 */
package com.velnoto.company.idao;

import com.velnoto.company.model.IMConversationModel;

import java.util.List;
import java.util.Map;

public interface IIMConversationDao {
    boolean updateConversation(Object[] parms);
    boolean addConversation(Object[] parms);
    boolean deleteConversation(Integer id);
    List<IMConversationModel> getAllConversationModelList();
    List<Map<String, Object>> getAllConversationMapList();
    IMConversationModel getModelByIMUserName(String iMUserName);
    IMConversationModel getModelByUserID(String userID);
}

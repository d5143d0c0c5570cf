/*
 * Declares group-member persistence: single and batch insert, delete, batch update, and a LiveData
 * view of one contact's members.
 */
package com.norvador.whatsmock.room.dao;

import android.arch.lifecycle.LiveData;

import com.norvador.whatsmock.room.model.GroupMember;

import java.util.List;

public interface GroupMemberDao {
    void insert(GroupMember member);

    void insertAll(List<GroupMember> members);

    void delete(GroupMember member);

    void updateAll(List<GroupMember> members);

    LiveData<List<GroupMember>> observeByRefContactId(long contactId);
}

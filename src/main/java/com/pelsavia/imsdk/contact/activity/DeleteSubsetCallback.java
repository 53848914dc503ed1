/*
 * Handles the server reply to deleting one subset for SubsetManagerActivity, keeping the deleted
 * entity so its ugUuid can be applied locally. Only data equal to Boolean true counts as success,
 * so null or false goes to onFail with the generic message. On success the subset row is deleted
 * locally and updateAfterDeleteSubset runs for the same id. The activity then refetches the list
 * and recolors its header.
 */
package com.pelsavia.imsdk.contact.activity;

import com.pelsavia.base.http.HttpData;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.SubsetEntity;

import unnamed.ApiCallback;
import unnamed.RequestHolder;

public class DeleteSubsetCallback extends ApiCallback<HttpData<Boolean>> {
    private final SubsetEntity entity;
    private final SubsetManagerActivity activity;
    
    public DeleteSubsetCallback(SubsetManagerActivity activity, RequestHolder requestHolder, SubsetEntity entity) {
        super(requestHolder);
        this.activity = activity;
        this.entity = entity;
    }
    
    @Override
    public void onSucceed(HttpData<Boolean> result) {
        if (result.getData() != null && result.getData()) {
            ContactDaoManager.getInstance().deleteSubset(activity.userUid, entity.getUgUuid());
            ContactDaoManager.getInstance().updateAfterDeleteSubset(activity.userUid, entity.getUgUuid());
            activity.fetchSubsetList();
            activity.updateHeaderRightColor();
        } else {
            onFail(new IllegalStateException(activity.getString(R.string.common_operate_fail)));
        }
    }
}

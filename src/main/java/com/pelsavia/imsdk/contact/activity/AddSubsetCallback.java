/*
 * Handles the server reply to creating a subset for SubsetManagerActivity. A non-null returned
 * entity is written to the local contact database under the activity's user id. The activity then
 * refetches the list and recolors its header button. A null entity goes to onFail with the generic
 * failure message.
 */
package com.pelsavia.imsdk.contact.activity;

import com.pelsavia.base.http.HttpData;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.SubsetEntity;

import unnamed.ApiCallback;
import unnamed.RequestHolder;

public class AddSubsetCallback extends ApiCallback<HttpData<SubsetEntity>> {
    private final SubsetManagerActivity activity;
    
    public AddSubsetCallback(SubsetManagerActivity activity, RequestHolder requestHolder) {
        super(requestHolder);
        this.activity = activity;
    }
    
    @Override
    public void onSucceed(HttpData<SubsetEntity> result) {
        if (result.getData() != null) {
            ContactDaoManager.getInstance().insertOrReplace(activity.userUid, result.getData());
            activity.fetchSubsetList();
            activity.updateHeaderRightColor();
        } else {
            onFail(new IllegalStateException(activity.getString(R.string.common_operate_fail)));
        }
    }
}

/*
 * Shows the logged-in user's contact subsets in a list, in one of two modes chosen by an intent
 * extra. In modify mode rows are renamed inline, reordered by drag or deleted, and new subsets are
 * added through a popup. In move mode, tapping a row moves one contact into that subset and closes
 * the screen. Every change goes to the server first; only on success is the local database updated
 * and the list redrawn, mostly by reloading it from the database after a full server fetch. The
 * reloading flag makes rename and move callbacks that fire while the list is being replaced do
 * nothing.
 */
package com.pelsavia.imsdk.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.view.custom.xdivider.builder.XLinearBuilder;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.adapter.SubsetManagerAdapter;
import com.pelsavia.imsdk.contact.api.SubsetAddApi;
import com.pelsavia.imsdk.contact.api.SubsetDeleteApi;
import com.pelsavia.imsdk.contact.api.SubsetListApi;
import com.pelsavia.imsdk.contact.api.SubsetModifyApi;
import com.pelsavia.imsdk.contact.api.SubsetUpdateContactApi;
import com.pelsavia.imsdk.contact.databinding.ActivitySubsetManageBinding;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.SubsetEntity;
import com.pelsavia.imsdk.contact.pop.SubsetAddPopup;
import com.pelsavia.imsdk.contact.pop.SubsetDeleteTipsPopup;

import java.util.List;

import unnamed.ApiCallback;
import unnamed.DialogBuilder;
import unnamed.HttpManager;
import unnamed.EventBus;
import unnamed.RequestHolder;
import unnamed.ToastHelper;
import unnamed.UserManager;

public class SubsetManagerActivity extends BaseActivity<ActivitySubsetManageBinding> {
    
    /**
     * Package-visible so AddSubsetCallback and DeleteSubsetCallback key their database writes by
     * the same user id; set in initView before any request or database read.
     */
    String userUid;
    private String contactId;
    /**
     * Subset the contact is in now, handed to the adapter; null in modify mode, where the intent
     * carries no such extra.
     */
    private String selectedSubsetId;
    private boolean isModify;
    private SubsetManagerAdapter adapter;
    /**
     * Last name field that reported focus; once it is set, dispatchTouchEvent starts checking taps
     * against the currently focused view.
     */
    private EditText focusedEditText;
    /**
     * True only while loadSubsetsFromDb runs, so adapter callbacks fired synchronously as the list
     * is replaced are ignored by renameSubset and moveSubset.
     */
    private boolean reloading;
    
    @Override
    public boolean isShowActionBar() {
        return false;
    }
    
    /**
     * Opens the screen in modify mode; no contact or subset extras are sent, so contactId and
     * selectedSubsetId stay null.
     */
    public static void startForModify(Context context) {
        Intent intent = new Intent(context, SubsetManagerActivity.class);
        intent.putExtra("isModify", true);
        context.startActivity(intent);
    }
    
    /**
     * Opens the screen in move mode for one contact, passing the subset it currently belongs to.
     */
    public static void startForMove(Context context, String contactId, String currentSubsetId) {
        Intent intent = new Intent(context, SubsetManagerActivity.class);
        intent.putExtra("isModify", false);
        intent.putExtra("contactId", contactId);
        intent.putExtra("selectedSubsetId", currentSubsetId);
        context.startActivity(intent);
    }
    
    @Override
    public void initView() {
        setViewHeight(mBinding.areaActionBar.area);
        
        // Extras and the user id must be read before initAdapter, because the adapter is built
        // from isModify and selectedSubsetId and loadSubsetsFromDb queries by userUid.
        isModify = getIntent().getBooleanExtra("isModify", false);
        contactId = getIntent().getStringExtra("contactId");
        selectedSubsetId = getIntent().getStringExtra("selectedSubsetId");
        
        userUid = UserManager.getInstance().getLoginModel().getUserUID();
        
        mBinding.areaActionBar.headerTitleTv.setText(isModify ? R.string.contact_subset_manager : R.string.contact_subset_move);
        // Modify mode shows only the right header text, which finishes the screen; move mode shows
        // only the back arrow.
        mBinding.areaActionBar.headerLeftBackIv.setVisibility(isModify ? View.GONE : View.VISIBLE);
        mBinding.areaActionBar.headerRightTv.setVisibility(isModify ? View.VISIBLE : View.GONE);
        
        initAdapter();
        loadSubsetsFromDb();
    }
    
    
    @Override
    public void onEvent() {
        click(mBinding.areaActionBar.headerLeftBackIv, this::onBackClick);
        click(mBinding.areaActionBar.headerRightTv, this::onHeaderRightClick);
        click(mBinding.btAdd, this::onAddClick);
        
        // The payload is ignored: any post on this key reloads from the local database, and
        // observing with this activity ties the subscription to its lifecycle.
        EventBus.getInstance().with("updateSubsetList", String.class).observe(this, this::onRefreshSubsetList);
    }
    
    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }
    
    private void onHeaderRightClick(View view) {
        finish();
    }
    
    private void onAddClick(View view) {
        showAddSubsetPopup();
    }
    
    private void onRefreshSubsetList(String userUuid) {
        loadSubsetsFromDb();
    }
    
    private void showAddSubsetPopup() {
        new DialogBuilder.Builder(this)
                .setCancelable(false)
                .setCustomPopup(new SubsetAddPopup(this)
                        .setOnConfirmListener(SubsetManagerActivity.this::addSubset))
                .show();
    }
    
    private void initAdapter() {
        // Focus records the field for dispatchTouchEvent, name edits go to renameSubset, a
        // finished drag turns dragging off until the server answers and then calls moveSubset, and
        // delete asks for confirmation first.
        adapter = new SubsetManagerAdapter(isModify, selectedSubsetId, new SubsetManagerAdapter.OnSubsetActionListener() {
            @Override
            public void onEditFocused(int position, SubsetEntity subset, EditText editText) {
                focusedEditText = editText;
            }
            
            @Override
            public void onNameChanged(int position, SubsetEntity subset, EditText editText, String name) {
                renameSubset(position, subset, editText, name);
            }
            
            @Override
            public void onItemMoved(int fromPosition, SubsetEntity from, int toPosition, SubsetEntity to, boolean isTop, boolean isBottom) {
                setDragMode(false);
                moveSubset(fromPosition, from, toPosition, to, isTop, isBottom);
            }
            
            @Override
            public void onDeleteClick(int position, SubsetEntity subsetEntity) {
                confirmDeleteSubset(subsetEntity);
            }
        });
        // Row taps only matter in move mode, so the click listener is attached there alone.
        if (!isModify) {
            adapter.setOnItemClickListener((adapter, view, position) -> onSubsetItemClick(adapter, view, position));
        }
        
        mBinding.rv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.addItemDecoration(new XLinearBuilder(this)
                .setSpacing(1f)
                .setColor(ColorUtils.getColor(R.color.color_f6f6f6_333333))
                .setLeftPadding(16.f)
                .build());
    }
    
    private void onSubsetItemClick(BaseQuickAdapter clickedAdapter, View view, int position) {
        // Reads the row from the field adapter, not the listener's clickedAdapter parameter.
        SubsetEntity subset = adapter.getItem(position);
        if (subset != null) {
            moveContactToSubset(subset);
        }
    }
    
    private void moveContactToSubset(SubsetEntity subsetEntity) {
        SubsetUpdateContactApi api = new SubsetUpdateContactApi()
                .setUserUid(userUid)
                .setUguUgUuid(subsetEntity.getUgUuid())
                .setUguUserUid(contactId);
        
        // Any non-null data, true or false, counts as success here: the contact's subset id is
        // updated locally, a toast shows and the screen is left. Null data goes to onFail with the
        // generic message.
        HttpManager.postAsync(this, api, new ApiCallback<HttpData<Boolean>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                if (result.getData() != null) {
                    ContactDaoManager.getInstance().updateSubsetId(userUid, contactId, subsetEntity.getUgUuid());
                    ToastHelper.show(R.string.business_code_10000);
                    getOnBackPressedDispatcher().onBackPressed();
                } else {
                    onFail(new IllegalStateException(getString(R.string.common_operate_fail)));
                }
            }
        });
    }
    
    /**
     * Sends the new name to the server; AddSubsetCallback writes the returned subset locally and
     * refetches the list.
     */
    private void addSubset(String subsetName) {
        SubsetAddApi api = new SubsetAddApi()
                .setUserUid(userUid)
                .setUgName(subsetName);
        
        HttpManager.postAsync(api, new AddSubsetCallback(this, new RequestHolder<>()));
    }
    
    private void confirmDeleteSubset(SubsetEntity subsetEntity) {
        new DialogBuilder.Builder(this)
                .setCancelable(false)
                .setCustomPopup(new SubsetDeleteTipsPopup(this)
                        .setOnConfirmListener(() -> SubsetManagerActivity.this.deleteSubset(subsetEntity)))
                .show();
    }
    
    private void deleteSubset(SubsetEntity subsetEntity) {
        SubsetDeleteApi api = new SubsetDeleteApi()
                .setUserUid(userUid)
                .setUgUuid(subsetEntity.getUgUuid());
        
        HttpManager.postAsync(api, new DeleteSubsetCallback(this, new RequestHolder<>(), subsetEntity));
    }
    
    /**
     * Compares the touch point with the view's bounds in window coordinates, with edges counting
     * as outside; a null view or one that is not an EditText is never outside. Example: a field at
     * (10, 200) sized 300 by 50 spans x 10 to 310 and y 200 to 250, so a touch at (320, 220) is
     * outside and one at (100, 220) is not.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return (event.getX() <= left || event.getX() >= right || event.getY() <= top || event.getY() >= bottom);
        }
        return false;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A tap outside the focused name field ends editing and hides the keyboard
        if (focusedEditText != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View view = getCurrentFocus();
                if (isTouchOutsideEditText(view, event)) {
                    focusedEditText.clearFocus();
                    KeyboardUtils.hideSoftInputByToggle(this);
                    // Consuming the down event keeps the tap that ended editing from also reaching
                    // the view beneath it.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
    
    /**
     * Replaces the adapter contents with the cached subsets and, in modify mode, unlocks and
     * re-enables dragging, undoing the drag-off set when a move started.
     */
    private void loadSubsetsFromDb() {
        reloading = true;
        List<SubsetEntity> list = ContactDaoManager.getInstance().getSubsets(userUid);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        if (isModify) {
            setDragMode(true);
        }
        reloading = false;
    }
    
    /**
     * Package-visible for the add and delete callbacks. Refetches all subsets, rebuilds the cache,
     * then reloads the list from the database whether the request succeeds or fails.
     */
    void fetchSubsetList() {
        SubsetListApi api = new SubsetListApi()
                .setUserUid(userUid);
        
        HttpManager.postAsync(api, new ApiCallback<HttpData<List<SubsetEntity>>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<List<SubsetEntity>> result) {
                // A null or empty reply leaves the cache untouched rather than clearing it;
                // otherwise the cache is cleared first so subsets gone from the server do not
                // linger.
                if (result.getData() != null && !result.getData().isEmpty()) {
                    ContactDaoManager.getInstance().clearSubsets(userUid);
                    for (SubsetEntity item : result.getData()) {
                        ContactDaoManager.getInstance().insertOrReplace(userUid, item);
                    }
                }
                loadSubsetsFromDb();
            }
            
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                loadSubsetsFromDb();
            }
        });
    }
    
    /**
     * Runs for each reported name edit; a request is sent only for a non-empty name that differs
     * from the stored one.
     */
    private void renameSubset(int position, SubsetEntity subsetEntity, EditText editText, String subsetName) {
        if (reloading) {
            return;
        }
        
        if (TextUtils.isEmpty(subsetName)) {
            ToastHelper.show(R.string.contact_subset_name_empty);
            editText.setText(subsetEntity.getUgName());
            return;
        }
        // The unnamed default subset is displayed with the default label, so submitting that same
        // label is no change.
        if (subsetEntity.isDefaultSubset() && TextUtils.isEmpty(subsetEntity.getUgName()) && subsetName.equals(StringUtils.getString(R.string.contact_subset_default_name))) {
            return;
        }
        if (subsetName.equals(subsetEntity.getUgName())) {
            return;
        }
        
        // Order is left null so this request changes only the name.
        SubsetModifyApi api = new SubsetModifyApi()
                .setUserUid(userUid)
                .setUgUuid(subsetEntity.getUgUuid())
                .setUgOrder(null)
                .setUgName(subsetName);
        
        HttpManager.postAsync(api, new ApiCallback<HttpData<SubsetEntity>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<SubsetEntity> result) {
                if (result.getData() != null) {
                    ContactDaoManager.getInstance().updateSubsetName(userUid, subsetEntity.getUgUuid(), subsetName);
                    // The adapter's entity is updated in place so just this row is redrawn,
                    // without a full reload.
                    subsetEntity.ugName = subsetName;
                    adapter.notifyItemChanged(position);
                    updateHeaderRightColor();
                } else {
                    onFail(new IllegalStateException(getString(R.string.common_operate_fail)));
                }
            }
            
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // Restores the last stored name, or the default label for the unnamed default
                // subset, so the field does not keep text the server did not accept.
                editText.setText(subsetEntity.isDefaultSubset() && TextUtils.isEmpty(subsetEntity.getUgName()) ? StringUtils.getString(R.string.contact_subset_default_name) : subsetEntity.getUgName());
            }
        });
    }
    
    /**
     * Turning drag off leaves the adapter's lock as it is; only turning it on also unlocks.
     */
    private void setDragMode(boolean isDrag) {
        if (isDrag) {
            adapter.setLocked(false);
            adapter.getDraggableModule().setDragEnabled(true);
        } else {
            adapter.getDraggableModule().setDragEnabled(false);
        }
    }

    private void moveSubset(int fromPosition, SubsetEntity from, int toPosition, SubsetEntity to, boolean isTop, boolean isBottom) {
        if (reloading) {
            return;
        }
        
        // Dropped at the top takes order 0, at the bottom one past the target's order
        long order = to.getUgOrder();
        // With the target at order 3, a plain drop sends 3, a top drop 0 and a bottom drop 4; if
        // both flags were set the bottom rule wins because it is checked last.
        if (isTop) {
            order = 0;
        }
        if (isBottom) {
            order = to.getUgOrder() + 1;
        }
        
        // Name is left null so this request changes only the order.
        SubsetModifyApi api = new SubsetModifyApi()
                .setUserUid(userUid)
                .setUgUuid(from.getUgUuid())
                .setUgOrder(order)
                .setUgName(null);
        
        HttpManager.postAsync(api, new ApiCallback<HttpData<SubsetEntity>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<SubsetEntity> result) {
                if (result.getData() != null) {
                    // Stores the order the server returned, not the one sent, before the full
                    // refetch.
                    ContactDaoManager.getInstance().updateSubsetIndex(userUid, from.getUgUuid(), result.getData().getUgOrder());
                    fetchSubsetList();
                    updateHeaderRightColor();
                } else {
                    onFail(new IllegalStateException(getString(R.string.common_operate_fail)));
                }
            }
            
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // Puts the dragged subset back at its original position and re-enables dragging,
                // since the drag-off from onItemMoved is otherwise undone only by a reload.
                adapter.getData().remove(from);
                adapter.getData().add(fromPosition, from);
                adapter.notifyDataSetChanged();
                setDragMode(true);
            }
        });
    }
    
    /**
     * Package-visible for the callbacks; in modify mode it gives the finishing header text a fixed
     * color after a successful change, and in move mode it does nothing.
     */
    void updateHeaderRightColor() {
        if (isModify) {
            mBinding.areaActionBar.headerRightTv.setTextColor(ColorUtils.getColor(R.color.color_4791FF));
        }
    }
}

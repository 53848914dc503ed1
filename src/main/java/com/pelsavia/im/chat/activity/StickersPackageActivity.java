/*
 * Shows one sticker package's cover, name, description and sticker grid, and lets the user add the
 * package. The package is looked up either by package id or by one sticker's id, chosen by the
 * launching helper. initView reads the intent extras and the user uid, builds the grid, then
 * starts the request. Success and failure both end in refreshViews, which treats a missing package
 * as a blank, disabled screen. After a successful add, finish hands the package id back to a
 * caller that launched the screen for a result.
 */
package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.view.custom.xdivider.builder.XGridBuilder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.FrgStickersMallFeaturedRvAdapter;
import com.pelsavia.im.chat.api.StickersPackageDetailApi;
import com.pelsavia.im.chat.api.StickersPackageDetailByStickersIdApi;
import com.pelsavia.im.chat.api.StickersPackageUsedAddApi;
import com.pelsavia.im.chat.bean.BigEmojiPackage;
import com.pelsavia.im.chat.bean.StickersPackageBean;
import com.pelsavia.im.chat.databinding.ActivityStickersPackageBinding;

import unnamed.EmojiManager;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImageLoader;
import unnamed.RequestHolder;
import unnamed.UserManager;

public class StickersPackageActivity extends BaseActivity<ActivityStickersPackageBinding> {

    /**
     * 0 looks up by package id and 1 by sticker id; any other value also takes the package-id
     * path.
     */
    public int packageType;
    public String chatId;
    public String stickersPackageId;
    /**
     * Read from the extra key "mStickersId"; it is set only by startByStickersId.
     */
    public String stickersId;
    /**
     * Empty string when no user info is cached, so the requests never get a null uid.
     */
    public String userUid;
    /**
     * Stays null until a detail request returns data; refreshViews and addPackage read null as
     * "nothing loaded".
     */
    public StickersPackageBean packageBean;
    public FrgStickersMallFeaturedRvAdapter adapter;
    /**
     * Set only when the add request succeeds; finish checks it to decide whether to return
     * RESULT_OK.
     */
    public boolean packageAdded = false;

    /**
     * Launches through the given launcher, so the caller can receive the "addedPackageId" result
     * set in finish.
     */
    public static void startForResult(Context ctx, String chatId, String packageId,
                                      ActivityResultLauncher launcher) {
        Intent intent = new Intent(ctx, StickersPackageActivity.class);
        intent.putExtra("type",0);
        intent.putExtra("chatId", chatId);
        intent.putExtra("stickersPackageId", packageId);
        launcher.launch(intent);
    }
    
    /**
     * Uses plain startActivity, so the result that finish sets after an add reaches no caller.
     */
    public static void startByStickersId(Context ctx, String chatId,String stickersId) {
        Intent intent = new Intent(ctx, StickersPackageActivity.class);
        intent.putExtra("type",1);
        intent.putExtra("chatId", chatId);
        intent.putExtra("mStickersId", stickersId);
        ctx.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_stickers_package_detail));
        // A missing extra defaults to 0, the package-id lookup.
        packageType=getIntent().getIntExtra("type",0);
        chatId = getIntent().getStringExtra("chatId");
        stickersPackageId = getIntent().getStringExtra("stickersPackageId");
        stickersId = getIntent().getStringExtra("mStickersId");
        
        final UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userUid = userInfo == null ? "" : userInfo.getUserUid();

        // The adapter must exist before loading, because refreshViews calls adapter.setList once
        // data arrives.
        initAdapter();
        loadPackageDetail();
    }

    public final void loadPackageDetail() {
        if (packageType==1){
            loadPackageByStickersId();
        }else {
            loadPackageBySetId();
        }
    }
    
    /**
     * Asks for the package that contains stickersId; both outcomes end in refreshViews.
     */
    public final void loadPackageByStickersId() {
        HttpManager.requestAsync(this, new StickersPackageDetailByStickersIdApi()
                .setUserUid(userUid)
                .setStickersId(stickersId), new HttpCallback<HttpData<StickersPackageBean>>(
                new RequestHolder<>()) {
            
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                refreshViews();
            }
            
            @Override
            public void onSucceed(HttpData<StickersPackageBean> result) {
                if (result.getData() != null) {
                    packageBean = result.getData();
                    refreshViews();
                } else {
                    // A response without data is sent through onFail so the screen still
                    // refreshes, into its blank state.
                    onFail(new IllegalArgumentException("result.getData() == null"));
                }
            }
        });
    }

    /**
     * Same flow as loadPackageByStickersId but keyed by the package id from the intent.
     */
    public final void loadPackageBySetId() {
        HttpManager.requestAsync(this, new StickersPackageDetailApi()
                .setUserUid(userUid)
                .setStickersSetId(stickersPackageId), new HttpCallback<HttpData<StickersPackageBean>>(
                new RequestHolder<>()) {

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                refreshViews();
            }

            @Override
            public void onSucceed(HttpData<StickersPackageBean> result) {
                if (result.getData() != null) {
                    packageBean = result.getData();
                    refreshViews();
                } else {
                    onFail(new IllegalArgumentException("result.getData() == null"));
                }
            }
        });
    }

    /**
     * With a null package, the image URL is "", so the placeholder or error drawable shows, both
     * texts are empty, and the button reads "add to" but is disabled. With a package whose
     * getDownLoad is true, the button reads "added" and is disabled; when false, it reads "add to"
     * and is enabled.
     */
    public final void refreshViews() {
        ImageLoader.getInstance().load(packageBean == null ? "" : packageBean.getThumbUrl())
                .placeholder(R.drawable.error_image_icon_no_corner)
                .error(R.drawable.error_image_icon_no_corner)
                .into(mBinding.ivPackage);
        mBinding.tvPackageName.setText(packageBean == null ? "" : packageBean.getName());
        mBinding.tvPackageDesc.setText(packageBean == null ? "" : packageBean.getDescription());
        mBinding.btAdd.setText((packageBean != null && packageBean.getDownLoad()) ? R.string.chat_emoji_added : R.string.chat_emoji_add_to);
        mBinding.btAdd.setEnabled(packageBean != null && !packageBean.getDownLoad());
        // When nothing loaded, the grid keeps its current list, which starts empty and shows the
        // empty view.
        if (packageBean != null) {
            adapter.setList(packageBean.getStickersList());
        }
    }

    public final void initAdapter() {
        adapter = new FrgStickersMallFeaturedRvAdapter();
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_chat_list_no_data, null));

        // Four stickers per row; the decoration adds 20 horizontal and 16 vertical spacing between
        // cells.
        mBinding.rv.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        mBinding.rv.addItemDecoration(new XGridBuilder(this)
                .setHLineSpacing(20.0F)
                .setVLineSpacing(16.0F)
                .build());
        mBinding.rv.setAdapter(adapter);
    }

    /**
     * Sends the loaded package's id, or "" when none. The button is enabled only when a package is
     * loaded and not yet downloaded, so a click normally has an id. Only success is handled here;
     * failures go to HttpCallback's default handling.
     */
    public final void addPackage() {
        HttpManager.postAsync(this, new StickersPackageUsedAddApi()
                .setUserUid(userUid)
                .setStickersSetId(packageBean == null ? "" : packageBean.getId()), new HttpCallback<HttpData<String>>(
                new RequestHolder<>()) {

            @Override
            public void onSucceed(HttpData<String> result) {
                packageAdded = true;
                mBinding.btAdd.setText(R.string.chat_emoji_added);
                mBinding.btAdd.setEnabled(false);
                // Stores the package locally so it is available without another request.
                EmojiManager.getInstance().saveEmojiPackage(new BigEmojiPackage(packageBean));
            }
        });
    }

    @Override
    public void finish() {
        // With no add, no result is set and the caller gets the default result.
        if (packageAdded) {
            Intent intent = new Intent();
            // Returns the package id from the intent extras, not packageBean's id.
            intent.putExtra("addedPackageId", stickersPackageId);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onEvent() {
        click(mBinding.btAdd, v -> addPackage());
    }
}

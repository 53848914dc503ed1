/*
 * Shows a paged sticker store in one of two modes chosen by the "type" argument. Type 1 shows
 * single stickers in a four-column grid loaded from StickersSearchListApi; long-pressing one opens
 * a confirm popup that saves it through StickersCollectAddApi. Any other type shows a list of
 * sticker packages from StickersPackageMallGetListApi; the add button posts
 * StickersPackageUsedAddApi and moves the row through ADDING to ADDED or NOT_ADDED, and tapping a
 * row opens StickersPackageActivity, whose result can mark the row ADDED. Both modes share
 * pageNumber and pageSize and fetch further pages only through the load-more gesture. initData
 * must run before initListeners because the adapters it creates are dereferenced there.
 */
package com.pelsavia.im.chat.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.view.custom.xdivider.builder.XGridBuilder;
import com.pelsavia.base.view.custom.xdivider.builder.XLinearBuilder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.StickersPackageActivity;
import com.pelsavia.im.chat.adapter.FrgStickersMallFeaturedRvAdapter;
import com.pelsavia.im.chat.adapter.FrgStickersMallPackageRvAdapter;
import com.pelsavia.im.chat.api.StickersCollectAddApi;
import com.pelsavia.im.chat.api.StickersPackageMallGetListApi;
import com.pelsavia.im.chat.api.StickersPackageUsedAddApi;
import com.pelsavia.im.chat.api.StickersSearchListApi;
import com.pelsavia.im.chat.bean.BigEmojiPackage;
import com.pelsavia.im.chat.bean.StickersBean;
import com.pelsavia.im.chat.bean.StickersPackageBean;
import com.pelsavia.im.chat.databinding.FragmentStickersMallBinding;
import com.pelsavia.im.chat.pop.StickersConfirmPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import unnamed.DialogBuilder;
import unnamed.EmojiManager;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;
import unnamed.StickersManager;
import unnamed.ToastHelper;
import unnamed.UserManager;

public class StickersMallFragment extends BaseFragment<FragmentStickersMallBinding> {
    public static final String KEY_TYPE = "type";
    public static final String KEY_CHAT_ID = "chatId";

    // 0-精选表情包 1-搜索精选
    public int type;

    public String userUid;
    public String chatId;

    public int pageNumber = 1;
    //表情包的数量。
    public int pageSize = 30;
    /**
     * Set only when type is not 1; it stays null in the grid mode.
     */
    public FrgStickersMallPackageRvAdapter packageAdapter;
    /**
     * Set only when type is 1.
     */
    public FrgStickersMallFeaturedRvAdapter featuredAdapter;
    //我添加了表情包以后，会进这里。
    public ActivityResultLauncher addPackageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only type 0 reacts to the result, so a package added from another type's
                    // list does not update its row here.
                    if (type == 0 && result.getResultCode() == Activity.RESULT_OK) {
                        String addedPackageId = result.getData()
                                .getStringExtra("addedPackageId");
                        if (addedPackageId != null) {
                            updatePackageStatus(addedPackageId, FrgStickersMallPackageRvAdapter.Item.ADDED);
                        }
                    }
                }
            }
    );

    public static StickersMallFragment newInstance(int type, String chatId) {
        StickersMallFragment fragment = new StickersMallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_CHAT_ID, chatId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stickers_mall;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, type stays 0 and the package list is used, and chatId stays null.
            type = bundle.getInt(KEY_TYPE);
            chatId = bundle.getString(KEY_CHAT_ID);
        }

        UserManager um = UserManager.getInstance();
        UserInfoApi.UserInfo userInfo = um.getUserInfo();
        // With no user info loaded, an empty uid is sent in every request.
        userUid = userInfo != null ? userInfo.getUserUid() : "";
        binding.tvTitle.setText(type == 1 ? R.string.chat_stickers_featured
                : R.string.chat_stickers_package_featured);
        // This overrides the field default of 30: type 1 pages by 32 and every other type by 15.
        pageSize = type == 1 ? 32 : 15;

        // type must already be set here, since it decides which adapter and layout manager are
        // created.
        initRecyclerView();
        // Loads the first page; later pages load only through the load-more listener.
        loadData();
    }

    /**
     * 初始化RecyclerView的网格样式等信息。
     */
    public final void initRecyclerView() {
        // The grid mode uses a 4-column GridLayoutManager with horizontal and vertical spacing,
        // while the other mode uses a vertical list with 14f spacing.
        if (type == 1) {
            featuredAdapter = new FrgStickersMallFeaturedRvAdapter();
            featuredAdapter.setEmptyView(LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_chat_list_no_data, null));
            binding.rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            binding.rv.addItemDecoration(new XGridBuilder(getContext()).setHLineSpacing(20f).setVLineSpacing(16f).build());
            binding.rv.setAdapter(featuredAdapter);
        } else {
            packageAdapter = new FrgStickersMallPackageRvAdapter();
            packageAdapter.setEmptyView(LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_chat_list_no_data, null));
            binding.rv.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.rv.setAdapter(packageAdapter);
            binding.rv.addItemDecoration(new XLinearBuilder(getContext()).setSpacing(14f).setColor(0).build());
        }
    }

    @Override
    public void initListeners() {
        // Pull-to-refresh is off, so pageNumber is never reset and the list only grows.
        binding.srl.setEnableRefresh(false);
        binding.srl.setEnableLoadMore(true);
        binding.srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
        if (type == 1) {
            featuredAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View v, int position) {
                    StickersBean item = featuredAdapter.getItemOrNull(position);
                    if (item != null) {
                        showConfirmPopup(v, item);
                    }
                    // Returning true consumes the long press, even when no item exists at that
                    // position.
                    return true;
                }
            });
        } else {
            // The child click listener fires only for view ids registered here, so only the add
            // button triggers addPackageUsed.
            packageAdapter.addChildClickViewIds(R.id.bt_add);
            packageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View v, int position) {
                    FrgStickersMallPackageRvAdapter.Item item
                            = packageAdapter.getItemOrNull(position);
                    if (item != null && item.getPackageBean() != null) {
                        addPackageUsed(item.getPackageBean());
                    }
                }
            });
            packageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View v, int position) {

                    FrgStickersMallPackageRvAdapter.Item item = packageAdapter.getItemOrNull(position);
                    if (item != null && item.getPackageBean() != null) {
                        openPackage(item.getPackageBean().getId());
                    }
                }
            });
        }
    }

    public final void loadData() {
        if (type == 1) {
            loadSearchList();
        } else {
            loadPackageList();
        }
    }

    /**
     * 打开表情包。
     */
    public final void openPackage(String packageId) {
        Activity topActivity = ActivityUtils.getTopActivity();
        // The top activity starts the package screen, but the result still comes back through this
        // fragment's addPackageLauncher.
        StickersPackageActivity.startForResult(topActivity, chatId, packageId,
                addPackageLauncher);
    }

    /**
     * 加载表情包。
     */
    public final void loadPackageList() {
        // The offset comes from the 1-based page number: with pageSize 15 and pageNumber 3,
        // pageStart is 30.
        StickersPackageMallGetListApi mallGetList = new StickersPackageMallGetListApi()
                .setUserUid(userUid).setPageNumber(pageNumber)
                .setPageSize(pageSize).setPageStart(pageSize * (pageNumber - 1));
        HttpManager.requestAsync(this, mallGetList,
                new HttpCallback<HttpData<StickersPackageMallGetListApi.Response>>(new RequestHolder<>()) {
                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                        // The spinner is stopped, but pageNumber stays the same, so the next
                        // load-more asks for the same page again.
                        binding.srl.finishLoadMore();
                    }

                    @Override
                    public void onSucceed(HttpData<StickersPackageMallGetListApi.Response> res) {
                        if (res.getData() != null && res.getData().getRows() != null) {
                            List<FrgStickersMallPackageRvAdapter.Item> list
                                    = new ArrayList<>();
                            for (StickersPackageBean item : res.getData().getRows()) {
                                list.add(new FrgStickersMallPackageRvAdapter.Item(item));
                            }
                            // New rows are appended to the existing ones, never replacing them.
                            packageAdapter.addData(list);
                            // This ends paging once the pages loaded so far cover total; with
                            // total 40 and size 15, pages 1 and 2 advance (15 and 30 are below
                            // 40), and page 3 gives 45, which ends paging with pageNumber left at
                            // 3.
                            if (pageNumber * pageSize >= res.getData().getTotal()) {
                                binding.srl.finishLoadMoreWithNoMoreData();
                            } else {
                                pageNumber++;
                                binding.srl.finishLoadMore();
                            }
                        } else {
                            // A response without rows stops the spinner without moving to the next
                            // page.
                            binding.srl.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * 加载表情包。
     */
    public final void loadSearchList() {
        // The same 1-based offset is used as in the package list, with the grid's page size; for
        // example, page 2 with size 32 starts at 32.
        StickersSearchListApi searchListApi = new StickersSearchListApi()
                .setUserUid(userUid).setPageNumber(pageNumber)
                .setPageSize(pageSize).setPageStart(pageSize * (pageNumber - 1));
        HttpManager.requestAsync(this, searchListApi,
                new HttpCallback<HttpData<StickersSearchListApi.Response>>(new RequestHolder<>()) {
                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                        binding.srl.finishLoadMore();
                    }

                    @Override
                    public void onSucceed(HttpData<StickersSearchListApi.Response> res) {
                        if (res.getData() != null && res.getData().getRecords() != null) {
                            // Records are appended as they come, without being wrapped the way
                            // package rows are.
                            featuredAdapter.addData(res.getData().getRecords());
                            // The same end-of-data check applies: pageNumber moves on only while
                            // the pages loaded so far are fewer than total.
                            if (pageNumber * pageSize >= res.getData().getTotal()) {
                                binding.srl.finishLoadMoreWithNoMoreData();
                            } else {
                                pageNumber++;
                                binding.srl.finishLoadMore();
                            }
                        } else {
                            binding.srl.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * 更新表情包状态。
     */
    public final void updatePackageStatus(String itemId, int status) {
        // Looks for the first row whose package id matches; if no row matches, idx stays -1 and
        // nothing changes.
        int idx = -1;
        for (int i = 0; i < packageAdapter.getData().size(); i++) {
            if (itemId.equals(packageAdapter.getData().get(i).getPackageBean().getId())) {
                idx = i;
                break;
            }
        }
        if (idx >= 0) {
            packageAdapter.getData().get(idx).setStatus(status);
            // Only the matching row is redrawn, not the whole list.
            packageAdapter.notifyItemChanged(idx);
        }
    }

    /**
     * 添加表情包。
     */
    public final void addPackageUsed(StickersPackageBean bean) {
        // Does nothing when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        String packageId = bean.getId();
        // 进入添加状态
        HttpManager.postAsync(this, new StickersPackageUsedAddApi()
                        .setUserUid(userUid).setStickersSetId(packageId),
                new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                        // The row shows ADDING as soon as the request starts, before any reply.
                        updatePackageStatus(packageId, FrgStickersMallPackageRvAdapter.Item.ADDING);
                    }

                    @Override
                    public void onSucceed(HttpData<String> data) {
                        // The package is saved locally through EmojiManager before the row is
                        // marked ADDED.
                        EmojiManager.getInstance().saveEmojiPackage(new BigEmojiPackage(bean));
                        updatePackageStatus(packageId, FrgStickersMallPackageRvAdapter.Item.ADDED);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // On failure the row goes back to NOT_ADDED, so the add button can be
                        // pressed again.
                        updatePackageStatus(packageId, FrgStickersMallPackageRvAdapter.Item.NOT_ADDED);
                    }
                });
    }


    /**
     * 显示确认保存。
     */
    public final void showConfirmPopup(View v, StickersBean stickersBean) {
        if (getActivity() == null) {
            return;
        }
        // The popup is built with the "save" text and false as its third argument.
        StickersConfirmPopup confirmPopup = new StickersConfirmPopup(getActivity(), StringUtils.getString(R.string.chat_stickers_save), false);
        confirmPopup.setOnConfirmClickListener(new StickersConfirmPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // Only confirming saves the sticker; cancel does nothing.
                collectSticker(stickersBean);
            }

            @Override
            public void onCancel() {

            }
        });

        // The popup is anchored above the long-pressed cell and destroyed when it closes.
        new DialogBuilder.Builder(getActivity()).setDestroyOnDismiss(true).setAnchorView(v).setShadowBackground(true).setPopupAnimation(PopupAnimation.ScaleAlphaFromCenter).setPopupPosition(PopupPosition.Top).setCustomPopup(confirmPopup).show();
    }


    /**
     * 收藏表情包。
     */
    public final void collectSticker(StickersBean stickersBean) {
        // Returns at once when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        // The sticker's id is sent as its stickers key.
        StickersCollectAddApi addApi = new StickersCollectAddApi()
                .setUserUid(userUid).setStickersKey(stickersBean.getId())
                .setContentUrl(stickersBean.getContentUrl())
                .setThumbUrl(stickersBean.getThumbUrl())
                .setWidth(stickersBean.getWidth())
                .setHeight(stickersBean.getHeight())
                .setSize(stickersBean.getSize());
        // Only the success path is overridden here; a failure shows no toast and adds nothing
        // locally.
        HttpManager.postAsync(this, addApi, new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                // The stickers key is set to the id on the local copy, to match what was sent,
                // before it is added through StickersManager.
                stickersBean.setStickersKey(stickersBean.getId());
                //显示添加表情包以后的处理。
                StickersManager.getInstance().addLocal(stickersBean);
                ToastHelper.show(R.string.chat_link_toast_add_success);
            }
        });
    }
}

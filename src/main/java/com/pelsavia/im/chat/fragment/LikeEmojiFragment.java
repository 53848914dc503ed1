/*
 * Shows the user's collected stickers in a five-column grid, with an add tile first and two
 * special tiles last. StickersManager feeds it through dataListener: page loads go to
 * handleLocalList and refreshed lists go to the DiffUtil path in refreshList. Adding a sticker
 * runs in order: permission check, image picker, PickerResultListener, uploadSelectedMedia, then a
 * chain of uploads handled by uploadListener, which ends in StickersCollectAddApi and a refresh.
 * Deleting runs from a long press through a confirm popup to StickersCollectDeleteApi. The upload
 * steps share pendingBean and selectedFile.
 */
package com.pelsavia.im.chat.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lxj.xpopup.XPopup;
import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.GetUserAuthorityApi;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.oss.SimpleUploadListener;
import com.pelsavia.base.oss.UploadListener;
import com.pelsavia.base.oss.UploadManager;
import com.pelsavia.base.oss.core.UploadResult;
import com.pelsavia.base.view.custom.xdivider.builder.XGridBuilder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.EmojiFragmentAdapter;
import com.pelsavia.im.chat.adapter.MyLikeEmojiAdapter;
import com.pelsavia.im.chat.api.StickersCollectAddApi;
import com.pelsavia.im.chat.api.StickersCollectDeleteApi;
import com.pelsavia.im.chat.bean.StickersBean;
import com.pelsavia.im.chat.databinding.FragmentStickersPackageBinding;
import com.pelsavia.im.chat.pop.StickersConfirmPopup;
import com.pelsavia.im.chat.utils.MyLikeEmojiListDiffCallBack;
import com.pelsavia.imsdk.cache.file.FileUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImagePickerHelper;
import unnamed.KeyUtils;
import unnamed.RandomUtils;
import unnamed.RequestHolder;
import unnamed.StickersManager;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * 我喜欢的表情包 Fragment
 */
public class LikeEmojiFragment extends BaseFragment<FragmentStickersPackageBinding> {

	/**
	 * Every upload key built here starts with this prefix, and the upload listener ignores results
	 * whose key lacks it.
	 */
	private final String uploadPrefix = "like_emoji_";
	/**
	 * Marks the thumbnail upload; when it succeeds, the original image is uploaded next.
	 */
	private final String thumbSuffix  = "_stickThumb";        //+  缩略图
	/**
	 * Used when no thumbnail path was produced, so the single upload's URL serves as both thumb
	 * and content URL.
	 */
	private final String stickSuffix  = "_stick";        //+  普通图,无缩略图

	private int                             tag;
	/**
	 * Next page to request from StickersManager; reset to 1 by refreshFirstPage and
	 * onFirstPageLoaded, and advanced in handleLocalList.
	 */
	private int                             page = 1;
	private String                          userUid;
	/**
	 * Built up across upload callbacks: the thumb URL first, then the content URL and metadata;
	 * cleared 200 ms after a successful add.
	 */
	private StickersBean                    pendingBean;   // 待添加的表情
	/**
	 * After preparation it is replaced by the file prepareUploadFile returned; its path feeds the
	 * upload key, the sticker key and the bounds decode.
	 */
	private File                            selectedFile;  // 用户选择的原始图片文件,用于最终添加到列表
	private EmojiFragmentAdapter.AdapterListener adapterListener;
	private MyLikeEmojiAdapter              adapter     = new MyLikeEmojiAdapter();
	/**
	 * Sentinel tiles whose ids are set in initData; the click and long-press handlers recognise
	 * them by those same id strings.
	 */
	private StickersBean                    addItem     = new StickersBean();
	private StickersBean                    typeOneItem = new StickersBean();
	private StickersBean                    typeTwoItem = new StickersBean();
	private StickersManager.DataListener    dataListener;
	private UploadListener                  uploadListener;

	public LikeEmojiFragment() {
		// Registered with StickersManager in initListeners and removed in onDestroy.
		dataListener = new StickersManager.DataListener() {
			@Override
			public void onFirstPageLoaded(List<StickersBean> list) {
				page = 1;
				handleLocalList(list, true);
				// A first page delivered this way turns off both pull gestures; refreshFirstPage
				// turns them back on.
				binding.srl.setEnableRefresh(false);
				binding.srl.setEnableLoadMore(false);
			}

			@Override
			public void onPageLoaded(List<StickersBean> list, boolean isFirstPage) {
				handleLocalList(list, isFirstPage);
			}

			@Override
			public void onListRefreshed(List<StickersBean> list) {
				refreshList(list);
			}
		};

		// Gets results for uploads only while registered; setUploadListenerEnabled attaches it
		// just before an add and detaches it when the chain ends or fails.
		uploadListener = new SimpleUploadListener() {

			@Override
			public void onSuccess(String uploadKey, UploadResult result) {

				// A null result is treated as a failure, but only for keys carrying this
				// fragment's prefix.
				if (result == null) {
					if (!uploadKey.startsWith(uploadPrefix)) {
						// 不是本人上传的图片
						return;
					}
					setUploadListenerEnabled(false);
					hideLoading();
					ToastUtils.show(getString(R.string.business_code_99999));
					return;
				}

				if (!uploadKey.startsWith(uploadPrefix)) {
					// 不是本人上传的图片
					return;
				}


				// Thumbnail step: start a fresh bean with the thumb URL, then upload the original
				// under prefix plus path with no suffix, so that upload's success falls through to
				// the content step below.
				if (uploadKey.endsWith(thumbSuffix)) {
					pendingBean = new StickersBean();
					pendingBean.setThumbUrl(result.getUrl());
					// 上传原始图片
					UploadManager.getInstance().upload(selectedFile.getPath(), 8, uploadPrefix + selectedFile.getPath());
					return;
				}

				// 上传原始图片
				if (uploadKey.endsWith(stickSuffix)) {
					pendingBean = new StickersBean();
					pendingBean.setThumbUrl(result.getUrl());
				}
				// Any key reaching this point is the last upload of the chain, so listening stops
				// before the server call.
				setUploadListenerEnabled(false);
				pendingBean.setContentUrl(result.getUrl());

				if (selectedFile != null) {
					// 获取图片尺寸并生成 key
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes only the bounds, with no pixels loaded; a 512x512 image gives
					// outWidth 512 and outHeight 512 without allocating a bitmap.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(selectedFile.getPath(), options);
					pendingBean.setStickersKey(KeyUtils.buildKey(selectedFile.getPath()));
					pendingBean.setWidth(options.outWidth);
					pendingBean.setHeight(options.outHeight);
					pendingBean.setSize(selectedFile.length());
				} else {
					// 兜底
					pendingBean.setStickersKey(KeyUtils.buildKey(uploadKey));
					// Without the file, the key comes from the upload key, and width, height and
					// size are recorded as zero.
					pendingBean.setWidth(0);
					pendingBean.setHeight(0);
					pendingBean.setSize(0);
				}


				StickersCollectAddApi api = new StickersCollectAddApi()
					.setUserUid(userUid)
					.setStickersKey(pendingBean.getStickersKey())
					.setContentUrl(pendingBean.getContentUrl())
					.setThumbUrl(pendingBean.getThumbUrl())
					.setHeight(pendingBean.getHeight())
					.setWidth(pendingBean.getWidth())
					.setSize(pendingBean.getSize());

				HttpManager.postAsync(LikeEmojiFragment.this, api, new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
					@Override
					public void onSucceed(HttpData<String> data) {
						// The bean enters StickersManager's local cache only after the server
						// accepts it.
						StickersManager.getInstance().addLocal(pendingBean);
						hideLoading();
						ToastUtils.show(R.string.chat_link_toast_add_success);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// The delayed refresh is skipped if the activity is gone or
								// finishing, so binding is not touched after teardown.
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}
								// 刷新adapter
								pendingBean = null;
								// Drives the refresh listener, which calls refreshFirstPage to
								// reload page 1 including the new sticker.
								binding.srl.autoRefresh();
							}
						}, 200);
					}

					@Override
					public void onFail(Exception e) {
						hideLoading();
						HttpExceptionHandler.resolveException(e);
					}
				});
			}

			@Override
			public void onFail(String uploadKey, Exception e) {
				// Failures for keys without the prefix belong to other uploads and are ignored;
				// our own failures detach the listener and show a generic error.
				if (!uploadKey.startsWith(uploadPrefix)) {
					// 不是本人上传的图片
					return;
				}
				setUploadListenerEnabled(false);
				hideLoading();
				ToastUtils.show(getString(R.string.business_code_99999));
			}
		};
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_stickers_package;
	}

	@Override
	public void initData() {
		// With no arguments, tag keeps its default of 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			tag = bundle.getInt("tag");
		}
		//+ 初始化特殊项
		addItem.setId("-99");
		typeOneItem.setId("-10001");
		typeTwoItem.setId("-10002");

		UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
		// With no user info, every API call sends an empty userUid.
		userUid = userInfo == null ? "" : userInfo.getUserUid();

		binding.tvTitle.setText(StringUtils.getString(R.string.chat_stickers_collect));
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		binding.btDelete.setVisibility(View.INVISIBLE);
		setupRecyclerView();
	}

	@Override
	public void initListeners() {

		// Added before the first loadPage call below, so the results of that load reach this
		// fragment.
		StickersManager.getInstance().addListener(dataListener);

		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
				StickersBean bean = LikeEmojiFragment.this.adapter.getItemOrNull(position);
				if (bean == null) {
					return;
				}
				// The add tile opens the add flow even when no adapterListener is set.
				if ("-99".equals(bean.getId())) {
					onAddItemClick();
					return;
				}
				if (adapterListener != null) {
					// Special tiles get a type and a fresh random result on every click, written
					// onto the shared sentinel bean before it is passed on; the dice tile becomes
					// type 1 with the result of nextDice as a string.
					if ("-10001".equals(bean.getId())) {
						bean.setType(1);
						bean.setResult(RandomUtils.nextDice() + "");
					} else if ("-10002".equals(bean.getId())) {
						bean.setType(2);
						bean.setResult(RandomUtils.nextRockPaperScissors() + "");
					}
					adapterListener.onStickerSelected(bean);
				}
			}
		});

		adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
				// This uses the adapter field; the lambda's own parameter is named
				// baseQuickAdapter.
				StickersBean bean = adapter.getItemOrNull(position);
				if (bean == null) {
					return true;
				}
				// Long presses on the sentinel tiles are consumed without a menu, so those tiles
				// can't be deleted.
				if ("-99".equals(bean.getId()) || "-10001".equals(bean.getId()) || "-10002".equals(bean.getId())) {
					return true;
				}
				// 显示确认删除弹窗
				showDeleteConfirm(view, bean);
				return true;
			}
		});

		binding.srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				refreshFirstPage();
			}

			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				// Requests the page after the last one counted by handleLocalList.
				StickersManager.getInstance().loadPage(page);
			}
		});
		refreshFirstPage();
	}

	/**
	 * Resets paging and re-enables both gestures; the result comes back through dataListener.
	 */
	public void refreshFirstPage() {
		page = 1;
		binding.srl.setEnableRefresh(true);
		binding.srl.setEnableLoadMore(true);
		StickersManager.getInstance().loadPage(page);
	}

	/**
	 * 点击 "添加" 表情按钮 （显示选择相册）
	 */
	public void onAddItemClick() {
		// The picker opens only after the server grants upload authority.
		checkUploadAuthority(o -> launchPicker(o));
	}

	public void showDeleteConfirm(View anchor, StickersBean stickersBean) {
		if (getActivity() == null) {
			return;
		}

		StickersConfirmPopup popup = new StickersConfirmPopup(
			getActivity(),
			StringUtils.getString(R.string.chat_message_menu_delete),
			true
		);

		popup.setOnConfirmClickListener(new StickersConfirmPopup.OnConfirmClickListener() {
			@Override
			public void onConfirmClick() {
				deleteSticker(stickersBean);
			}

			// Cancel swaps the popup text in place for a second confirmation instead of deleting;
			// deletion still needs onConfirmClick.
			@Override
			public void onCancel() {
				// 显示二级确认
				popup.setMessage(StringUtils.getString(R.string.chat_stickers_delete_confirm), false);
			}
		});

		new XPopup.Builder(getActivity())
			.destroyOnDismiss(true)
			.atView(anchor)
			.hasShadowBg(true)
			.popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
			.popupPosition(PopupPosition.Top)
			.asCustom(popup)
			.show();
	}

	/**
	 * Sends a one-id list; the local cache and the adapter change only after the server succeeds,
	 * and the adapter entry is removed by equality.
	 */
	public void deleteSticker(StickersBean stickersBean) {
		showLoading("");

		List<String> deleteItems = new ArrayList<>();
		deleteItems.add(stickersBean.getId());
		StickersCollectDeleteApi api = new StickersCollectDeleteApi()
			.setUserUid(userUid)
			.setIdList(deleteItems);

		HttpManager.postAsync(LikeEmojiFragment.this, api, new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
			@Override
			public void onSucceed(HttpData<String> data) {
				hideLoading();
				ToastUtils.show(R.string.chat_link_toast_delete_success);
				StickersManager.getInstance().removeLocal(stickersBean, false);
				adapter.getData().remove(stickersBean);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(Exception e) {
				hideLoading();
				HttpExceptionHandler.resolveException(e);
			}
		});
	}

	/**
	 * 获取用户上传权限
	 */
	public void checkUploadAuthority(Utils.Func1 callback) {
		showLoading("");
		HttpManager.postAsync(LikeEmojiFragment.this, new GetUserAuthorityApi()
				.setUserUid(userUid)
				.setAuthorityType("UPFILE"),
			new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
				@Override
				public void onSucceed(HttpData<Boolean> data) {
					hideLoading();
					// Null data counts as denied; the callback runs only for TRUE and receives
					// null.
					if (data.getData() != null && data.getData()) {
						callback.call(null);
					} else {
						// 未获取到上传权限
						ToastUtils.show(R.string.get_user_authority_fail);
					}
				}

				@Override
				public void onFail(Exception e) {
					hideLoading();
					HttpExceptionHandler.resolveException(e);
				}
			});
	}

	/**
	 * Matches the Utils.Func1 shape; its return value is ignored.
	 */
	private Object launchPicker(Object o) {
		// 打开相册
		ImagePickerHelper.selectImage(getActivity(), new PickerResultListener(this));
		return null;
	}

	/**
	 * 上传选择的多媒体
	 */
	void uploadSelectedMedia(ArrayList<LocalMedia> result) {

		// Only the first selected item is used, and a non-image mime type does nothing.
		LocalMedia media = result.get(0);
		String mimeType = media.getMimeType();

		if (mimeType.contains("image")) {
			showLoading("");
			selectedFile = ImagePickerHelper.toFile(getContext(), media);
			// Attached before any upload starts, so the first upload event is not missed.
			setUploadListenerEnabled(true);

			ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<File>() {
				@Override
				public File doInBackground() {
					// File preparation runs on an IO thread; a null result aborts with the
					// listener detached.
					return FileUtil.prepareUploadFile(selectedFile);
				}

				@Override
				public void onSuccess(File result) {
					if (result == null) {
						setUploadListenerEnabled(false);
						hideLoading();
						ToastUtils.show(R.string.common_operate_fail);
					} else {
						selectedFile = result;
						PictureFileUtils.generateThumbnail(getActivity(), result, (path, thumbPath) -> uploadWithThumb(path, thumbPath));
					}
				}

				/**
				 * 获取缩略图路径成功
				 * @param path       原图路径
				 * @param thumbPath  缩略图路径
				 */
				private void uploadWithThumb(String path, String thumbPath) {
					// With thumbPath "/a/t.jpg" the key is "like_emoji_/a/t.jpg_stickThumb"; with
					// an empty thumbPath the original goes up as prefix plus path plus "_stick".
					if (!TextUtils.isEmpty(thumbPath)) {
						UploadManager.getInstance().upload(thumbPath, 8, uploadPrefix + thumbPath + thumbSuffix);
					} else {
						UploadManager.getInstance().upload(selectedFile.getPath(), 8, uploadPrefix + selectedFile.getPath() + stickSuffix);
					}
				}
			});
		}
	}

	/**
	 * On the first page the data becomes the add tile, the page items, then the two special tiles;
	 * later pages remove the special tiles and re-append them after the new items, so they stay
	 * last. The list passed in is modified.
	 */
	private void handleLocalList(List<StickersBean> list, boolean isFirstPage) {
		if (isFirstPage) {
			adapter.getData().clear();
			adapter.getData().add(addItem);
            if (adapter.getData().contains(typeOneItem)) {
                adapter.getData().remove(typeOneItem);
                adapter.getData().remove(typeTwoItem);
            }
			list.add(typeOneItem);
			list.add(typeTwoItem);
			adapter.getData().addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			if (adapter.getData().contains(typeOneItem)) {
				adapter.getData().remove(typeOneItem);
				adapter.getData().remove(typeTwoItem);
			}
			list.add(typeOneItem);
			list.add(typeTwoItem);
			adapter.addData(list);
			adapter.notifyDataSetChanged();
		}
		if (!list.isEmpty()) {
			page++;
		}
		// Ends both the refresh and the load-more animation, whichever one started the load.
		binding.srl.finishRefresh();
		binding.srl.finishLoadMore();
	}

	/**
	 * 刷新当前主列表,使用 DiffUtil 更新
	 */
	private void refreshList(List<StickersBean> updates) {

		List<StickersBean> appendList = new ArrayList<>();
		ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<DiffUtil.DiffResult>() {
			@Override
			public DiffUtil.DiffResult doInBackground() {

				// A snapshot copy gives the diff a stable list while the adapter's own list may
				// change on the main thread.
				List<StickersBean> oldData = new CopyOnWriteArrayList<>(adapter.getData());

				// 用 DiffUtil 计算差异
				MyLikeEmojiListDiffCallBack diffCallback = new MyLikeEmojiListDiffCallBack(oldData, updates);
				DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, true);

				for (int i = 0; i < updates.size(); i++) {
					// Membership uses StickersBean equality, so entries already shown are not
					// appended again.
					if (!oldData.contains(updates.get(i))) {
						appendList.add(updates.get(i));
					}
				}

				return diffResult;
			}

			@Override
			public void onSuccess(DiffUtil.DiffResult result) {
				// The adapter's data changes here, on the main thread the grid reads it from.
				if (adapter.getData().contains(typeOneItem)) {
					adapter.getData().remove(typeOneItem);
					adapter.getData().remove(typeTwoItem);
				}
				appendList.add(typeOneItem);
				appendList.add(typeTwoItem);
				adapter.getData().addAll(appendList);
				result.dispatchUpdatesTo(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void setupRecyclerView() {

		// The empty view only shows when the data is empty, which the sentinel tiles otherwise
		// prevent.
		adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_list_no_data, null));

		binding.srl.setNestedScrollingEnabled(false);
		binding.rv.setLayoutManager(new GridLayoutManager(getContext(), 5));
		binding.rv.addItemDecoration(new XGridBuilder(getContext())
			.setSpacing(16.0F)
			.build());
		binding.rv.setAdapter(adapter);

		// Seeds the grid with the add tile and the special tiles so it is usable before the first
		// page arrives.
		List<StickersBean> baseList = new ArrayList<>();
		baseList.add(addItem);
		baseList.add(typeOneItem);
		baseList.add(typeTwoItem);
		adapter.setList(baseList);
	}

	public void setUploadListenerEnabled(boolean isEnable) {
		if (uploadListener == null) {
			return;
		}

		// Always unregisters first and registers again only when enabling; passing false just
		// detaches.
		UploadManager.getInstance().unregisterListener(uploadListener);
		if (isEnable) {
			UploadManager.getInstance().registerListener(uploadListener);
		}
	}

	public static LikeEmojiFragment newInstance(int tag, EmojiFragmentAdapter.AdapterListener adapterListener) {
		LikeEmojiFragment fragment = new LikeEmojiFragment();
		// The listener is set on the instance and not stored in the arguments Bundle, unlike tag.
		fragment.setAdapterListener(adapterListener);
		Bundle bundle = new Bundle();
		bundle.putInt("tag", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setAdapterListener(EmojiFragmentAdapter.AdapterListener adapterListener) {
		this.adapterListener = adapterListener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//取消上传监听
		setUploadListenerEnabled(false);
		StickersManager.getInstance().removeListener(dataListener);
	}
}

/*
 * Composes one broadcast message, either text or a single attachment, and sends it under a label
 * to a chosen set of contacts and groups. A record passed in the intent fills in the members and
 * label and reuses its label id; without a record, sending first creates a label and then uses the
 * returned id. Attachments go through the shared UploadManager, whose listener chains the uploads
 * (thumbnail then image, cover then video, or the file alone) and then builds the JSON body for
 * postMessageBody. The picker callbacks, the upload listener and the send step share selectedFile,
 * videoFile, mediaType and sendMessageApi.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.base.oss.SimpleUploadListener;
import com.pelsavia.base.oss.UploadListener;
import com.pelsavia.base.oss.UploadManager;
import com.pelsavia.base.oss.core.UploadResult;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupSendSelectMemberAdapter;
import com.pelsavia.im.chat.api.GroupSendCreateLabelApi;
import com.pelsavia.im.chat.api.GroupSendMessagesApi;
import com.pelsavia.im.chat.api.GroupSendSendMessageApi;
import com.pelsavia.im.chat.bean.ContactSelectVO;
import com.pelsavia.im.chat.databinding.ActivityGroupSendBinding;
import com.pelsavia.imsdk.cache.file.FileUtil;
import com.pelsavia.imsdk.contact.activity.ContactInviteNewActivity;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBus;
import unnamed.UserManager;
import unnamed.DialogBuilder;
import unnamed.FileTypes;
import unnamed.HttpCallback;
import unnamed.ImageLoader;
import unnamed.HttpManager;
import unnamed.VideoUtil;
import unnamed.ToastUtils;
import unnamed.GroupSendRecordManager;
import unnamed.RequestHolder;
import unnamed.NameUtil;
import unnamed.FileSizeChecker;
import unnamed.MediaPickerHelper;

/**
 * onEvent dereferences memberAdapter, which initView creates, so it relies on initView having run
 * first.
 */
public class GroupSendActivity extends BaseActivity<ActivityGroupSendBinding> {

    /**
     * Appended to the thumbnail file name to form its upload key, so the listener can tell the
     * thumbnail upload from the image upload keyed by the bare name; uploadGeneratedThumbnail and
     * onSuccess must build the key the same way.
     */
    public final String thumbnailSuffix = "-thumbnail";
    /**
     * Record read from the "bean" extra; null means a new broadcast, which changes the adapter's
     * mode and makes sending create a label first.
     */
    public GroupSendMessagesApi.Result.RecordsBean groupSendRecord;
    public GroupSendSelectMemberAdapter memberAdapter;
    /**
     * The logged-in user's uid, or an empty string when no user info is cached; it is the owner in
     * contact lookups and in both send APIs.
     */
    public String userUid;
    /**
     * The file uploaded first by the send step: the compressed image, the generated video cover,
     * or the document, including a video that is sent as a document.
     */
    public File selectedFile;
    /**
     * Set only on the non-GIF image path; its name plus the suffix is the key the listener waits
     * for before it uploads the image itself.
     */
    public File thumbnailFile;
    /**
     * Stored when the thumbnail upload succeeds and later written as iImg for non-GIF images.
     */
    public String thumbnailUrl;
    /**
     * Built in sendGroupMessage and read by postMessageBody, including the calls made from the
     * upload listener, so it must exist before any upload completes.
     */
    public GroupSendSendMessageApi sendMessageApi;

    /**
     * 视频封面图上传后的地址
     */
    public String coverUrl;

    /**
     * 用户选择的文件进行判别，1：图片，2：视频，3：文件
     */
    public int mediaType;
    /**
     * Records which attach menu was shown: 0 for both media and files, 1 for files only, 2 for
     * images and videos only; onSelect reads the tapped position according to this value.
     */
    public int attachMenuType = 0;
    /**
     * The picked video; for mediaType 2 it is uploaded after its cover, and the message reads its
     * duration from this file.
     */
    public File videoFile;

    /**
     * Pass null as item for a new broadcast; initView reads the extra back with
     * getSerializableExtra, so the record must survive that round trip.
     */
    public static Intent createIntent(Context context, GroupSendMessagesApi.Result.RecordsBean item) {
        Intent intent = new Intent(context, GroupSendActivity.class);
        intent.putExtra("bean", item);
        return intent;
    }

    /**
     * Receives the result of thumbnail generation, keeps the generated file and uploads it under
     * its name plus the suffix. The image itself is uploaded only after the listener sees this key
     * succeed.
     */
    private void uploadGeneratedThumbnail(int type, String originPath, String cutPath) {
        thumbnailFile = new File(cutPath);

        String thumbnailPath = thumbnailFile.getPath();
        String thumbnailKey = thumbnailFile.getName() + thumbnailSuffix;

        UploadManager.getInstance().upload(thumbnailPath, type, thumbnailKey);
    }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before STARTED; the contact picker's result replaces the member list.
     */
    public final ActivityResultLauncher<Intent> contactSelectLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onContactSelected);

    /**
     * Opens FileSelectorActivity; its result is handled in onFilePickResult.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onFilePickResult);

    @Override
    public void initView() {
        // The extra is absent for a new broadcast, which leaves groupSendRecord null.
        groupSendRecord = (GroupSendMessagesApi.Result.RecordsBean) this.getIntent().getSerializableExtra("bean");
        setTitle(getString(R.string.chat_group_send_title));
        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userUid = userInfo == null ? "" : userInfo.getUserUid();
        // Starts in text mode, which hides every attachment view.
        updateInputMode(true);
        // The adapter receives true only when there is no existing record.
        memberAdapter = new GroupSendSelectMemberAdapter(groupSendRecord == null);
        mBinding.memberRv.setAdapter(memberAdapter);

        // Every upload result for this screen arrives through this listener on the shared
        // singleton, so it must be paired with the unregister call in onDestroy.
        UploadManager.getInstance().registerListener(uploadListener);
        // Needs memberAdapter and userUid, which are both set above.
        loadSelectedMembers();
    }

    /**
     * Keys identify which upload finished. For images, the thumbnail key starts the image upload
     * and the image key posts the message. For videos, the cover name starts the video upload and
     * the video name posts. For documents, any success posts. A null result or a failure closes
     * the loading dialog.
     */
    public UploadListener uploadListener = new SimpleUploadListener() {
        @Override
        public void onSuccess(String key, UploadResult result) {
            if (result != null) {
                JSONObject body = new JSONObject();
                // mediaType is read when the callback fires, so it must not change between the
                // send and the last upload.
                if (mediaType == 1) {
                    // Example: if the thumbnail file is named a.jpg, the awaited key is
                    // a.jpg-thumbnail; only then is selectedFile uploaded with type 4 under its
                    // bare name.
                    if (thumbnailFile != null && key.equals(thumbnailFile.getName() + thumbnailSuffix)) {
                        thumbnailUrl = result.getUrl();
                        UploadManager.getInstance().upload(selectedFile.getPath(), 4, selectedFile.getName());
                    }
                    // On the GIF path sendGroupMessage uploads only this key, so the thumbnail
                    // step is skipped.
                    if (key.equals(selectedFile.getName())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds reads only the image dimensions into options, without
                        // allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(selectedFile.getPath(), options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        try {
                            body.put("height", height);
                            body.put("width", width);
                            body.put("name", result.getUrl());
                            // A GIF uses its own uploaded URL as the preview image; other images
                            // use the thumbnail URL stored earlier.
                            if (PictureMimeType.isUrlHasGif(result.getUrl())) {
                                body.put("iImg", result.getUrl());
                            } else {
                                body.put("iImg", thumbnailUrl);
                            }
                            body.put("size", selectedFile.length());
                            body.put("ext", "Android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postMessageBody(body);
                    }
                } else if (mediaType == 2) {
                    // For videos, selectedFile holds the generated cover, so when the cover's key
                    // finishes coverUrl is stored and the video upload starts with type 5.
                    if (key.equals(selectedFile.getName())) {
                        coverUrl = result.getUrl();
                        UploadManager.getInstance().upload(videoFile.getPath(), 5, videoFile.getName());
                    }
                    if (key.equals(videoFile.getName())) {
                        // The width and height come from the cover image, not from the video.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(selectedFile.getPath(), options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        try {
                            body.put("cHeight", height);
                            body.put("cWidth", width);
                            body.put("name", result.getUrl());
                            body.put("cImg", coverUrl);
                            // The duration is read from the local video file.
                            body.put("length", VideoUtil.getDuration(videoFile.getPath()));
                            body.put("ext", "Android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postMessageBody(body);
                    }
                } else {
                    // mediaType 3 and any other value are treated as a document. There is no key
                    // check here, so the first successful upload posts the message.
                    String shortName = FileUtil.getFileName(selectedFile.getPath());
                    shortName = NameUtil.normalize(shortName);

                    try {
                        body.put("name", shortName);
                        body.put("path", result.getUrl());
                        // The type field is derived from the normalized name.
                        body.put("type", FileUtil.getFileType(shortName));
                        body.put("size", selectedFile.length());
                        body.put("ext", "Android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    postMessageBody(body);
                }
            } else {
                hideDialogForce();
                ToastUtils.show(R.string.common_operate_fail);
            }
        }

        // Only the dialog is closed; nothing is posted and the screen stays open so the user can
        // retry.
        @Override
        public void onFail(String key, Exception e) {
            hideDialogForce();
        }

    };

    /**
     * Rebuilds the member list from the record's stored uids. Each user uid is looked up first as
     * a friend and then as a group; each group uid first as a group and then as a friend. A uid
     * that matches neither is dropped, and an exception skips only that uid. The label text is
     * restored as well.
     */
    public final void loadSelectedMembers() {
        if (groupSendRecord == null) return;
        List<ContactSelectVO> list = new ArrayList<>();
        if (groupSendRecord.getUserUidList() != null) {
            // The loop variable shadows the field, which is why this.userUid is used as the owner
            // below.
            for (String userUid : groupSendRecord.getUserUidList()) {
                try {
                    ContactEntity friend = ContactDaoManager.getInstance().getFriend(this.userUid, userUid);
                    if (friend != null) {
                        list.add(new ContactSelectVO(friend));
                    } else {
                        GroupEntity group = ContactDaoManager.getInstance().getGroup(this.userUid, userUid);
                        if (group != null) {
                            list.add(new ContactSelectVO(group));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (groupSendRecord.getGroupUidList() != null) {
            for (String groupUid : groupSendRecord.getGroupUidList()) {
                try {
                    GroupEntity group = ContactDaoManager.getInstance().getGroup(userUid, groupUid);
                    if (group != null) {
                        list.add(new ContactSelectVO(group));
                    } else {
                        ContactEntity friend = ContactDaoManager.getInstance().getFriend(userUid, groupUid);
                        if (friend != null) {
                            list.add(new ContactSelectVO(friend));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Also runs when both uid lists are null, in which case an empty list is set.
        memberAdapter.setMembers(list);
        mBinding.labelEdt.setText(groupSendRecord.getLabel());
    }

    /**
     * A cancelled result or a result without data changes nothing. Otherwise the returned
     * selectedIds string is converted to simple entries and expanded against local data; an empty
     * string passes an empty list to that expansion.
     */
    private void onContactSelected(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        String selectedIds = data.getStringExtra("selectedIds");
        List<ContactSelectVO> simpleSelectList = new ArrayList<>();
        if (!TextUtils.isEmpty(selectedIds)) {
            simpleSelectList = ContactSelectVO.fullListConvert2SimpleList(selectedIds);
        }
        List<ContactSelectVO> selectVOList = ContactSelectVO.simpleListConvert2FullList(userUid, simpleSelectList);
        memberAdapter.setMembers(selectVOList);
    }

    /**
     * Does the same conversion as onContactSelected, fed by the "groupSend" event bus channel; the
     * payload must be a String or the cast throws ClassCastException.
     */
    private void onGroupSelected(Object o) {
        List<ContactSelectVO> selectVOList;
        String selectedIds = (String) o;
        List<ContactSelectVO> simpleSelectList = new ArrayList<>();
        if (!TextUtils.isEmpty(selectedIds)) {
            simpleSelectList = ContactSelectVO.fullListConvert2SimpleList(selectedIds);
        }
        selectVOList = ContactSelectVO.simpleListConvert2FullList(userUid, simpleSelectList);
        memberAdapter.setMembers(selectVOList);
    }

    @Override
    public void onEvent() {
        // Checking the text button selects text mode; any other checked id selects attachment
        // mode.
        mBinding.typeRg.setOnCheckedChangeListener((group, checkedId) -> updateInputMode(checkedId == R.id.text_rb));
        memberAdapter.setOnItemClickListener(new GroupSendSelectMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(int position, boolean isLong) {
                // Only a long press on the last item opens the contact picker, which receives the
                // current members serialized as JSON with Gson.
                if (position == memberAdapter.getItemCount() - 1 && isLong) {
                    contactSelectLauncher.launch(ContactInviteNewActivity.createIntent(GroupSendActivity.this, new Gson().toJson(memberAdapter.getData())));
                }
            }
        });
        click(mBinding.addAttachIv, this::onAddAttachClick);
        click(mBinding.attachReselect, this::onReselectAttachClick);
        click(mBinding.sendTv, this::onSendClick);
        // Observed with this activity as the lifecycle owner.
        EventBus.getInstance().with("groupSend").observe(this, this::onGroupSelected);
    }

    private void onAddAttachClick(View view) {
        onAttachClick();
    }

    /**
     * 检查用户的上传权限后弹出附件菜单
     */
    public final void onAttachClick() {
        // The menu appears only after the authority request succeeds, so each attach tap makes one
        // network round trip.
        fetchUploadAuthority();
    }

    /**
     * Each upload permission counts as granted only when its config value is exactly the string
     * "true"; a missing config is compared as an empty string and so is false. A null result or
     * null data shows no menu.
     */
    public final void fetchUploadAuthority() {
        HttpManager.postAsync(new UserRoleAuthorityApi().setUserUid(UserManager.getInstance().getLoginModel().getUserUID()), new HttpCallback<HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean> result) {
                if (result != null && result.getData() != null) {
                    Boolean upfile = "true".equals(result.getData().getUpFile() != null ? result.getData().getUpFile().getConfigValue() : "");
                    Boolean upImgVideo = "true".equals(result.getData().getUpImageVideoFile() != null ? result.getData().getUpImageVideoFile().getConfigValue() : "");
                    showAttachMenu(upfile, upImgVideo);
                }
            }

            // Error handling is left to the base callback, and no menu is shown.
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

        });
    }

    /**
     * Picks the menu and records attachMenuType: both permissions give the full menu (0), files
     * only gives 1, media only gives 2, and neither shows an authority error and returns. The
     * Boolean arguments are unboxed here and come non-null from equals.
     */
    public final void showAttachMenu(Boolean upfile, Boolean upImgVideo) {
        String[] items = getResources().getStringArray(R.array.chat_group_send_attach_menu);
        if (upfile && upImgVideo) {
            attachMenuType = 0;
            items = getResources().getStringArray(R.array.chat_group_send_attach_menu);
        } else if (upfile) {
            attachMenuType = 1;
            items = getResources().getStringArray(R.array.chat_group_send_attach_menu_file);
        } else if (upImgVideo) {
            attachMenuType = 2;
            items = getResources().getStringArray(R.array.chat_group_send_attach_menu_img);
        } else {
            ToastUtils.show(R.string.get_user_authority_fail);
            return;
        }
        new DialogBuilder.Builder(this).setDestroyOnDismiss(true).setDismissOnBackPressed(true).moveUpToKeyboard(false).setDismissOnTouchOutside(true).asBottomList("", items, null, -1, new OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                // In the full menu, position 0 opens the media picker and any other position opens
                // the file selector; the two reduced menus ignore the position.
                switch (attachMenuType) {
                    case 0:
                        if (position == 0) {
                            // The maximum media size from UserManager is parsed as a long; a
                            // non-numeric or null value makes parseLong throw, so the default of
                            // 200 is kept.
                            String maxSize = UserManager.getInstance().getMediaMaxSize();
                            long size = 200;
                            try {
                                size = Long.parseLong(maxSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MediaPickerHelper.selectMedia(GroupSendActivity.this, size, new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // A null or empty selection does nothing.
                                    if (result == null || result.isEmpty()) {
                                        return;
                                    }
                                    handleLocalMedia(result);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            Intent intent = new Intent(GroupSendActivity.this, FileSelectorActivity.class);
                            filePickerLauncher.launch(intent);
                        }
                        break;
                    case 1:
                        //只允许上传文件
                        Intent intent = new Intent(GroupSendActivity.this, FileSelectorActivity.class);
                        filePickerLauncher.launch(intent);
                        break;
                    case 2:
                        //只允许上传视频和图片
                        String maxSize = UserManager.getInstance().getMediaMaxSize();
                        long size = 200;
                        try {
                            size = Long.parseLong(maxSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MediaPickerHelper.selectMedia(GroupSendActivity.this, size, new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                if (result == null || result.isEmpty()) {
                                    return;
                                }
                                handleLocalMedia(result);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        break;
                }
            }
        }, R.layout.pop_bottom_list, R.layout.pop_bottom_list_item).show();
    }

    /**
     * Classifies each picked item by MIME type, and each item overwrites the shared fields set by
     * earlier ones. Images are compressed in the background and then previewed. Videos are sent as
     * documents when they are over the size limit or have no cover; otherwise a cover is generated
     * in the background. Items that are neither image nor video are ignored.
     */
    public final void handleLocalMedia(ArrayList<LocalMedia> result) {
        LocalMedia localMedia = null;
        for (LocalMedia media : result) {
            if (media.getMimeType().contains("image")) {
                // The preview frame appears at once; the picture loads into it when compression
                // finishes.
                updateAttachPreview(true);
                localMedia = media;
                selectedFile = MediaPickerHelper.getMediaFile(getApplicationContext(), localMedia);
                mediaType = 1;

                // Compression runs on the IO pool. The preview loads only when it completes, and
                // the compressed file replaces selectedFile if it is a different file.
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<File>() {
                    @Override
                    public void onSuccess(File result) {
                        if (result != selectedFile) {
                            selectedFile = result;
                        }
                        mBinding.videoPlayIv.setVisibility(View.GONE);
                        mediaType = 1;
                        ImageLoader.getInstance().load(selectedFile
                                .getPath(), true).centerCrop(true)
                                .cornerRadius(ConvertUtils.dp2px(8))
                                .into(mBinding.attachIv);
                    }

                    @Override
                    public File doInBackground() {
                        // Runs on an IO thread and reads selectedFile at the moment it runs.
                        return FileUtil.compressImage(selectedFile);
                    }
                });

            } else if (media.getMimeType().contains("video")) {
                localMedia = media;
                videoFile = MediaPickerHelper.getMediaFile(getApplicationContext(), localMedia);
                // A video over the limit skips cover generation and goes as a document with
                // mediaType 3, which the send step uploads with type 7.
                if (FileSizeChecker.isOverLimit(videoFile.length())) {
                    selectedFile = videoFile;
                    mediaType = 3;
                    updateAttachPreview(false);
                    showFileInfo();
                } else {
                    updateAttachPreview(true);
                    // The loading dialog covers cover generation; failure, success and cancel each
                    // close it.
                    showLoadingDialog("");
                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<File>() {
                        @Override
                        public void onFail(Throwable t) {
                            hideDialogForce();
                        }

                        @Override
                        public File doInBackground() {
                            File cover = MediaPickerHelper.createVideoCover(getApplicationContext(), videoFile);
                            // If cover generation returned null, it is tried once more.
                            return cover != null ? cover : MediaPickerHelper.createVideoCover(getApplicationContext(), videoFile);
                        }

                        @Override
                        public void onSuccess(File result) {
                            hideDialogForce();
                            if (result != null) {
                                // The cover becomes selectedFile and is uploaded first; the video
                                // stays in videoFile and is uploaded second.
                                selectedFile = result;
                            } else {
                                // Without a cover the video is sent as a document, as one over
                                // the size limit is.
                                selectedFile = videoFile;
                                mediaType = 3;
                                updateAttachPreview(false);
                                showFileInfo();
                                return;
                            }
                            // The play icon marks the preview as a video, unlike the image path,
                            // which hides it.
                            mBinding.videoPlayIv.setVisibility(View.VISIBLE);
                            mediaType = 2;
                            ImageLoader.getInstance().load(selectedFile.getPath(), true).centerCrop(true)
                                    .cornerRadius(ConvertUtils.dp2px(8))
                                    .into(mBinding.attachIv);
                        }

                        @Override
                        public void onCancel() {
                            hideDialogForce();
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the string list "pathList" from the picker result. Each path in turn replaces
     * selectedFile, which leaves the last one, and it is shown as a document with mediaType 3.
     */
    private void onFilePickResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                List<String> pathList = intent.getStringArrayListExtra("pathList");
                if (pathList != null) {
                    for (String path : pathList) {
                        selectedFile = FileUtil.getFile(path);
                        mediaType = 3;
                        updateAttachPreview(false);
                        showFileInfo();
                    }
                }
            }
        }
    }

    private void onReselectAttachClick(View view) {
        onAttachClick();
    }

    /**
     * Returns without feedback when no members are selected, when text mode has only whitespace,
     * or when attachment mode has no file. A record's existing label id is reused; otherwise a
     * label is created first.
     */
    private void onSendClick(View view) {
        if (memberAdapter.getData().isEmpty()) return;
        if (mBinding.typeRg.getCheckedRadioButtonId() == mBinding.textRb.getId() && StringUtils.isTrimEmpty(mBinding.textEdt.getText().toString())) {
            return;
        }
        if (mBinding.typeRg.getCheckedRadioButtonId() == mBinding.attachRb.getId() && selectedFile == null) {
            return;
        }
        if (groupSendRecord != null) {
            sendGroupMessage(String.valueOf(groupSendRecord.getLabelId()));
        } else {
            createLabelAndSend();
        }
    }

    /**
     * Hides all attachment views, then in attachment mode restores the preview of any file already
     * chosen, so switching modes keeps the selection. With mediaType 0, nothing has been picked
     * yet and only the add button shows.
     */
    public final void updateInputMode(boolean textMode) {
        mBinding.textEdt.setVisibility(textMode ? View.VISIBLE : View.GONE);
        mBinding.addAttachLl.setVisibility(textMode ? View.GONE : View.VISIBLE);
        mBinding.attachReselect.setVisibility(View.GONE);
        mBinding.imageVideoLayout.setVisibility(View.GONE);
        mBinding.fileLayout.setVisibility(View.GONE);
        if (!textMode) {
            if (mediaType == 1 || mediaType == 2) {
                ImageLoader.getInstance().load(selectedFile.getPath(), true).centerCrop(true).cornerRadius(ConvertUtils.dp2px(8)).into(mBinding.attachIv);
                updateAttachPreview(true);
            } else if (mediaType == 3) {
                showFileInfo();
                updateAttachPreview(false);
            }
        }
    }

    /**
     * Shows either the image and video frame or the file card, hides the add button and shows the
     * reselect button.
     */
    public final void updateAttachPreview(boolean media) {
        mBinding.imageVideoLayout.setVisibility(media ? View.VISIBLE : View.GONE);
        mBinding.fileLayout.setVisibility(media ? View.GONE : View.VISIBLE);
        mBinding.addAttachLl.setVisibility(View.GONE);
        mBinding.attachReselect.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the file card from selectedFile; the size uses two decimals, so 1536000 bytes shows as
     * 1.46MB (1536000 / 1048576 = 1.4648).
     */
    public final void showFileInfo() {
        mBinding.fileIv.setImageResource(FileTypes.getIconResource(selectedFile.getName()));
        mBinding.fileSuffixTv.setText(FileTypes.getExtensionLabel(selectedFile.getName()));
        mBinding.fileNameTv.setText(selectedFile.getName());
        mBinding.fileSizeTv.setText(ConvertUtils.byte2FitMemorySize(selectedFile.length(), 2));
    }

    /**
     * Prepares sendMessageApi with the label id and user. Text is posted directly with mtype 0;
     * attachments start the upload chain, and the upload listener posts the body when the chain
     * ends. mtype is 1 for images, 2 for videos and 5 for documents.
     */
    public final void sendGroupMessage(String labelId) {
        showLoadingDialog("");
        sendMessageApi = new GroupSendSendMessageApi();
        sendMessageApi.setLabelId(labelId).setUserUid(userUid);
        if (mBinding.typeRg.getCheckedRadioButtonId() == mBinding.textRb.getId()) {
            JSONObject body = new JSONObject();
            try {
                // Text is sent as it was typed, without trimming; trimming is used only in the
                // emptiness check in onSendClick.
                body.put("content", mBinding.textEdt.getText().toString());
                body.put("ext", "Android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessageApi.setMtype(0);
            postMessageBody(body);
        } else {
            if (mediaType == 1) {
                sendMessageApi.setMtype(1);
                String path = selectedFile.getAbsolutePath();
                // A GIF is uploaded directly under its name, which the listener treats as the
                // final image key; other images first get a generated thumbnail.
                if (PictureMimeType.isUrlHasGif(path)) {
                    String fileName = selectedFile.getName();
                    UploadManager.getInstance().upload(path, 4, fileName);
                } else {
                    PictureFileUtils.generateThumbnail(this, selectedFile, (originPath, cutPath) -> {
                        uploadGeneratedThumbnail(4, originPath, cutPath);
                    });
                }
            } else if (mediaType == 2) {
                sendMessageApi.setMtype(2);
                // For a video this uploads the cover; the listener then uploads videoFile.
                UploadManager.getInstance().upload(selectedFile.getPath(), 4, selectedFile.getName());
            } else {
                // mediaType 3 and any other value take this document path, with upload type 7.
                sendMessageApi.setMtype(5);
                UploadManager.getInstance().upload(selectedFile.getPath(), 7, selectedFile.getName());
            }
        }
    }

    /**
     * Splits the members into user uids and group uids, creates a label from the label field, then
     * sends with the returned id. A null id closes the dialog and shows a failure toast. The
     * loading dialog stays visible into sendGroupMessage, which shows it again.
     */
    public final void createLabelAndSend() {
        showLoadingDialog("");
        Pair<List<String>, List<String>> pair = ContactSelectVO.fullListCovert2SplitList(memberAdapter.getData());
        GroupSendCreateLabelApi api = new GroupSendCreateLabelApi();
        api.setLabel(mBinding.labelEdt.getText().toString()).setUserUid(userUid).setUserUidList(pair.first).setGroupUidList(pair.second);
        HttpManager.postAsync(this, api, new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialogForce();
            }

            @Override
            public void onSucceed(HttpData<String> result) {
                if (result.getData() != null) {
                    sendGroupMessage(result.getData());
                } else {
                    hideDialogForce();
                    ToastUtils.show(getString(R.string.common_operate_fail));
                }
            }
        });
    }

    /**
     * The final step for every message type. On success it saves a local record with the same body
     * and mtype, returns RESULT_OK and closes the screen; on failure only the dialog is closed.
     */
    public final void postMessageBody(JSONObject body) {
        sendMessageApi.setBody(body.toString());
        HttpManager.postAsync(this, sendMessageApi, new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialogForce();
            }

            @Override
            public void onSucceed(HttpData<String> result) {
                hideDialogForce();
                ToastUtils.show(R.string.chat_group_send_success);
                // The body is the same object that was sent, so the saved record matches the
                // posted message.
                GroupSendRecordManager.getInstance().saveRecord(userUid, body.toString(), sendMessageApi.getMtype());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is an inner object that refers to this activity, so removing it from the
        // singleton ends that reference.
        UploadManager.getInstance().unregisterListener(uploadListener);
    }
}

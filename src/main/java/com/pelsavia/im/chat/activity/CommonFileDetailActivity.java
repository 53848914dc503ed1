/*
 * Shows one chat file's name, size and type, and lets the user download it through Aria and then
 * open it with another app. The intent extras give the name, server path and size. The name, after
 * any collect prefix, is hashed with MD5 into a key. That key is stored on the Aria task, used to
 * find its database record, and used to filter callbacks. Two fields, isDownloaded and taskId,
 * hold the download state. Every callback updates them and then calls refreshUi, which sets the
 * progress area and the button label from them.
 */
package com.pelsavia.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityFileDetailBinding;
import com.pelsavia.im.chat.pop.FileDetailActionPop;
import com.pelsavia.imsdk.cache.file.FileUtil;
import com.luck.picture.lib.utils.UiModeUtil;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import unnamed.AppSession;
import unnamed.DialogBuilder;
import unnamed.FileTypes;
import unnamed.ImageEffects;
import unnamed.PermissionHelper;
import unnamed.StorageUtils;
import unnamed.ToastUtils;

/**
 * General file detail page.
 */
public class CommonFileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    private String fileName;
    private String filePath;
    private long fileSize;
    /**
     * -1 means no Aria task is tracked. refreshUi then offers a fresh download, and
     * requestDownload creates a task instead of stopping or resuming one.
     */
    private long taskId = -1;
    /**
     * Set only from a verified local copy in bindFileInfo or from a completion callback. In
     * refreshUi it takes priority over taskId.
     */
    private boolean isDownloaded;
    private boolean isCollect=false;
    private TextView headerTitleView;

    public static void launch(Context context, String fileName, String filePath, long fileSize) {
        Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", fileName);
        intent.putExtra("path", filePath);
        intent.putExtra("size", fileSize);
        context.startActivity(intent);
    }
    /**
     * Differs from launch only in the isCollect extra, which makes initView prefix the name.
     */
    public static void launchCollect(Context context, String fileName, String filePath, long fileSize,boolean isCollect) {
        Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", fileName);
        intent.putExtra("path", filePath);
        intent.putExtra("size", fileSize);
        intent.putExtra("isCollect", isCollect);
        context.startActivity(intent);
    }
    /*-------------------------------- Base implementation-----------------------------------*/
    @Override
    public void initView() {
        fileName = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra("path");
        fileSize = getIntent().getLongExtra("size", 0);
        isCollect = getIntent().getBooleanExtra("isCollect", false);
        // The prefixed name feeds the MD5 key, the download path, and the type label and icon. For
        // example, "a.pdf" opened as a collected file becomes "collect_a.pdf". It then gets a
        // separate Aria record and local file from the same file opened through launch.
        if (isCollect) {
            // Collected files get their own name prefix.
            fileName = "collect_" + fileName;
        }
        headerTitleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Register for Aria download callbacks.
        Aria.download(this).register();
        // Must run after the prefix is applied, since bindFileInfo derives the key and local path
        // from fileName.
        bindFileInfo();
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    private void onMoreClick(View view) {
        showActionPop();
    }

    private void showActionPop() {
        FileDetailActionPop actionPop = new FileDetailActionPop(this, true)
                .setOnActionListener(new FileDetailActionPop.OnActionListener() {
                    @Override
                    public void onOpen() {
                        openOrDownload();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        // The popup is never dismissed by an outside touch. Back-cancelling is allowed only when
        // the device is not in dark mode.
        new DialogBuilder.Builder(this)
                .setCancelable(!UiModeUtil.isDarkMode(this))
                .setDismissOnTouchOutside(false)
                .setDarkTheme(UiModeUtil.isDarkMode(this))
                .setCustomPopup(actionPop)
                .show();
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }
    private void onDownloadClick(View view){
        openOrDownload();
    }
    private void setHeaderTitleText(String nameNoSuffix, String suffix) {
        ImageEffects.setEllipsizedName(headerTitleView, nameNoSuffix, "." + suffix, 2);
    }

    private void setFileNameText(String nameNoSuffix, String suffix) {
        ImageEffects.setEllipsizedName(mBinding.tvFileName, nameNoSuffix, "." + suffix, 2);
    }

    private void bindFileInfo() {
        // The name shown is the one given: a collected file's prefix is for its key and path only.
        final String shownName = getIntent().getStringExtra("name");
        final String nameNoSuffix = FileUtils.getFileNameNoExtension(shownName);
        final String suffix = FileUtils.getFileExtension(shownName);
        headerTitleView.setText(nameNoSuffix);
        // The plain text is set first. The ellipsized version is posted so it runs once the view
        // has been laid out.
        headerTitleView.post(() -> setHeaderTitleText(nameNoSuffix, suffix));
        mBinding.tvFileName.setText(shownName);
        mBinding.tvFileName.post(() -> setFileNameText(nameNoSuffix, suffix));
        // byte2FitMemorySize scales the byte count to a fitting unit with two decimals.
        mBinding.tvFileSize.setText(
                StringUtils.getString(
                        R.string.chat_file_detail_tv_file_size,
                        ConvertUtils.byte2FitMemorySize(fileSize, 2)
                )
        );
        mBinding.tvFileExtension.setText(FileTypes.getExtensionLabel(fileName));
        mBinding.ivThumbFile.setBackgroundResource(FileTypes.getIconResource(fileName));

        // Check whether the file is already downloaded locally
        String downloadPath = AppSession.getInstance().getDownloadPath(fileName, filePath);
        File file = new File(downloadPath);
        // Looks up the record whose str column holds md5(fileName), the value requestDownload
        // stores with setExtendField. The same name therefore finds the same earlier task across
        // visits.
        DownloadEntity localEntity = DbEntity.findFirst(DownloadEntity.class, "str=?", md5(fileName));
        // Only a finished task's file counts: a partial file already has the path and the total size.
        boolean isLocalAvailable = file.exists() && localEntity != null && localEntity.isComplete() && localEntity.getFileSize() == fileSize;

        isDownloaded = isLocalAvailable;
        // A record that exists without a usable file is reconciled first. With no record, or with
        // a verified file, refreshUi alone shows Download or Open.
        if (!isLocalAvailable && localEntity != null) {
            syncEntityState(localEntity);
        } else {
            refreshUi();
        }
    }

    /**
     * The label is overwritten only while the task is active, so a stopped task keeps the Continue
     * text that refreshUi set.
     */
    private void updateProgress(int percent, long currentProgress, long totalSize) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentProgress, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(totalSize, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        if (isDownloadActive()) {
            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%")
            );
        }
    }

    private void syncEntityState(DownloadEntity entity) {
        // Aria entity state codes
        switch (entity.getState()) {
            // Reaching here with a complete record means the file is missing or its size differs.
            // The record is cancelled, and taskId stays -1, so the page offers a fresh download.
            case IEntity.STATE_COMPLETE:
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            case IEntity.STATE_OTHER:
            case IEntity.STATE_FAIL:
            case IEntity.STATE_WAIT:
            case IEntity.STATE_CANCEL: {
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            }
            // Stopped or in-progress tasks are adopted. Keeping their id lets refreshUi show the
            // progress area and lets the button stop or resume them rather than start over.
            case IEntity.STATE_STOP:
            case IEntity.STATE_RUNNING:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE: {
                taskId = entity.getId();
                int percent = entity.getPercent();
                long fileSize = entity.getFileSize();
                updateProgress(percent, entity.getCurrentProgress(), fileSize);
                break;
            }
        }
        // Runs for every state, including ones no case matches, so the page always reflects the
        // final taskId.
        refreshUi();
    }

    /*-------------------------------- Aria download implementation-----------------------------------*/
    // Download key tag derived from the file name
    private String md5(String text) {
        String hex;
        try {
            // Hashes the default-charset bytes of the name and hex-encodes the digest. Equal names
            // always yield equal keys, which is what ties a task to this file.
            hex = StringUtil.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hex = null;
        }
        return hex;
    }

    private boolean isCurrentTask(DownloadTask task) {
        // Aria delivers callbacks for any download task, so each handler first checks that the
        // task's stored key matches this page's file.
        return task != null && md5(fileName).equals(task.getDownloadEntity().getStr());
    }

    @SuppressWarnings("uncheck")
    @Download.onPre
    public void onPreTask(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        refreshUi();
        // A starting task has no progress yet, so the bar and size labels are zeroed.
        updateProgress(0, 0, 0);
    }

    @SuppressWarnings("uncheck")
    @Download.onTaskRunning
    public void handleTaskRunning(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        int progress = task.getPercent();
        long totalSize = task.getFileSize();
        updateProgress(progress, task.getCurrentProgress(), totalSize);
    }

    @SuppressWarnings("uncheck")
    @Download.onTaskFail
    public void handleTaskFail(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        // Dropping the id makes refreshUi show Download, and the next click creates a new task.
        taskId = -1;
        ToastUtils.show(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        refreshUi();
    }

    @SuppressWarnings("uncheck")
    @Download.onTaskComplete
    public void handleTaskComplete(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        isDownloaded = true;
        taskId = -1;
        // The total size is used for both values, so the bar reads full. For example, a 2048-byte
        // file shows 2048 of 2048 at 100 percent.
        updateProgress(100, task.getFileSize(), task.getFileSize());
        refreshUi();
    }

    @SuppressWarnings("uncheck")
    @Download.onTaskStop
    @Download.onTaskResume
    public void handleTaskStopped(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        refreshUi();
    }

    /**
     * Queries Aria for the tracked task's current state rather than caching it. STATE_STOP is not
     * in the list, so a stopped task counts as inactive, and with no task the result is false.
     */
    private boolean isDownloadActive() {
        AbsEntity entity = taskId != -1
                ? Aria.download(this).load(taskId).getEntity()
                : null;
        return entity != null && (entity.getState() == IEntity.STATE_WAIT
                || entity.getState() == IEntity.STATE_RUNNING
                || entity.getState() == IEntity.STATE_PRE
                || entity.getState() == IEntity.STATE_POST_PRE);
    }

    /**
     * Checks are made in order. Downloaded shows Open with the progress area hidden. No task shows
     * Download. An active task shows progress and leaves the label to updateProgress. Any other
     * tracked task shows Continue.
     */
    private void refreshUi() {
        if (isDownloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_open)
            );
        } else {
            if (taskId == -1) {
                mBinding.areaTvProgress.setVisibility(View.GONE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(
                        StringUtils.getString(R.string.chat_file_detail_bt_download)
                );
            } else if (isDownloadActive()) {
                mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
            } else {
                mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(
                        StringUtils.getString(R.string.chat_file_detail_bt_continue)
                );
            }
        }
        // The button is enabled in every branch, since its click decides between open, create,
        // stop and resume.
        mBinding.btDownload.setEnabled(true);
    }

    private void openOrDownload() {
        if (isDownloaded) {
            openFile();
        } else {
            requestDownload();
        }
    }

    private void requestDownload() {
        PermissionHelper.request(new PermissionHelper.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // With no task a new one is created. Otherwise the same button toggles the
                // existing task between stop and resume.
                if (taskId == -1) {
                    // Require 20 MB of free space beyond the file size.
                    if (StorageUtils.hasEnoughSpace(fileSize + 20971520L)) {
                        // create returns the new task's id, which is kept for later stop and
                        // resume calls. The extend field and path match what bindFileInfo checks
                        // on the next visit.
                        taskId = Aria.download(this)
                                .load(ImageEffects.getDownloadUrl(filePath)).setExtendField(md5(fileName))
                                .setFilePath(
                                        AppSession.getInstance().getDownloadPath(
                                                fileName,
                                                filePath
                                        )
                                )
                                .create();
                    } else {
                        ToastUtils.show(R.string.device_storage_too_low);
                    }
                } else {
                    // Aria's stop and resume callbacks then call handleTaskStopped, which updates
                    // the page.
                    if (isDownloadActive()) {
                        Aria.download(this).load(taskId).stop();
                    } else {
                        Aria.download(this).load(taskId).resume();
                    }
                }
            }
        });
    }

    private void openFile() {
        // Uses the same path that bindFileInfo checks and requestDownload writes to.
        File file = FileUtil.getFile(AppSession.getInstance().getDownloadPath(fileName, filePath));
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        String authority = com.blankj.utilcode.util.Utils.getApp().getPackageName() + ".fileprovider";
        // A content URI is required because a raw file path cannot be shared with other apps.
        // getUriForFile needs a FileProvider declared with this package-based authority.
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
        // No MIME type is set, so the system picks handlers from the URI alone. If none exists,
        // the catch shows a toast.
        intent.setData(contentUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }
}

/*
 * Shows one chat file message and lets the user download, open or forward it. initView reads
 * chatId and msgFp from the intent and looks the message up. bindFileInfo then fills in name, size
 * and icon, and decides from the local path and any stored Aria task whether the file is ready, in
 * progress or absent. The Aria callbacks, filtered by isCurrentTask, and the button handlers all
 * change the shared state localFileExists, downloadId and msgBean, and they finish in
 * updateButtonState, which turns that state into the button label and visible views. A finished
 * download goes through processLocalFile, which decrypts the file when needed and saves the path
 * through AppSession.
 */
package com.pelsavia.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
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
import com.blankj.utilcode.util.Utils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityFileDetailBinding;
import com.pelsavia.im.chat.pop.FileDetailActionPop;
import com.pelsavia.imsdk.cache.file.FileUtil;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AppSession;
import unnamed.DialogBuilder;
import unnamed.FileDecryptor;
import unnamed.FileEncryption;
import unnamed.FileTypes;
import unnamed.ImageEffects;
import unnamed.LoganLogger;
import unnamed.PermissionHelper;
import unnamed.StorageUtils;
import unnamed.ToastUtils;

public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {
    /**
     * -1 means no download task is tracked; otherwise it holds the Aria task id used by
     * isDownloading, stop and resume.
     */
    public long downloadId = -1;
    public MsgBean msgBean;
    /**
     * True once a local copy is known; while set, the button opens the file instead of downloading
     * it.
     */
    public boolean localFileExists;
    public String chatId, msgFp;
    public boolean isGroup;
    public TextView headerTitle;
    /**
     * Holds the display name in first and the size in bytes in second, both from
     * ImageEffects.getFileInfo; the size also feeds the free-space check before a download.
     */
    public Pair<String, Long> fileInfo;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        headerTitle = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Both extras are required, because the message lookup needs them; without them the screen
        // closes right after the toast.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            //不存在此消息
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        msgBean = AppSession.getInstance().findMessage(chatId, msgFp);
        if (msgBean == null) {
            //不存在此消息
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        //--------------------展示文件基本信息等-----------------------
        bindFileInfo();

        // Registers this activity with Aria so its @Download-annotated methods receive task
        // events; this is reached only when the message was found.
        Aria.download(this).register();
    }

    public final void bindFileInfo() {
        fileInfo = ImageEffects.getFileInfo(msgBean);
        String fileName = FileUtils.getFileNameNoExtension(fileInfo.first);
        String fileExt = FileUtils.getFileExtension(fileInfo.first);

        headerTitle.setText(fileInfo.first);
        // The full name is set first so something shows at once; the posted call runs later on the
        // UI thread and replaces it with the shortened form that keeps the extension.
        headerTitle.post(() -> setTitleText(fileName, fileExt));

        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(() -> setFileNameText(fileName, fileExt));
        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size, ConvertUtils.byte2FitMemorySize(fileInfo.second, 2)));
        mBinding.tvFileExtension.setText(FileTypes.getExtensionLabel(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(FileTypes.getIconResource(fileInfo.first));

        // 检查文件是否存在于本地
        localFileExists = !TextUtils.isEmpty(msgBean.getLocalFilePath()) && FileUtils.isFileExists(msgBean.getLocalFilePath());

        // Tasks are looked up by the message fp, which is the extend field set when the task
        // is created, and isCurrentTask matches on the same field.
        DownloadEntity entity = DbEntity.findFirst(DownloadEntity.class, "str=?", msgBean.getFp());

        // A present file wins over any stored task: the task is cancelled and downloadId stays -1,
        // so updateButtonState shows the open label.
        if (localFileExists) {
            //若本地文件存在则取消相关下载任务
            if (entity != null) {
                Aria.download(this).load(entity.getId()).cancel();
            }
        } else {
            //本地不存在文件，则检查是否有相关的下载任务
            if (entity != null) {
                handleEntityState(entity);
                // handleEntityState ends with its own updateButtonState, so returning here avoids
                // a second call.
                return;
            }
            //若没找到相关下载任务则更新下载按钮
        }
        updateButtonState();
    }

    // 正确处理预提示状态
    @Download.onPre
    public void onDownloadPre(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateButtonState();
        // Resets the sizes and the bar to zero until the first running event reports real numbers.
        updateProgress(0, 0, 0);
    }

    // 下载进度更新
    @Download.onTaskRunning
    public void onDownloadProgress(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        int percent = task.getPercent();
        long fileSize = task.getFileSize();
        long progressSize = task.getCurrentProgress();
        updateProgress(percent, progressSize, fileSize);
    }

    // 下载完成处理
    @Download.onTaskComplete
    public void onDownloadComplete(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Both fields change before updateProgress. With downloadId at -1, isDownloading is false,
        // so updateProgress(100, ...) leaves the label alone and updateButtonState then sets the
        // open label.
        localFileExists = true;
        downloadId = -1;
        processLocalFile(task.getDownloadEntity().getFilePath());
        long fileSize = task.getFileSize();
        updateProgress(100, fileSize, fileSize);
        updateButtonState(); // 更新按钮状态
    }

    // 下载失败处理
    @Download.onTaskFail
    public void onDownloadFail(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Forgetting the id makes the next button press create a new task instead of resuming the
        // failed one.
        downloadId = -1;
        // 显示失败提示
        ToastUtils.show(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        updateButtonState();
    }

    // 停止/恢复处理
    @Download.onTaskStop
    @Download.onTaskResume
    public void onDownloadStateChanged(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateButtonState();
    }

    // 状态判断方法
    public final boolean isCurrentTask(DownloadTask task) {
        // Aria events are filtered to this message by comparing the task extend field with its fp. A
        // null task is ignored.
        return task != null && msgBean.getFp().equals(task.getDownloadEntity().getStr());
    }

    /**
     * True only for a tracked task whose stored state is wait, running, pre or post-pre. A stopped
     * task counts as not downloading, which is what makes updateButtonState show the continue
     * label.
     */
    public final boolean isDownloading() {
        AbsEntity entity = downloadId != -1 ?
                Aria.download(this).load(downloadId).getEntity() : null;
        return entity != null &&
                (entity.getState() == IEntity.STATE_WAIT ||
                        entity.getState() == IEntity.STATE_RUNNING ||
                        entity.getState() == IEntity.STATE_PRE ||
                        entity.getState() == IEntity.STATE_POST_PRE);
    }

    /**
     * Restores the screen from a task found in Aria's database for this message, used only when no
     * local file exists.
     */
    public final void handleEntityState(DownloadEntity entity) {
        switch (entity.getState()) {
            // These tasks are dropped and downloadId stays -1, so the button offers a fresh
            // download.
            case IEntity.STATE_OTHER, IEntity.STATE_FAIL, IEntity.STATE_WAIT, IEntity.STATE_CANCEL -> {
                // 取消该任务，之后重新开始下载
                Aria.download(this).load(entity.getId()).cancel(true);
            }
            // A completed task counts only if its file is still on disk; otherwise it is cancelled
            // like a failed one.
            case IEntity.STATE_COMPLETE -> {
                String filePath = entity.getFilePath();
                if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                    localFileExists = true;
                    processLocalFile(entity.getFilePath());
                } else {
                    Aria.download(this).load(entity.getId()).cancel(true);
                }
            }
            case IEntity.STATE_STOP, IEntity.STATE_RUNNING, IEntity.STATE_PRE, IEntity.STATE_POST_PRE -> {
                // 已停止或正在下载的任务，记录任务并显示进度
                downloadId = entity.getId();
                int percent = entity.getPercent();
                long fileSize = entity.getFileSize();
                long progressSize = entity.getCurrentProgress();
                updateProgress(percent, progressSize, fileSize);
            }
            default -> {
            }
        }
        updateButtonState();
    }

    /**
     * Records the path on the message at once, then saves it through AppSession. An encrypted file
     * is first decrypted on an IO thread, and the decrypted path replaces the stored one when that
     * finishes.
     */
    public final void processLocalFile(String localFilePath) {
        msgBean.setLocalFilePath(localFilePath);
        if (FileEncryption.isEncrypted(localFilePath)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public String doInBackground() throws IOException {
                    // Runs off the UI thread and returns the path of the decrypted copy; until
                    // onSuccess runs, msgBean keeps the encrypted path.
                    return FileDecryptor.decrypt(msgBean.getLocalFilePath());
                }

                @Override
                public void onFail(Throwable t) {
                    // On failure the message keeps the encrypted path and AppSession is not
                    // updated.
                    super.onFail(t);
                    //在日志中记录解密失败的原因
                    LoganLogger.getInstance().log("EncryptFile", String.format("文件解密失败，调用类：%s,失败原因：%s",
                            FileDetailActivity.class.getSimpleName(), t.toString()));
                }

                @Override
                public void onSuccess(String result) {
                    msgBean.setLocalFilePath(result);
                    AppSession.getInstance().updateLocalFilePath(chatId, msgBean.getFp(), result);
                }
            });
        } else {
            AppSession.getInstance().updateLocalFilePath(chatId, msgBean.getFp(), localFilePath);
        }
    }

    // 更新进度显示
    public final void updateProgress(int percent, long progressSize, long fileSize) {
        // The sizes and bar always update, but the button label changes only while isDownloading
        // holds, so a stopped or finished task keeps the label set by updateButtonState.
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(progressSize, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(fileSize, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        if (isDownloading()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%"));
        }
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onRightIconClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    // 右侧图标点击处理（更多按钮）
    private void onRightIconClick(View view) {
        showActionPop();
    }

    /**
     * Open in the popup behaves like the main button: it opens a local file, or else starts, stops
     * or resumes the download.
     */
    public final void showActionPop() {
        FileDetailActionPop pop = new FileDetailActionPop(this).setOnActionListener(new FileDetailActionPop.OnActionListener() {
            @Override
            public void onOpen() {
                if (localFileExists) {
                    // 文件已存在，直接打开
                    openFile();
                } else {
                    // 文件不存在，触发下载
                    checkPermissionAndDownload();
                }
            }

            @Override
            public void onForward() {
                forwardToContact();
            }
        });
        new DialogBuilder.Builder(this)
                .setLightStatusBar(!UiModeUtil.isDarkMode(this))
                .setDismissOnTouchOutside(false)
                .setDarkTheme(UiModeUtil.isDarkMode(this))
                .setCustomPopup(pop)
                .show();
    }

    public final void forwardToContact() {
        // The selection screen receives the chat id, this message's fp and whether the message
        // came from a group chat.
        Intent intent = new Intent(FileDetailActivity.this, ContactsSelectActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgBean.getFp());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    // 按钮点击处理
    private void onDownloadClick(View view) {
        if (localFileExists) {
            // 文件已存在，直接打开
            openFile();
        } else {
            // 文件不存在，触发下载
            checkPermissionAndDownload();
        }
    }

    /**
     * Depends on msgBean's local path set by processLocalFile; the file is handed to other apps as
     * a content URI rather than a file path.
     */
    public final void openFile() {
        // 获取本地文件
        File file = FileUtil.getFile(msgBean.getLocalFilePath());

        Intent intent = new Intent();
        // 设置Intent参数
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 授予目标应用临时权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);

        // 生成Content URI
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(
                getApplicationContext(),
                authority,
                file
        );

        // 设置Data
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    /**
     * One entry point toggles the download once permission is granted: with no tracked task it
     * creates one, a downloading task is stopped, and any other tracked task is resumed.
     */
    public final void checkPermissionAndDownload() {
        PermissionHelper.request(new PermissionHelper.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                if (downloadId == -1) {
                    // Requires the file size plus a 20 MB margin to be free; for a 5 MB file that
                    // is 5 * 1048576 + 20971520 = 26214400 bytes.
                    if (StorageUtils.hasEnoughSpace(fileInfo.second + 20 * 1024 * 1024)) {
                        // The message fp goes into the extend field, which is what isCurrentTask
                        // and the database lookup in bindFileInfo match on; create returns the id
                        // stored in downloadId.
                        downloadId = Aria.download(this)
                                .load(ImageEffects.getDownloadUrl(msgBean.getFilePath())).setExtendField(msgBean.getFp())
                                .setFilePath(AppSession.getInstance().getDownloadFilePath(chatId, msgBean))
                                .create();
                    } else {
                        ToastUtils.show(R.string.device_storage_too_low);
                    }
                } else if (isDownloading()) {
                    Aria.download(this).load(downloadId).stop();
                } else {
                    Aria.download(this).load(downloadId).resume();
                }
            }
        });
    }

    private void setTitleText(String fileName, String fileExt) {
        ImageEffects.setEllipsizedName(headerTitle, fileName, "." + fileExt, 2);
    }

    private void setFileNameText(String fileName, String fileExt) {
        ImageEffects.setEllipsizedName(mBinding.tvFileName, fileName, "." + fileExt, 2);
    }

    /**
     * There are three outcomes. A local file shows the open label and the not-supported text. A
     * tracked task shows the progress area, labelled continue when it is not downloading. No task
     * shows the download label. The downloading case keeps whatever label updateProgress last set.
     */
    public final void updateButtonState() {
        if (localFileExists) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else {
            if (downloadId != -1) {
                if (isDownloading()) {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                } else {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                    mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
                }
            } else {
                mBinding.areaTvProgress.setVisibility(View.GONE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
            }
        }
        // The button is enabled in every branch, so a tap is possible in every state.
        mBinding.btDownload.setEnabled(true);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }
}

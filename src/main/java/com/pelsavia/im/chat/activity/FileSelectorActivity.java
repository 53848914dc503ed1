/*
 * Lets the user choose files to send from a chat, either by ticking items in a grouped list or by
 * picking one file with the system picker, and hands the chosen paths back to the caller as a
 * "pathList" string-list extra with RESULT_OK. After storage permission is granted, initView loads
 * the list directly, or first asks AppSession for the chat's files when a chatId was passed; both
 * paths end in loadFileList. loadFileList shows a placeholder video group at index 0 at once, then
 * replaces it with the result of the MediaStore video scan run on an IO thread. Adapter selection
 * changes drive the header send button, and send or a successful pick both finish through
 * finishWithPaths.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.FileSelectorAdapter;
import com.pelsavia.im.chat.databinding.ActivityFileSelectorBinding;
import com.pelsavia.im.chat.pop.FileSelectorChangeDirPopup;
import com.luck.picture.lib.utils.UiModeUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.DialogBuilder;
import unnamed.FileNameFormatter;
import unnamed.PermissionHelper;
import unnamed.ReceivedFile;
import unnamed.ToastUtils;
import unnamed.UriPathResolver;
import unnamed.UserManager;
import unnamed.VideoThumbnailHelper;

public class FileSelectorActivity extends BaseActivity<ActivityFileSelectorBinding> {

    /**
     * Built in initAdapter; once loadFileList runs, its list always holds the video group at index
     * 0, which the task's onSuccess overwrites by position.
     */
    public FileSelectorAdapter adapter;
    /**
     * Must be assigned before any selection change, since updateSendButton writes to it without a
     * null check.
     */
    public TextView headerSendButton;
    public String chatId;
    /**
     * Kept so onDestroy can cancel the scan still running on the IO pool.
     */
    public ThreadUtils.Task loadTask;
    /**
     * Registered while the activity is being constructed, as androidx requires registration before
     * the activity starts; results arrive in onPickResult.
     */
    public final ActivityResultLauncher<Intent> pickFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPickResult
    );

    /**
     * Called from the background task, so the MediaStore query and thumbnail work stay off the UI
     * thread; with 3 videos found the title is formatted with 3.
     */
    public final FileSelectorAdapter.GroupNode buildLocalVideoNode() {
        List<BaseNode> files = queryLocalVideos();
        FileSelectorAdapter.GroupNode videoNode = new FileSelectorAdapter.GroupNode();
        videoNode.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, files.size()));
        videoNode.setChildNode(files);
        return videoNode;
    }

    /**
     * The picker only opens once permission is granted; it asks for a single openable,
     * device-local file of any MIME type.
     */
    public final void openFilePicker() {
        PermissionHelper.request(new PermissionHelper.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                pickFileLauncher.launch(i);
            }
        });

    }

    /**
     * Uses the loading text in the count slot and has no children, so the group shows at once
     * while the scan runs.
     */
    public final FileSelectorAdapter.GroupNode createEmptyVideoNode() {
        ArrayList<BaseNode> empty = new ArrayList<>();
        FileSelectorAdapter.GroupNode node = new FileSelectorAdapter.GroupNode();
        node.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, StringUtils.getString(R.string.http_loading)));
        node.setChildNode(empty);
        return node;
    }

    /**
     * Items are flagged as received, whereas local video items set the flag to false; names pass
     * through FileNameFormatter, while path, size and time are copied as given.
     */
    public final FileSelectorAdapter.GroupNode buildReceivedNode(ArrayList<ReceivedFile> filesReceived) {
        FileSelectorAdapter.GroupNode node = new FileSelectorAdapter.GroupNode();
        node.setTitle(StringUtils.getString(R.string.chat_file_selector_type_received));
        List<BaseNode> items = new ArrayList<>();
        for (ReceivedFile item : filesReceived) {
            FileSelectorAdapter.FileItem data = new FileSelectorAdapter.FileItem();
            data.setReceived(true);
            data.setName(FileNameFormatter.format(item.getName()));
            data.setPath(item.getPath());
            data.setSize(item.getSize());
            data.setTime(item.getTime());
            items.add(data);
        }
        node.setChildNode(items);
        return node;
    }

    @Override
    public void initView() {
        // A missing or empty chatId means the list is built without a received-files group.
        chatId = getIntent().getStringExtra("chatId");
        headerSendButton = mBinding.getRoot().findViewById(R.id.header_bt_send);
        initAdapter();
        ((TextView) mBinding.getRoot().findViewById(R.id.tv_title)).setText(getString(R.string.chat_file_selector_title_in_chat, getString(R.string.app_name)));
        // Nothing is loaded until permission is granted.
        PermissionHelper.request(new PermissionHelper.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                if (TextUtils.isEmpty(chatId)) {
                    loadFileList(null);
                } else {
                    loadChatFiles();
                }

            }
        });

    }

    /**
     * The listener fires on every selection change, so the send button count and visibility always
     * track the adapter's selection.
     */
    public final void initAdapter() {
        adapter = new FileSelectorAdapter(new FileSelectorAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                updateSendButton();
            }
        });
        mBinding.rv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.setNestedScrollingEnabled(false);
    }

    /**
     * Only onPickFile does anything; cancelling the popup leaves the screen as it is.
     */
    public final void showChangeDirPopup() {
        FileSelectorChangeDirPopup popup = new FileSelectorChangeDirPopup(this);
        popup.setCallback(new FileSelectorChangeDirPopup.Callback() {
            @Override
            public void onPickFile() {
                openFilePicker();
            }

            @Override
            public void onCancel() {

            }
        });
        new DialogBuilder.Builder(this)
                .setLightStatusBar(!UiModeUtil.isDarkMode(this))
                .setShadowBackground(false)
                .setDarkTheme(UiModeUtil.isDarkMode(this))
                .setAnchorView(mBinding.areaHeader.attach)
                .setCustomPopup(popup)
                .show();
    }

    /**
     * A cancelled picker or missing data returns silently, while a null Uri or a Uri that cannot
     * be turned into a file path shows an error toast instead.
     */
    private void onPickResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;

        Intent data = result.getData();
        if (data == null) return;

        Uri uri = data.getData();
        if (uri == null) {
            ToastUtils.show(R.string.chat_file_selector_error_invalid);
            return;
        }

        String path = UriPathResolver.getPath(this, uri);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(R.string.chat_file_selector_error_invalid);
            return;
        }

        // Size limit in MB, 200 when the configured value can't be parsed
        String maxSizeStr = UserManager.getInstance().getMaxFileSize();
        long maxSize = 200L;
        try {
            maxSize = Long.parseLong(maxSizeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The limit is in megabytes, so with the default of 200 a file passes up to 209,715,200
        // bytes; the comparison is strict, so a file of exactly that size is accepted.
        if (FileUtils.getLength(path) > maxSize * 1024 * 1024) {
            ToastUtils.show(R.string.ps_select_above_max_size);
            return;
        }

        // A picked file goes through the same exit as list selection, as a one-element list.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        finishWithPaths(paths);
    }

    /**
     * AppSession calls back into loadFileList with the chat's received files, and loadFileList
     * hides this dialog before showing its own.
     */
    public final void loadChatFiles() {
        showLoadingDialog("");
        AppSession.getInstance().queryChatFiles(chatId, this::loadFileList);
    }

    /**
     * filesReceived may be null, which leaves out the received group and shows only the video
     * group.
     */
    public final void loadFileList(ArrayList<ReceivedFile> filesReceived) {
        hideDialog();
        // Stops here if the activity is already closing, so no task is started for a screen being
        // torn down.
        if (isFinishing()) return;

        showLoadingDialog("");
        loadTask = new ThreadUtils.SimpleTask<FileSelectorAdapter.GroupNode>() {
            @Override
            public FileSelectorAdapter.GroupNode doInBackground() {
                // The groups are built on the IO thread, but adapter.setList is posted to the UI
                // thread because RecyclerView adapters must only be changed there.
                List<BaseNode> homeItems = new ArrayList<>();
                // Added first so the video group sits at index 0, the position onSuccess replaces.
                homeItems.add(createEmptyVideoNode());
                if (filesReceived != null) {
                    homeItems.add(buildReceivedNode(filesReceived));
                }

                // Show the list right away; the video group is replaced once the scan is done
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(homeItems);
                        hideDialog();
                    }
                });

                // This is the slow step; its result reaches onSuccess on the UI thread.
                return buildLocalVideoNode();
            }

            @Override
            public void onSuccess(FileSelectorAdapter.GroupNode videoNode) {
                // Swaps only the first group and notifies that one row instead of resetting the
                // whole list.
                adapter.getData().set(0, videoNode);
                adapter.notifyItemChanged(0);
                hideDialog();
            }

            @Override
            public void onCancel() {
                // Cancellation, for example from onDestroy, and failure both still hide the
                // loading dialog.
                super.onCancel();
                hideDialog();
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                hideDialog();
            }
        };
        ThreadUtils.executeByIo(loadTask);
    }

    /**
     * Reads all MediaStore video rows in the default sort order and keeps only rows whose DATA
     * path is an existing file. Any exception during the query or the loop ends the scan early,
     * and the items added before it are still returned.
     */
    public final List<BaseNode> queryLocalVideos() {
        List<BaseNode> videoFiles = new ArrayList<>();
        ContentResolver contentResolver = AppSession.getInstance().getContext().getContentResolver();
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null,
                    MediaStore.Video.Media.DEFAULT_SORT_ORDER
            );

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (!FileUtils.isFile(path)) continue;

                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                FileSelectorAdapter.FileItem file = new FileSelectorAdapter.FileItem();
                file.setReceived(false);
                file.setName(name);
                file.setPath(path);
                file.setSize(size);
                // A thumbnail file is created for every listed video, and its absolute path is
                // stored on the item.
                file.setThumbPath(VideoThumbnailHelper.createThumbnail(getApplicationContext(), FileUtils.getFileByPath(path), 10).getAbsolutePath());
                videoFiles.add(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return videoFiles;
    }

    /**
     * An empty list does nothing and leaves the activity open, so pressing send with nothing
     * ticked has no effect.
     */
    public final void finishWithPaths(ArrayList<String> pathList) {
        if (pathList.size() <= 0) return;

        Intent data = new Intent();
        data.putStringArrayListExtra("pathList", pathList);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public final void sendSelectedFiles() {
        // Guards against a send before initAdapter has created the adapter.
        if (adapter == null) return;

        ArrayList<String> selected = new ArrayList<>();
        for (FileSelectorAdapter.FileItem item : adapter.getSelectedItems()) {
            selected.add(item.getPath());
        }
        finishWithPaths(selected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the running scan and its later callbacks from touching this activity's
        // views.
        ThreadUtils.cancel(loadTask);
        loadTask = null;
    }

    /**
     * With 0 items selected the button becomes INVISIBLE, which keeps its layout space; with 2 it
     * shows the count text formatted with 2.
     */
    @SuppressLint("SetTextI18n")
    public final void updateSendButton() {
        int selectedCount = adapter.getSelectedItems().size();
        headerSendButton.setText(StringUtils.getString(R.string.chat_file_selector_send_num, selectedCount));
        headerSendButton.setVisibility(selectedCount <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onEvent() {
        // The send handler is bound to the same view updateSendButton shows and hides.
        click(mBinding.getRoot().findViewById(R.id.header_bt_back), this::onBackClicked);
        click(headerSendButton, this::onSendClicked);
        click(mBinding.getRoot().findViewById(R.id.bt_selector), this::onChangeDirClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onChangeDirClicked(View view) {
        showChangeDirPopup();
    }

    private void onSendClicked(View view) {
        sendSelectedFiles();
    }
}

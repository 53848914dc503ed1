/*
 * Forwards Aria download callbacks to one CommonFileDetailActivity's handler methods. setListener
 * casts and stores the activity, and it must run before any callback, because each callback calls
 * straight into that stored field.
 */
package com.pelsavia.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class CommonFileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private CommonFileDetailActivity activity;

    @Override
    public void setListener(Object obj) {
        this.activity = (CommonFileDetailActivity) obj;
    }

    @Override
    public void onPre(DownloadTask downloadTask) {
        this.activity.onPreTask(downloadTask);
    }

    @Override
    public void onTaskRunning(DownloadTask downloadTask) {
        this.activity.handleTaskRunning(downloadTask);
    }

    @Override
    public void onTaskFail(DownloadTask downloadTask, Exception exc) {
        this.activity.handleTaskFail(downloadTask);
    }

    @Override
    public void onTaskComplete(DownloadTask downloadTask) {
        this.activity.handleTaskComplete(downloadTask);
    }

    @Override
    public void onTaskStop(DownloadTask downloadTask) {
        this.activity.handleTaskStopped(downloadTask);
    }

    @Override
    public void onTaskResume(DownloadTask downloadTask) {
        // A resume goes to the same handler as a stop. That handler only rebuilds the page from
        // the task's current Aria state.
        this.activity.handleTaskStopped(downloadTask);
    }
}

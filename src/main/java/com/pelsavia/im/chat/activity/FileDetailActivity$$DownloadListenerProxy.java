/*
 * Forwards each Aria download event for a task to the matching method of the FileDetailActivity it
 * was given. onTaskResume and onTaskStop both land in onDownloadStateChanged, and a failure's
 * exception is dropped.
 */
package com.pelsavia.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 下载任务回调代理，将Aria的任务事件转发给FileDetailActivity
 */
public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private FileDetailActivity obj;

  /**
   * Must be called before any event arrives, because every other method calls through obj without
   * a null check.
   */
  @Override public void setListener(Object obj) {
    this.obj = (FileDetailActivity)obj;
  }

  @Override public void onPre(DownloadTask task) {
    obj.onDownloadPre(task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    obj.onDownloadStateChanged(task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    obj.onDownloadStateChanged(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.onDownloadProgress(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.onDownloadComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.onDownloadFail(task);
  }
}

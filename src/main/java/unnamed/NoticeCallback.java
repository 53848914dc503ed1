package unnamed;

import com.pelsavia.imsdk.db.greendao.GroupEntity;

/** A group notice as the server holds it now, on the main thread; code 41034 when it has been deleted. */
public interface NoticeCallback {
    void onSuccess(GroupEntity.GroupNoticeDTO notice);

    void onFail(int code, String message);
}

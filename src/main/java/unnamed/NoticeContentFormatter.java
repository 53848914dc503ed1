package unnamed;

import com.pelsavia.imsdk.db.greendao.GroupEntity;

/** The text a notice shows: its content, "" when there is no notice. */
public class NoticeContentFormatter {
    public static String format(GroupEntity.GroupNoticeDTO notice) {
        return notice == null || notice.getContent() == null ? "" : notice.getContent();
    }
}

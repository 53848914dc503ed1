package unnamed;

import com.pelsavia.imsdk.db.greendao.GroupEntity;

/** The text of a group's notice bar. */
public class NoticeTextFormatter {
    public static CharSequence format(GroupEntity.GroupNoticeDTO notice) {
        return notice == null || notice.getContent() == null ? "" : notice.getContent().replace('\n', ' ');
    }
}

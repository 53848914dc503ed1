package com.pelsavia.im.chat.api;

import java.io.Serializable;
import java.util.List;

import unnamed.ApiRequest;

/** A page of the user's broadcasts, newest first; each with its label, recipients and message. */
public class GroupSendMessagesApi implements ApiRequest {
    public int pageNumber;
    public int pageSize;
    public String userUid;

    @Override
    public String getApi() {
        return "/groupSend/messages";
    }

    public GroupSendMessagesApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupSendMessagesApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GroupSendMessagesApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class Result {
        public int total;
        public List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        /** One broadcast (task): mtype 0 text, 1 image, 2 video, 5 file; body the message as JSON. */
        public static class RecordsBean implements Serializable {
            public long id;
            public long labelId;
            public String label;
            public List<String> userUidList;
            public List<String> groupUidList;
            public int mtype;
            public String body;
            public long createTime;
            public int memberCount;
            public int errorCount;

            public long getId() {
                return id;
            }

            public long getLabelId() {
                return labelId;
            }

            public String getLabel() {
                return label;
            }

            public List<String> getUserUidList() {
                return userUidList;
            }

            public List<String> getGroupUidList() {
                return groupUidList;
            }

            public int getMtype() {
                return mtype;
            }

            public String getBody() {
                return body;
            }
        }
    }

    /** The body of an image broadcast: the picture's URL (name) and its thumbnail's (iImg). */
    public static class ImageBody {
        public String name;
        public String iImg;

        public String getName() {
            return name;
        }

        public String getiImg() {
            return iImg;
        }
    }

    /** The body of a video broadcast: the video's URL (name) and its cover's (cImg). */
    public static class VideoBody {
        public String name;
        public String cImg;

        public String getName() {
            return name;
        }

        public String getcImg() {
            return cImg;
        }
    }

    /** The body of a file broadcast: its name, URL (path) and size. */
    public static class FileBody {
        public String name;
        public String path;
        public long size;

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }
    }
}

package unnamed;

import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.cache.file.FileUtil;

import java.util.Locale;
import java.util.Set;

/** A file's type as the file pages show it: its extension as a label, and an icon for its kind. */
public class FileTypeIcons {
    private static final Set<String> DOCUMENTS = Set.of("doc", "docx", "txt", "pdf", "xls", "xlsx", "ppt", "pptx", "csv", "md");
    private static final Set<String> ARCHIVES = Set.of("zip", "rar", "7z", "tar", "gz", "apk");
    private static final Set<String> MEDIA = Set.of("jpg", "jpeg", "png", "gif", "webp", "mp4", "mov", "mp3", "wav", "m4a", "amr");

    /** "PDF" for "a.pdf"; "?" when the name has no extension. */
    public static CharSequence getExtensionLabel(String fileName) {
        String type = FileUtil.getFileType(fileName);
        return type.isEmpty() ? "?" : type.toUpperCase(Locale.ROOT);
    }

    public static int getIconRes(String fileName) {
        String type = FileUtil.getFileType(fileName);
        if (DOCUMENTS.contains(type)) {
            return R.drawable.file_icon_document;
        }
        if (ARCHIVES.contains(type)) {
            return R.drawable.file_icon_archive;
        }
        return MEDIA.contains(type) ? R.drawable.file_icon_media : R.drawable.file_icon_other;
    }
}

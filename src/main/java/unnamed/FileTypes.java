package unnamed;

import com.pelsavia.base.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** What a file is by its name's extension: the label shown on its icon and the icon itself. */
public class FileTypes {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> MEDIA = Arrays.asList("mp4", "mov", "avi", "mkv", "3gp", "webm", "mp3", "wav", "aac", "m4a", "amr");
    private static final List<String> DOCUMENTS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "rtf", "md");

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The extension in capitals ("PDF"); "" for a name without one. */
    public static CharSequence getExtensionLabel(String fileName) {
        return extension(fileName).toUpperCase(Locale.ROOT);
    }

    public static int getIconResource(String fileName) {
        String ext = extension(fileName);
        if (IMAGES.contains(ext)) {
            return R.drawable.ic_file_image;
        }
        if (MEDIA.contains(ext)) {
            return R.drawable.ic_file_video;
        }
        return DOCUMENTS.contains(ext) ? R.drawable.ic_file_document : R.drawable.ic_file_other;
    }
}

package org.brisarex.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public final class FileUtil {
    private FileUtil() {
    }

    /** The external storage directory when it is mounted, otherwise "". */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return "";
    }

    /**
     * An ACTION_VIEW intent (new task) for the file, typed by its extension: apk as a package
     * archive, others by MimeTypeMap, an unknown extension as any.
     */
    public static Intent getIntentType(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        String type;
        if ("apk".equals(ext)) {
            type = "application/vnd.android.package-archive";
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type == null) {
                type = "*/*";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

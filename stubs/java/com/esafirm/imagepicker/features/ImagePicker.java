// Stand-in for ImagePicker (com.esafirm.imagepicker): picks a single image through the system's
// picker (ACTION_GET_CONTENT, image/*) and hands it back as a file: a picked content Uri is copied
// into a file under the app's cache directory, so Image.getPath() is a real file path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {

    /** Request code the picker is started with; shouldHandle answers for it. */
    public static final int RC_IMAGE_PICKER = 553;

    private static final String DEFAULT_DIRECTORY = "imagepicker";

    /** Set by start(): where the picked images are copied when the answer comes back. */
    private static Context appContext;
    private static String copyDirectory = DEFAULT_DIRECTORY;
    private static int copyCount;

    private final Activity activity;
    private String imageDirectory = DEFAULT_DIRECTORY;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** Single mode: one image is picked (the only mode this stand-in has). */
    public ImagePicker single() {
        return this;
    }

    /** Whether the picker may offer the camera: the system picker offers its own sources. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /** Name of the directory the picked image is kept in. */
    public ImagePicker imageDirectory(String directory) {
        if (directory != null && directory.length() > 0) {
            this.imageDirectory = directory;
        }
        return this;
    }

    public void start() {
        appContext = activity.getApplicationContext();
        copyDirectory = imageDirectory;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked image, or null when the answer carries none. */
    public static Image getFirstImageOrNull(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        ClipData clip = data.getClipData();
        if (uri == null && clip != null && clip.getItemCount() > 0) {
            uri = clip.getItemAt(0).getUri();
        }
        if (uri == null) {
            return null;
        }
        return new Image(toFilePath(uri));
    }

    private static String toFilePath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        String type;
        try {
            type = resolver.getType(uri);
        } catch (RuntimeException e) {
            type = null;
        }
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension == null) {
            extension = "jpg";
        }
        File dir = new File(appContext.getCacheDir(), copyDirectory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (copyCount++) + "." + extension);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

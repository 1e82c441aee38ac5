package com.pelvatia.myapplication;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has the media scanner scan one saved file, so it shows in the gallery. The connection that
 * MediaScannerConnection.scanFile opens is closed by it when the scan is done.
 */
public class MediaScanner {
    public MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}

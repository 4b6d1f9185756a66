// Stand-in for the game build's asset unpacker (com.example.utils.UnzipAssets): unzips an asset into the files folder.
package com.example.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {
    public static void releaseData(Context context, String asset) {
        InputStream in;
        try {
            in = context.getAssets().open(asset);
        } catch (IOException e) {
            Log.i("Unity", "releaseData " + asset + " absent");
            return;
        }
        File dir = context.getFilesDir();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    zip.transferTo(out);
                }
            }
            Log.i("Unity", "releaseData " + asset + " into " + dir);
        } catch (IOException e) {
            Log.e("Unity", "releaseData " + asset + " failed", e);
        }
    }
}

package com.lansato.sip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures and shows them.
 */
public class ImageUtil {

    /**
     * The file a picture's URL is kept in: in saveDir, or in the app's cache when saveDir is null.
     */
    private static File imageFile(Context context, String saveDir, String url) {
        File dir = saveDir == null ? context.getCacheDir() : new File(saveDir);
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    /**
     * Downloads the picture at url into its file (see imageFile); blocks until done. A failed
     * download leaves no file.
     */
    public static void downImage(Context context, String saveDir, String url) {
        File file = imageFile(context, saveDir, url);
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            connection.disconnect();
            part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
        }
    }

    /**
     * Loads the picture at a URL (params: url, width, height) into an ImageView: from the cache
     * when it was downloaded before, else downloaded. It is decoded scaled down by the given
     * sample size, more if needed to fit width x height.
     */
    public static class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
        private final Context context;
        private final ImageView imageView;
        private final int sampleSize;

        public LoadImageTask(Context context, ImageView imageView, int sampleSize) {
            this.context = context;
            this.imageView = imageView;
            this.sampleSize = sampleSize;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            String url = (String) params[0];
            int width = (Integer) params[1];
            int height = (Integer) params[2];
            File file = imageFile(context, null, url);
            if (!file.exists()) {
                downImage(context, null, url);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sample = Math.max(1, sampleSize);
            while (width > 0 && height > 0 && (options.outWidth / sample > width || options.outHeight / sample > height)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getPath(), options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}

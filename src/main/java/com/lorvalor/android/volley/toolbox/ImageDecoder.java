package com.lorvalor.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.lorvalor.android.volley.NetworkResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Decodes an image answer. A cache entry whose headers carry {@link #LOCATION_HEADER} holds the path of the file
 * with the image instead of its bytes (the project's cache keeps images as files).
 */
final class ImageDecoder {

    static final String LOCATION_HEADER = "Volley-Location";
    /** Serializes decoding, so that large images don't run out of memory together. */
    static final Object DECODE_LOCK = new Object();

    private ImageDecoder() {
    }

    static byte[] bytesOf(NetworkResponse response) throws IOException {
        Map<String, String> headers = response.headers;
        if (headers != null && headers.containsKey(LOCATION_HEADER)) {
            File file = new File(new String(response.data, StandardCharsets.UTF_8));
            try (InputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return data;
            }
        }
        return response.data;
    }

    static boolean isGif(byte[] data) {
        return data != null && data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    static Movie decodeMovie(byte[] data) {
        return Movie.decodeByteArray(data, 0, data.length);
    }

    /** Decodes the bitmap, sampled down to fit maxWidth x maxHeight (0 for no bound). */
    static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        if (maxWidth <= 0 && maxHeight <= 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sample = 1;
        while ((maxWidth > 0 && width / (sample * 2) >= maxWidth) || (maxHeight > 0 && height / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

/*
 * Shrinks a photo file so its longer side fits a maximum, keeping the aspect ratio. When the EXIF
 * orientation asks for a 90, 180 or 270 degree turn, the pixels are rotated as well. The result is
 * re-encoded as JPEG into a new file from CameraHelper. Images already within bounds are returned
 * as the same file object.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Returns null for a null or undecodable file, or when no destination file can be created.
     * Returns the original file when no scaling is needed or when writing fails.
     */
    @Nullable
    public static File resizeImageFile(Context context, File imageFile, int maxDimension) {

        if (imageFile == null) {
            return null;
        }

        Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

        if (null != imageBitmap) {

            // A rotation lookup that fails is only logged and leaves the angle null, so the image
            // is still resized, just not rotated.
            Float rotationAngle = null;
            final Uri fileUri = DownloadHelper.getFileUri(context, imageFile);

            if (fileUri != null) {
                try {
                    rotationAngle = getNeededRotationAngle(context, fileUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final int initialBitmapWidth = imageBitmap.getWidth();
            final int initialBitmapHeight = imageBitmap.getHeight();

            int finalWidth;
            int finalHeight;

            // The longer side is clamped to maxDimension and the other side scaled by the same
            // ratio with integer division. Example: 3000 wide by 4000 high with max 1000 gives 750
            // by 1000, and 4000 by 3001 gives 1000 by 750, since 750.25 is truncated.
            if (initialBitmapHeight >= initialBitmapWidth) {
                finalHeight = maxDimension;
                if (initialBitmapHeight > finalHeight) {
                    finalWidth = initialBitmapWidth * finalHeight / initialBitmapHeight;
                } else {
                    finalWidth = initialBitmapWidth;
                    finalHeight = initialBitmapHeight;
                }
            } else {
                finalHeight = initialBitmapHeight;
                finalWidth = maxDimension;
                // If the longer side already fits (e.g. 800 by 600 with max 1000), both dimensions
                // stay unchanged and the check below returns the original file, without applying
                // any EXIF rotation.
                if (initialBitmapWidth > finalWidth) {
                    finalHeight = maxDimension * initialBitmapHeight / initialBitmapWidth;
                } else {
                    finalHeight = initialBitmapHeight;
                    finalWidth = initialBitmapWidth;
                }
            }

            // Already within bounds: keep the original file untouched
            if (finalHeight == initialBitmapHeight && finalWidth == initialBitmapWidth) {
                return imageFile;
            }

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, finalWidth, finalHeight, false);
            // The full-size decode is released as soon as the scaled copy exists, to limit peak
            // memory.
            imageBitmap.recycle();

            if (rotationAngle != null) {
                Bitmap rotatedBitmap = rotateBitmap(scaledBitmap, rotationAngle);
                if (rotatedBitmap != null) {
                    scaledBitmap = rotatedBitmap;
                }
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 70 of 100. The re-encode always produces JPEG, regardless of the source
            // format.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

            File destinationFile = CameraHelper.createImageFile(context);
            if (null == destinationFile) {
                return null;
            }

            try {
                FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(destinationFile), destinationFile);
                fos.write(bytes.toByteArray());
                fos.close();

                return destinationFile;
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the caller still gets a usable image: the unscaled original.
                return imageFile;
            }
        } else {
            return null;
        }
    }

    /**
     * Null means "no rotation needed", either because there is no context or stream, or because
     * the orientation is normal, undefined or mirrored.
     */
    @Nullable
    private static Float getNeededRotationAngle(@Nullable Context context, @Nullable Uri fileUri) throws IOException {

        if (null == context) {
            return null;
        }

        InputStream input = context.getContentResolver().openInputStream(fileUri);
        if (input == null) {
            return null;
        }

        ExifInterface exif;
        try {
            exif = new ExifInterface(input);
        } finally {
            // The stream is closed even when ExifInterface fails to parse it. Parsing errors then
            // propagate as IOException.
            input.close();
        }

        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90f;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180f;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270f;
            default:
                break;
        }

        return null;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering is enabled for the rotated copy. Right-angle turns swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

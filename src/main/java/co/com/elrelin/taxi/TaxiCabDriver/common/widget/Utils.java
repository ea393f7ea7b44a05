package co.com.elrelin.taxi.TaxiCabDriver.common.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Size and bitmap helpers of the floating widget.
 */
public class Utils {

    public static int dpToPixels(int dp, Resources resources) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 5 (4.5 rounds
        // up).
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * Decodes the mask image and scales it to the given size. A size that is not positive (a view
     * not laid out yet) keeps the mask's own size in that direction.
     */
    public static Bitmap loadMaskedBitmap(InputStream mask, int height, int width) {
        // The stream is read here but not closed; the caller owns it. Undecodable data gives null
        // from decodeStream.
        Bitmap bitmap = BitmapFactory.decodeStream(mask);
        int targetWidth = width > 0 ? width : bitmap.getWidth();
        int targetHeight = height > 0 ? height : bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }
}

/*
 * Finds layout, id and drawable ids by name in the context's package, loads images from the assets
 * and turns dp into pixels.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Looks resources up by name, so the SDK's screens work under the game's package.
 */
public final class UIManager {

    public static int getLayout(Context context, String name) {
        // Like the other lookups, gives 0 when no resource of that name and type exists, so
        // callers must check for 0.
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * An image file under assets/yhsdk/images; null when it cannot be read.
     */
    public static Drawable getDrawableImg(Context context, String fileName) {
        // The stream is closed whether or not decoding succeeds.
        try (InputStream stream = context.getAssets().open("yhsdk/images/" + fileName)) {
            // Gives null for data it cannot decode, as well as through the catch.
            return Drawable.createFromStream(stream, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Looks in the context's own package, where the SDK's resources sit once merged into the
        // game.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

/*
 * Builds a Resources object whose AssetManager also covers an extra asset path. It adds the path
 * to the context's AssetManager through reflection, then wraps that manager with the context's
 * display metrics and configuration. The result is kept in the resources field and read back
 * through getResources, which returns null until a load succeeds.
 */
package prj.iyinghun.platform.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

public final class ResourcesHelper {
   private Resources resources;

   /**
    * Builds a Resources object that also covers the given asset path.
    */
   private void loadPluginResources(Context context, String resPath) {
      try {
         // A null or empty path returns early and leaves any earlier resources value in place.
         if (TextUtils.isEmpty(resPath)) {
            return;
         }
         AssetManager assetManager = addAssetPath(context, resPath);
         this.resources = createResources(context, assetManager);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Calls the hidden AssetManager.addAssetPath via reflection
   private static AssetManager addAssetPath(Context context, String resPath) {
      try {
         AssetManager assetManager = context.getAssets();
         // The path is added to the manager the context returned, and that same manager is handed
         // back.
         assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, resPath);
         return assetManager;
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Null is returned when any reflection step throws.
      return null;
   }

   private static Resources createResources(Context context, AssetManager assetManager) {
      Resources baseResources = context.getResources();
      // Reusing the base metrics and configuration makes lookups resolve for the same screen and
      // locale as the context.
      return new Resources(assetManager, baseResources.getDisplayMetrics(), baseResources.getConfiguration());

   }

   private Resources getResources() {
      return this.resources;
   }
}

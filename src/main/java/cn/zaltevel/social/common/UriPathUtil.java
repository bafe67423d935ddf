package cn.zaltevel.social.common;

import android.content.Context;
import android.net.Uri;

public class UriPathUtil {

    /**
     * A "res://<package>/<id>" Uri, which Fresco loads from the app's resources.
     */
    public static Uri getUriFromResource(Context context, int resId) {
        return Uri.parse("res://" + context.getPackageName() + "/" + resId);
    }
}

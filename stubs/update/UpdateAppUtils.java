// Stand-in for UpdateAppUtils (not served here; see README): update() opens UpdateAppActivity,
// which shows the update text and offers the download URL.
package update;

import android.content.Context;
import android.content.Intent;

import model.UpdateConfig;

/**
 * Chained setters collect the URL and text, and update() opens UpdateAppActivity; init must run
 * first, and updateConfig ignores its config, unlike the library.
 */
public class UpdateAppUtils {
    private static UpdateAppUtils instance;
    private static Context appContext;

    private String apkUrl = "";
    private String updateContent = "";

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        return this;
    }

    public UpdateAppUtils apkUrl(String url) {
        this.apkUrl = url;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.updateContent = content;
        return this;
    }

    public void update() {
        Intent intent = new Intent(appContext, UpdateAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(UpdateAppActivity.EXTRA_CONTENT, updateContent);
        intent.putExtra(UpdateAppActivity.EXTRA_URL, apkUrl);
        appContext.startActivity(intent);
    }
}

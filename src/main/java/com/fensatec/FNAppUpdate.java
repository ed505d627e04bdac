/*
 * Starts a forced in-app update when the running version ranks below the configured mandatory
 * version and a download URL is set. It configures UpdateAppUtils, turns literal "\n" sequences in
 * the release note into line breaks, and passes the APK URL and the note text to the library to
 * begin the update.
 */
package com.fensatec;

import android.text.TextUtils;
import android.util.Log;

import com.fensatec.conf.GameConf;
import com.fensatec.util.VersionCompare;

import model.UpdateConfig;

import update.UpdateAppUtils;

public class FNAppUpdate {

    /**
     * Does nothing when either config string is empty, or when compare2 does not rank curVersion
     * below GameConf.MandatoryUpdateVersion (result zero or more).
     */
    public static void CheckUpdate(String curVersion) {
	    if (!TextUtils.isEmpty(GameConf.MandatoryUpdateVersion) &&
                !TextUtils.isEmpty(GameConf.UpdateUrl) &&
                VersionCompare.compare2(curVersion, GameConf.MandatoryUpdateVersion) < 0) {
            UpdateAppUtils.init(FNContext.getInstance().getApplicationContext());
            UpdateAppUtils.getInstance()
                    .updateConfig(new UpdateConfig(
                            false,
                            true,
                            false,
                            false,
                            true,
                            "",
                            "",
                            257,
                            false,
                            true,
                            0,
                            false,
                            true,
                            "",
                            0));
            String updateContent = GameConf.ReleaseNote;
            if (!TextUtils.isEmpty(updateContent)) {
                // 将配置中的 "\n" 转义序列替换为换行
                updateContent = updateContent.replaceAll("\\\\n", "\n");
            }
            Log.d("FNAppUpdate", updateContent);
            Log.d("FNAppUpdate", GameConf.ReleaseNote);

            UpdateAppUtils.getInstance()
                    .apkUrl(GameConf.UpdateUrl)
                    .updateContent(updateContent)
                    .update();
        }

    }

}

// Part of the UpdateAppUtils stand-in (see README): the update text and a button that opens the
// download URL.
package update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the update text and URL; its button opens the URL by ACTION_VIEW, where the library
 * downloads the APK in-app.
 */
public class UpdateAppActivity extends Activity {
    static final String EXTRA_CONTENT = "update_content";
    static final String EXTRA_URL = "apk_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView content = new TextView(this);
        content.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        TextView link = new TextView(this);
        link.setText(url);
        Button update = new Button(this);
        update.setText("立即更新");
        update.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        layout.addView(content);
        layout.addView(link);
        layout.addView(update);
        setContentView(layout);
    }
}

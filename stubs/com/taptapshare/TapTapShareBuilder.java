package com.taptapshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Replacement for TapTap's share library: builds a share Intent for the TapTap app (package com.taptap) and starts it.
 * share answers 0 when started, -1 when TapTap is not installed, -2 when it has no activity for the share.
 */
public class TapTapShareBuilder {
    static final String TAPTAP = "com.taptap";

    private final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(TAPTAP).setType("*/*");

    public TapTapShareBuilder addTitle(String title) {
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        intent.putExtra(Intent.EXTRA_TEXT, contents);
        return this;
    }

    public TapTapShareBuilder addAppId(String appId) {
        intent.putExtra("app_id", appId);
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        intent.putExtra("group_label_id", groupLabelId);
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> images) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return this;
    }

    public TapTapShareBuilder build() {
        return this;
    }

    public int share(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(TAPTAP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        if (intent.resolveActivity(pm) == null) {
            return -2;
        }
        activity.startActivity(intent);
        return 0;
    }
}

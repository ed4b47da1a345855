package com.sollevex.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageReplacedReceiverTest {

    @Test
    public void theManifestsReceiverLogsTheReplacedPackage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(PackageReplacedReceiver.class.getName(), receivers.get(0).activityInfo.name);

        new PackageReplacedReceiver().onReceive(app, intent);

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PackageReplacedReceiver")) {
            logged |= item.msg.equals("Action is android.intent.action.MY_PACKAGE_REPLACED");
        }
        assertTrue(logged);
    }
}

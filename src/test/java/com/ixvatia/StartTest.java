package com.ixvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensThroughTheManifestsApplication() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(com.dorberia.bugu.R.id.btnReceive));
        assertEquals(RuntimeEnvironment.getApplication(), IxvaTiaApplication.mContext);
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("1.0", versionName);
        assertEquals(versionName, IxvaTiaApplication.sVersionName);
        assertNotNull(IxvaTiaApplication.db);
    }
}

/*
 * Checks start-up through the launcher. MainActivity shows its receive button, and the application
 * object holds the Robolectric context, the package's version name and a database. The about
 * screen, opened from the more button, shows the version and a contact line whose address is
 * coloured by a span, and it finishes on OK.
 */
package com.ixvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dorberia.bugu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensThroughTheManifestsApplication() throws Exception {
        MainActivity activity = TestSupport.openLauncher().get();

        assertNotNull(activity.findViewById(R.id.btnReceive));
        // The static context being the Robolectric application shows that the manifest's
        // application class ran its start-up.
        assertEquals(RuntimeEnvironment.getApplication(), IxvaTiaApplication.mContext);
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("1.0", versionName);
        assertEquals(versionName, IxvaTiaApplication.sVersionName);
        assertNotNull(IxvaTiaApplication.db);
    }

    @Test
    public void aboutShowsVersionAndContactAndOkCloses() {
        AboutActivity about = TestSupport.tap(R.id.more, AboutActivity.class).get();

        assertEquals("1.0", ((TextView) about.findViewById(R.id.aboutus_version_tv)).getText().toString());
        Spanned contact = (Spanned) ((TextView) about.findViewById(R.id.aboutus_email_tv)).getText();
        // The character after Contact: is a no-break space.
        assertEquals("Contact:\u00a0support@example.com", contact.toString());
        ForegroundColorSpan address = contact.getSpans(0, contact.length(), ForegroundColorSpan.class)[0];
        // The colour span starts right after that space, so it covers only the address and not the
        // label.
        assertEquals("Contact:\u00a0".length(), contact.getSpanStart(address));
        assertEquals(0xff21aac6, address.getForegroundColor());
        about.findViewById(R.id.aboutus_ok).performClick();
        assertTrue(about.isFinishing());
    }
}

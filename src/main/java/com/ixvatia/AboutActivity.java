/*
 * Shows the About screen by placing an AboutusFragment over the whole window content.
 */
package com.ixvatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvatia.fragment.AboutusFragment;

public class AboutActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state already holds the fragment, so adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AboutusFragment()).commit();
        }
    }
}

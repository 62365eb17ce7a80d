/*
 * Opens the database on every creation and, on a fresh start only, picks the first screen from the
 * stored settings.
 */
package de.symetix.eplus.datacheck.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import de.symetix.eplus.datacheck.R;
import de.symetix.eplus.datacheck.fragments.SettingsLimitFragment;
import de.symetix.eplus.datacheck.fragments.SettingsOptionsFragment;

import nl.elements.android.framework.eidatabase.EIDatabase;

/**
 * The launcher: opens the database and shows first setup until a data limit is stored, then the
 * settings screen.
 */
public class Main extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including after rotation. Opening again closes the earlier
        // connection and makes the new one current for EIDatabase.getInstance().
        EIDatabase.open(this, "datacheck.db", "database.sql");
        setContentView(R.layout.layout_main);

        // On recreation the fragment manager restores the shown fragment itself; adding one here
        // as well would stack a second fragment.
        if (savedInstanceState == null) {
            SharedPreferences settings = getSharedPreferences("DataUsageSettings", MODE_PRIVATE);
            Fragment first;
            // Only the presence of the key matters, not its value.
            if (settings.contains("data_limit")) {
                first = new SettingsOptionsFragment();
            } else {
                first = new SettingsLimitFragment(SettingsLimitFragment.FIRST_BOOT);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.layout_settings, first).commit();
        }
    }
}

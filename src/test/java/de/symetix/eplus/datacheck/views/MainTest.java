/*
 * Drives the whole app through Main under Robolectric, one user flow per test. Results are checked
 * in three places: the views on screen, the SharedPreferences file Main reads, and the SQLite
 * tables through EIDatabase. Each test assumes empty preferences and an empty warnings table at
 * the start, as the first test asserts. Clicks and dialog answers idle the main looper, so queued
 * fragment transactions have run before the asserts.
 */
package de.symetix.eplus.datacheck.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.symetix.eplus.datacheck.R;
import de.symetix.eplus.datacheck.fragments.FAQFragment;
import de.symetix.eplus.datacheck.fragments.InfoExplanationFragment;
import de.symetix.eplus.datacheck.fragments.SettingsLimitFragment;
import de.symetix.eplus.datacheck.fragments.SettingsOptionsFragment;
import de.symetix.eplus.datacheck.fragments.SettingsWarningFragment;

import nl.elements.android.framework.eidatabase.EIDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Kept so tests can recreate the activity and read the new instance.
     */
    private ActivityController<Main> mController;
    private Main mMain;

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataUsageSettings", Context.MODE_PRIVATE);
    }

    /**
     * setup() runs the lifecycle through resume, so Main's onCreate has already opened the
     * database and added the first fragment.
     */
    private Main start() {
        mController = Robolectric.buildActivity(Main.class).setup();
        mMain = mController.get();
        return mMain;
    }

    /**
     * Written before start so Main sees data_limit and shows the settings screen. 500 MB is the
     * base for the percentages checked below.
     */
    private Main startWithLimit() {
        prefs().edit().putInt("data_limit", 500).commit();
        return start();
    }

    private Fragment current() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.layout_settings);
    }

    private View view(int id) {
        return mMain.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The idle lets posted work, such as back stack pops and new fragments, finish before the
     * caller looks at the views.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; nothing is saved until a button is clicked.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static void sql(String sql, String... values) throws Exception {
        EIDatabase.getInstance().executeQuery(sql, values);
    }

    /**
     * Renders rows as "a,b;": columns are joined by commas and each row ends with ';', giving ""
     * when there are no rows. A NULL column reads as "null", which the reset test relies on.
     */
    private static String query(String sql) throws Exception {
        Cursor c = EIDatabase.getInstance().getDb().rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                rows.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            rows.append(";");
        }
        c.close();
        return rows.toString();
    }

    /**
     * Collects the first TextView text of each RelativeLayout row of a list, each followed by ';'.
     * Children of other types are skipped.
     */
    private static String rows(LinearLayout list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RelativeLayout) {
                rows.append(((TextView) ((RelativeLayout) list.getChildAt(i)).getChildAt(0)).getText()).append(";");
            }
        }
        return rows.toString();
    }

    // Start and first setup

    @Test
    public void emptyInstallOpensFirstSetupWithTheDatabaseOpen() throws Exception {
        start();
        assertTrue(current() instanceof SettingsLimitFragment);
        assertEquals(mMain.getString(R.string.my_datalimit_description_setup), text(R.id.edittext_description));
        // The first setup must show no back button.
        assertEquals(View.GONE, view(R.id.actionbar_left).getVisibility());
        assertEquals("", query("SELECT * FROM warnings"));
    }

    @Test
    public void firstSetupSaveStoresTheLimitAndStartsMain() {
        start();
        // Empty text, zero, and a number larger than Integer.MAX_VALUE must each be refused,
        // storing nothing and not leaving the screen.
        for (String refused : new String[] { "", "0", "99999999999" }) {
            type(R.id.edittext_enter_limit, refused);
            click(R.id.actionbar_right);
            assertFalse(prefs().contains("data_limit"));
            assertFalse(mMain.isFinishing());
        }
        // After recreation the screen must still be the first setup, still without a back button.
        mMain = mController.recreate().get();
        assertEquals(View.GONE, view(R.id.actionbar_left).getVisibility());
        type(R.id.edittext_enter_limit, "800");
        click(R.id.actionbar_right);
        assertEquals(800, prefs().getInt("data_limit", 0));
        // A saved first limit restarts Main, which now finds data_limit and shows the settings
        // screen.
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(mMain.isFinishing());
    }

    // The settings screen

    @Test
    public void settingsScreenShowsLimitsAndEachWarningInItsList() throws Exception {
        // The first start creates the database. The rows are then inserted through the open
        // EIDatabase, and a second start builds the lists from them.
        startWithLimit().finish();
        sql("INSERT INTO warnings (type, amount) VALUES(?, ?)", "1", "80");
        sql("INSERT INTO warnings (type, amount) VALUES(?, ?)", "2", "33");
        start();
        assertTrue(current() instanceof SettingsOptionsFragment);
        assertEquals("500 MB", text(R.id.settings_changeLimit_value));
        // No roaming limit is stored, so 100 MB is shown for it.
        assertEquals("100 MB", text(R.id.settings_roaming_changeLimit_value));
        // Type 1 is a domestic monthly warning: 80% of 500 MB is 400 MB. Type 2 is a daily roaming
        // warning: 33% of the 100 MB roaming limit is 33 MB.
        assertEquals("Monthly warning at 80% (400 MB);", rows((LinearLayout) view(R.id.list_warnings)));
        assertEquals("Daily warning at 33 MB;", rows((LinearLayout) view(R.id.list_roaming_warnings)));
        assertEquals(View.GONE, view(R.id.actionbar_left).getVisibility());
        assertEquals(View.GONE, view(R.id.actionbar_right).getVisibility());
    }

    // Changing the limits

    @Test
    public void domesticLimitIsEditedAndCancelStoresNothing() {
        startWithLimit();
        click(R.id.settings_changeLimit);
        assertEquals("500", text(R.id.edittext_enter_limit));
        type(R.id.edittext_enter_limit, "900");
        // Cancel leaves both the stored limit and the shown value unchanged.
        click(R.id.actionbar_left);
        assertEquals(500, prefs().getInt("data_limit", 0));
        assertEquals("500 MB", text(R.id.settings_changeLimit_value));

        click(R.id.settings_changeLimit);
        type(R.id.edittext_enter_limit, "99999999999");
        // A value that is too large is refused and the limit screen stays open, so a valid value
        // can be typed on the same screen.
        click(R.id.actionbar_right);
        assertEquals(500, prefs().getInt("data_limit", 0));
        assertTrue(current() instanceof SettingsLimitFragment);
        type(R.id.edittext_enter_limit, "750");
        click(R.id.actionbar_right);
        assertEquals(750, prefs().getInt("data_limit", 0));
        assertTrue(current() instanceof SettingsOptionsFragment);
        assertEquals("750 MB", text(R.id.settings_changeLimit_value));
    }

    @Test
    public void roamingLimitIsEdited() {
        startWithLimit();
        click(R.id.settings_roaming_changeLimit);
        assertEquals("100", text(R.id.edittext_enter_limit));
        type(R.id.edittext_enter_limit, "250");
        click(R.id.actionbar_right);
        // The roaming limit has its own key and leaves the domestic limit alone.
        assertEquals(250, prefs().getInt("data_limit_roaming", 0));
        assertEquals(500, prefs().getInt("data_limit", 0));
        assertEquals("250 MB", text(R.id.settings_roaming_changeLimit_value));
    }

    // Warnings

    @Test
    public void warningsAreAddedToTheirOwnList() throws Exception {
        startWithLimit();
        click(R.id.settings_addWarning);
        assertTrue(current() instanceof SettingsWarningFragment);
        ((Spinner) view(R.id.warning_period)).setSelection(1);
        type(R.id.warning_amount, "0");
        click(R.id.actionbar_right);
        assertEquals("", query("SELECT * FROM warnings"));
        type(R.id.warning_amount, "80");
        click(R.id.actionbar_right);

        // The roaming editor opens at position 0, so the second warning is a daily roaming
        // warning, type 2.
        click(R.id.settings_roaming_addWarning);
        type(R.id.warning_amount, "33");
        click(R.id.actionbar_right);

        assertEquals("1,80;2,33;", query("SELECT type, amount FROM warnings ORDER BY id"));
        assertEquals("Monthly warning at 80% (400 MB);", rows((LinearLayout) view(R.id.list_warnings)));
        assertEquals("Daily warning at 33 MB;", rows((LinearLayout) view(R.id.list_roaming_warnings)));
    }

    @Test
    public void warningRowOpensItsValuesAndSavesToTheSameRow() throws Exception {
        startWithLimit().finish();
        // Type 3 is monthly roaming; the row gets id 1 in the empty table.
        sql("INSERT INTO warnings (type, amount) VALUES(?, ?)", "3", "50");
        start();
        ((LinearLayout) view(R.id.list_roaming_warnings)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating while the editor is open checks that the warning survives in the instance
        // state.
        mMain = mController.recreate().get();
        // 3 % 2 gives position 1, the month period.
        assertEquals(1, ((Spinner) view(R.id.warning_period)).getSelectedItemPosition());
        assertEquals("50", text(R.id.warning_amount));
        ((Spinner) view(R.id.warning_period)).setSelection(0);
        type(R.id.warning_amount, "40");
        click(R.id.actionbar_right);
        // There is still one row with id 1, so the save updated it; day plus roaming gave type 2.
        // 40% of 100 MB shows as 40 MB.
        assertEquals("1,2,40;", query("SELECT id, type, amount FROM warnings"));
        assertEquals("Daily warning at 40 MB;", rows((LinearLayout) view(R.id.list_roaming_warnings)));
    }

    // Explanation and FAQ

    @Test
    public void explanationAndFaqShowTheirTextAndReturn() {
        startWithLimit();
        click(R.id.settings_explainNetworks);
        assertTrue(current() instanceof InfoExplanationFragment);
        assertEquals(mMain.getString(R.string.explain_networks_text), text(R.id.info_text));
        // Back pops the explanation and shows the settings screen again.
        click(R.id.actionbar_left);
        assertTrue(current() instanceof SettingsOptionsFragment);

        click(R.id.settings_faq);
        // FAQFragment reuses the same layout and back button with its own strings.
        assertTrue(current() instanceof FAQFragment);
        assertEquals(mMain.getString(R.string.faq_text), text(R.id.info_text));
        click(R.id.actionbar_left);
        assertTrue(current() instanceof SettingsOptionsFragment);
    }

    // Reset and fake usage

    @Test
    public void resetEmptiesTheHistoryOnYesOnly() throws Exception {
        startWithLimit();
        // lastFireDate is set so the reset can be seen to clear it.
        sql("INSERT INTO warnings (type, amount, lastFireDate) VALUES(?, ?, ?)", "0", "10", "123");
        sql("INSERT INTO application_usage (unixdate, package, down, up) VALUES(?, ?, ?, ?)", "1", "a", "2", "3");
        click(R.id.settings_remove);
        // No must leave the warnings, the usage history and start_date untouched.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("123;", query("SELECT lastFireDate FROM warnings"));
        assertEquals("1;", query("SELECT COUNT(*) FROM application_usage"));
        assertFalse(prefs().contains("start_date"));

        // Wall-clock time taken before Yes. It is the lower bound for the new start, in seconds in
        // the table and in milliseconds in the preferences.
        long before = System.currentTimeMillis();
        click(R.id.settings_remove);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("null;", query("SELECT lastFireDate FROM warnings"));
        assertEquals("", query("SELECT * FROM application_usage"));
        // Yes leaves exactly one usage row, and its counters sum to zero.
        assertEquals("1,0;", query("SELECT COUNT(*), MAX(wifi_down + wifi_up + `3g_down` + `3g_up` + roaming) FROM usage"));
        assertTrue(Long.parseLong(query("SELECT unixdate FROM usage").replace(";", "")) >= before / 1000);
        assertTrue(prefs().getLong("start_date", 0) >= before);
    }

    @Test
    public void fakeUsageFillsTheLast64Days() throws Exception {
        startWithLimit();
        long now = System.currentTimeMillis() / 1000;
        click(R.id.settings_fake_usage);
        // 64 days are 5,529,600 seconds. The window adds one second on each side for the clock
        // ticking during the click.
        long days64 = 64L * 24 * 60 * 60;
        assertEquals("1000;", query("SELECT COUNT(*) FROM usage WHERE unixdate BETWEEN " + (now - days64 - 1) + " AND " + (now + 1)));
        long startDate = prefs().getLong("start_date", 0) / 1000;
        // The stored start, converted to seconds, must lie within five seconds of 64 days ago.
        assertTrue(Math.abs(startDate - (now - days64)) < 5);
    }

    // The web links

    @Test
    public void customerCentreAndTopAppsOpenABrowser() {
        startWithLimit();
        // Each link must start a view intent for its own address.
        click(R.id.kundencenterButton);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://m.provider.example", intent.getDataString());
        click(R.id.baseTopApps);
        assertEquals("http://topapps.provider.example", shadowOf(mMain).getNextStartedActivity().getDataString());
    }
}

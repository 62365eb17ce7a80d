/*
 * Builds the settings screen. It shows the domestic and roaming data limits and one row per stored
 * warning, split into a domestic list and a roaming list. It links to the limit, warning,
 * explanation and FAQ screens and offers two database actions. Limits are read from the
 * "DataUsageSettings" preferences, and each warning's percentage is turned into megabytes against
 * the matching limit. Every in-app navigation goes through sendToFragment, which replaces
 * R.id.layout_settings and pushes a back-stack entry tagged with the target's class string.
 * clearSettings empties the usage tables in one transaction after a confirmation, and
 * generateFakeUsage fills usage with random rows. Both rewrite "start_date".
 */
package de.symetix.eplus.datacheck.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.symetix.eplus.datacheck.R;
import de.symetix.eplus.datacheck.model.WarningsModel;
import de.symetix.eplus.datacheck.ui.ActionBar;
import de.symetix.eplus.datacheck.utils.FontLoader;
import de.symetix.eplus.datacheck.utils.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import nl.elements.android.framework.eidatabase.EIDatabase;
import nl.elements.android.framework.eidatabase.EIDatabaseException;

public class SettingsOptionsFragment extends Fragment {

    /**
     * Refilled from WarningsModel.getWarnings on every onCreateView, so the rows reflect changes
     * once the back stack returns here and the view is rebuilt.
     */
    private ArrayList<WarningsModel> mWarnings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.layout_settings_options, container, false);
        Typeface tfb = FontLoader.getInstance(getActivity().getApplicationContext()).getRoundedBold();
        Typeface tf = FontLoader.getInstance(getActivity().getApplicationContext()).getHelvetica();
        Typeface hb = FontLoader.getInstance(getActivity().getApplicationContext()).getHelveticaBold();

        final ActionBar ab = new ActionBar(v);
        ab.setTitle( getString(R.string.settings) );

        // This top-level settings screen has no left button.
        ab.setLeftButtonVisibility(View.GONE);

        Typeface tfab = FontLoader.getInstance(getActivity().getApplicationContext()).getActionBarFont();
        ab.setTypeface(tfab);
        ab.setTypefaceButtons(tf);


        final LinearLayout warningList = (LinearLayout) v.findViewById(R.id.list_warnings);
        final LinearLayout warningListRoaming = (LinearLayout) v.findViewById(R.id.list_roaming_warnings);
        mWarnings = WarningsModel.getWarnings();

        // Indexed with warning.getType() % 2 below, so each type's parity picks its period label,
        // and the array needs at least two entries.
        String[] thresholdTimeLimit  = getResources().getStringArray(R.array.threshold_time_select_short);
        int myLimit, myLimitRoaming;

        final SharedPreferences settings = getActivity().getSharedPreferences("DataUsageSettings", Context.MODE_PRIVATE);

        // Same keys and defaults as SettingsLimitFragment, getCurrentLimit and
        // getCurrentRoamingLimit; keep them in step.
        myLimit = settings.getInt("data_limit", 500);
        myLimitRoaming = settings.getInt("data_limit_roaming", 100);
        int warningLimit;

        //top warnings
        for(final WarningsModel warning : mWarnings) {


            if (warning.getType() == WarningsModel.WARNING_DAY_ROAMING || warning.getType() == WarningsModel.WARNING_MONTH_ROAMING) {
                // Roaming day and month warnings scale the roaming limit; all other types scale
                // the domestic limit. Example: amount 80 with a 500 MB limit gives (int)(500 *
                // 0.8f) = 400, and the cast truncates any fraction.
                warningLimit = (int) (myLimitRoaming * (warning.getAmount() / 100f));
            } else {
                warningLimit = (int) (myLimit * (warning.getAmount() / 100f));
            }

            String limit;

            // Day warnings show only megabytes, e.g. "400 MB". Month warnings show the percentage
            // and the megabytes, e.g. "80% (400 MB)".
            if (warning.getType() == WarningsModel.WARNING_DAY || warning.getType() == WarningsModel.WARNING_DAY_ROAMING) {
                limit = warningLimit + " MB";
            } else {
                limit = warning.getAmount() + "% " + "(" + warningLimit + " MB)";
            }

            // Row text comes from the warning_name_format resource, filled with the period label
            // and the limit string built above.
            RelativeLayout warningRow = createWarningRow( String.format( getString(R.string.warning_name_format), thresholdTimeLimit[(warning.getType() % 2)], limit) );

            warningRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.listitem_selector_transparent));


            // A fresh divider is made for each row, since one view can only have a single parent.
            ImageView divider = new ImageView(getActivity());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(1, 0, 1, 0);
            divider.setLayoutParams(layoutParams);
            divider.setScaleType(ImageView.ScaleType.FIT_XY);
            divider.setImageDrawable(getResources().getDrawable(R.drawable.list_divider));

            // Domestic day and month types go to the upper list and open the editor with the
            // roaming flag false. Every other type lands in the roaming list with the flag true.
            if(warning.getType() == WarningsModel.WARNING_DAY || warning.getType() == WarningsModel.WARNING_MONTH ) {
                warningRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own loop warning, so a tap edits the model
                        // shown in that row.
                        SettingsWarningFragment swf = new SettingsWarningFragment(warning);
                        Bundle arguments = new Bundle();
                        arguments.putBoolean(WarningsModel.WARNING_TYPE_ROAMING, false);
                        swf.setArguments(arguments);
                        sendToFragment(swf, SettingsWarningFragment.class.toString());
                    }
                });

                warningList.addView(warningRow);
                warningList.addView(divider);
            } else {
                warningRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsWarningFragment swf = new SettingsWarningFragment(warning);
                        Bundle arguments = new Bundle();
                        arguments.putBoolean(WarningsModel.WARNING_TYPE_ROAMING, true);
                        swf.setArguments(arguments);
                        sendToFragment(swf, SettingsWarningFragment.class.toString());
                    }
                });

                warningListRoaming.addView(warningRow);
                warningListRoaming.addView(divider);
            }



        }

        TextView addWarning = (TextView) v.findViewById(R.id.settings_addWarning);
        TextView addRoamingWarning = (TextView) v.findViewById(R.id.settings_roaming_addWarning);

        /*
         * Click auf data row
         */
        View changeLimit = v.findViewById(R.id.settings_changeLimit);
        changeLimit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No constructor argument, so mScreenType stays 0: the limit screen shows cancel
                // and pops itself on save.
                final SettingsLimitFragment elf = new SettingsLimitFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean(WarningsModel.WARNING_TYPE_ROAMING, false);
                elf.setArguments(arguments);
                sendToFragment(elf, elf.getClass().toString() );
            }
        });

        // Reuses the variable for the roaming row. The only difference from the domestic handler
        // is the flag true, which makes the limit screen edit "data_limit_roaming".
        changeLimit = v.findViewById(R.id.settings_roaming_changeLimit);
        changeLimit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final SettingsLimitFragment elf = new SettingsLimitFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean(WarningsModel.WARNING_TYPE_ROAMING, true);
                elf.setArguments(arguments);
                sendToFragment(elf, elf.getClass().toString() );
            }
        });

        TextView limitValue = (TextView) v.findViewById(R.id.settings_changeLimit_value);
        // getCurrentLimit re-reads the same preferences, so this text matches the myLimit used for
        // the warning rows.
        limitValue.setText(getCurrentLimit() );
        limitValue.setTypeface(tf);
        TextView limitLabel = (TextView) v.findViewById(R.id.settings_changeLimit_label);
        limitLabel.setTypeface(tf);

        TextView inlandLabel = (TextView) v.findViewById(R.id.settings_inland_label);
        inlandLabel.setTypeface(tfb);

        TextView warningsExplain = (TextView) v.findViewById(R.id.warnings_explain);
        warningsExplain.setTypeface(hb);

        TextView roamingLabel = (TextView) v.findViewById(R.id.options_roaming);
        roamingLabel.setTypeface(tfb);

        TextView roamingLimitValue = (TextView) v.findViewById(R.id.settings_roaming_changeLimit_value);
        roamingLimitValue.setText(getCurrentRoamingLimit() );
        roamingLimitValue.setTypeface(tf);

        TextView roamingWarningLabel = (TextView) v.findViewById(R.id.warning_roaming_label);
        roamingWarningLabel.setTypeface(hb);

        addWarning.setTypeface(hb);
        addRoamingWarning.setTypeface(hb);

        addWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row listeners, this passes no existing warning. Only the roaming flag
                // differs from the roaming add button below.
                SettingsWarningFragment swf = new SettingsWarningFragment(null);
                Bundle arguments = new Bundle();
                arguments.putBoolean(WarningsModel.WARNING_TYPE_ROAMING, false);
                swf.setArguments(arguments);
                sendToFragment(swf, SettingsWarningFragment.class.toString() );
            }
        });

        addRoamingWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsWarningFragment swf = new SettingsWarningFragment(null);
                Bundle arguments = new Bundle();
                arguments.putBoolean(WarningsModel.WARNING_TYPE_ROAMING, true);
                swf.setArguments(arguments);
                sendToFragment(swf, SettingsWarningFragment.class.toString() );
            }
        });


        TextView explainNetworks = (TextView) v.findViewById(R.id.settings_explainNetworks);
        explainNetworks.setTypeface(tf);
        explainNetworks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoExplanationFragment iaf = new InfoExplanationFragment();
                sendToFragment(iaf, InfoExplanationFragment.class.toString() );


            }
        });

        final TextView faqButton = (TextView)v.findViewById(R.id.settings_faq);
        faqButton.setTypeface(tf);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQFragment faqFragment = new FAQFragment();
                sendToFragment(faqFragment, FAQFragment.class.toString());
            }
        });

        final Button removeSettings = (Button) v.findViewById(R.id.settings_remove);
        removeSettings.setTypeface(hb);

        removeSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearSettings();

            }
        });

        final Button generateFakeUsage = (Button) v.findViewById(R.id.settings_fake_usage);
        generateFakeUsage.setTypeface(tfb);

        generateFakeUsage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                generateFakeUsage();
            }
        });


        final Button kundencenter = (Button) v.findViewById(R.id.kundencenterButton);

        kundencenter.setTypeface(FontLoader.getInstance(getActivity().getApplicationContext()).getRoundedSemiBold());
        kundencenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.provider.example") );
                startActivity(browserIntent);
            }
        });

        final Button topApps = (Button) v.findViewById(R.id.baseTopApps);

        topApps.setTypeface(FontLoader.getInstance(getActivity().getApplicationContext()).getRoundedSemiBold());
        topApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://topapps.provider.example") );
                startActivity(browserIntent);
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, including the return from a pushed screen.
        Tracker.trackPage("/setting_page", getActivity());
    }

    private void clearSettings() {

        // Tracked when the dialog is offered, before the user confirms or declines.
        Tracker.trackPage("/clear_history", getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_settings);
        builder.setMessage(R.string.confirm_delete_usage);
        // Not cancelable, so back or an outside tap does not dismiss it; only the yes or no button
        // closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // All statements share one transaction. An exception skips setTransactionSuccessful,
                // so the finally block rolls the transaction back before the catch below.
                try {
                    final EIDatabase db = EIDatabase.getInstance();
                    db.getDb().beginTransaction();
                    try {

                        //remove all entries from db
                        final String deleteSql = "DELETE FROM usage";

                        // Usage rows and per-application usage are dropped. Warnings themselves
                        // stay, but their lastFireDate is cleared.
                        db.executeQuery(deleteSql);

                        final String deleteApps = "DELETE FROM application_usage";
                        db.executeQuery(deleteApps);


                        final String resetWarnings = "UPDATE warnings SET lastFireDate=NULL";
                        db.executeQuery(resetWarnings);

                        // Insert dummy value for first start
                        final Calendar cal = Calendar.getInstance();

                        // Time of day is packed as HHMM in one int, e.g. 14:07 gives 14 * 100 + 7
                        // = 1407.
                        final int time_min = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);

                        final String insert =
                                "INSERT INTO usage (unixdate, year, month, week, day, time, `wifi_down`, `wifi_up`, `3g_down`, `3g_up`, roaming) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                        // Values bind in the column order of the insert above: a single row
                        // stamped now with all four traffic counters at zero and roaming "0".
                        // MONTH is Calendar's zero-based month, and unixdate is seconds cast to
                        // int.
                        final String[] insertVal = {
                                Integer.toString((int) (cal.getTimeInMillis() / 1000L)),
                                Integer.toString(cal.get(Calendar.YEAR)),
                                Integer.toString(cal.get(Calendar.MONTH)),
                                Integer.toString(cal.get(Calendar.WEEK_OF_YEAR)),
                                Integer.toString(cal.get(Calendar.DAY_OF_MONTH)),
                                Integer.toString(time_min),
                                Float.toString(0),
                                Float.toString(0),
                                Float.toString(0),
                                Float.toString(0),
                                "0"
                        };

                        db.executeQuery(insert, insertVal);

                        db.getDb().setTransactionSuccessful();
                    } finally {
                        db.getDb().endTransaction();
                    }

                } catch (Exception e) {
                    // Failures are only logged. The start date below is reset whether or not the
                    // database step succeeded.
                    e.printStackTrace();
                }

                // Reset start date
                final SharedPreferences settings = getActivity().getSharedPreferences("DataUsageSettings", Context.MODE_PRIVATE);
                Editor settingsEditor = settings.edit();
                // start_date becomes the current time in milliseconds.
                settingsEditor.putLong("start_date", Calendar.getInstance().getTimeInMillis());

                settingsEditor.commit();


            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private RelativeLayout createWarningRow(String warning) {
        Typeface tf = FontLoader.getInstance(getActivity().getApplicationContext()).getHelvetica();

        RelativeLayout warningRow = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rowLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        warningRow.setLayoutParams(rowLayout);


        // Converts 10 dp to pixels, e.g. density 1.5 gives 15 px of padding on every side.
        float dipFactor = getResources().getDisplayMetrics().density;

        final int paddingY = (int) (10 * dipFactor);
        final int paddingX = (int) (10 * dipFactor);

        warningRow.setClickable(true);

        TextView textView = new TextView(getActivity());
        textView.setText(warning);
        textView.setTextColor(getResources().getColor(R.color.listitem_text_color));
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.settings_page_text_size));
        textView.setTextScaleX(0.9f);
        textView.setTypeface(tf);

        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textLP);

        ImageView arrow = new ImageView(getActivity());
        RelativeLayout.LayoutParams arrowLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The arrow is pinned to the right edge, and the text keeps the default top-left position.
        arrowLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrow.setLayoutParams(arrowLP);

        arrow.setImageResource(R.drawable.arrow);

        warningRow.setPadding(paddingX, paddingY, paddingX, paddingY);
        warningRow.addView(textView);
        warningRow.addView(arrow);

        return warningRow;
    }

    /**
     * Same key and default as myLimit in onCreateView, rendered like "500 MB".
     */
    private String getCurrentLimit() {
        final SharedPreferences settings = getActivity().getSharedPreferences("DataUsageSettings", Context.MODE_PRIVATE);
        String limitString = settings.getInt("data_limit", 500) + " MB";

        return limitString;
    }

    private String getCurrentRoamingLimit() {
        final SharedPreferences settings = getActivity().getSharedPreferences("DataUsageSettings", Context.MODE_PRIVATE);
        // Same key and default as myLimitRoaming, rendered like "100 MB".
        String limitString = settings.getInt("data_limit_roaming", 100) + " MB";

        return limitString;
    }

    /**
     * this inserts 1000 random entrys into the database
     * they start from n-64 days
     */
    private void generateFakeUsage(){

        // cal stays fixed at now as the reference, and fakeDate is reused for each row's random
        // moment.
        final Calendar cal = Calendar.getInstance();
        final Calendar fakeDate = Calendar.getInstance();
        EIDatabase db = null;

        try {
            db = EIDatabase.getInstance();
        } catch (EIDatabaseException e) {
            e.printStackTrace();
        }
        if(db != null){
            // All 1000 inserts share one transaction. A failing insert is only printed and the
            // loop goes on, and the transaction is still marked successful afterwards.
            db.getDb().beginTransaction();

            final Random random = new Random();

            for(int i = 0; i < 1000; i++){
                String query = "INSERT INTO USAGE (year, month, week, day, time, unixdate, `3g_down`, `3g_up`, wifi_down, wifi_up, roaming)"
                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                // (Math.random()*100)%24 gives an hour from 0 to 23, and %60 a minute from 0 to
                // 59. They are packed as HHMM like in clearSettings, e.g. 9 and 5 give 905.
                final int tim_h = (int)((Math.random()*100)%24);
                final int tim_m = (int)((Math.random()*100)%60);
                final int up_3g = (int)(Math.random()*1000000);
                final int down_3g = (int)(Math.random()*2000000);
                final int wifi_up = (int)(Math.random()*5000000);
                final int wifi_down = (int)(Math.random()*10000000);
                String roaming = "0";
                // Roughly half the rows are marked roaming before the day-of-month check below.
                if(random.nextBoolean()) roaming = "1";

                long len = cal.getTimeInMillis();
                // 5529600000 ms equals 64 * 86400000, so each row lands at a random moment within
                // the last 64 days. The float product loses some precision but stays in that
                // range.
                len -= (long)((float)Math.random()*5529600000f);
                fakeDate.setTimeInMillis(len);
                if(fakeDate.get(Calendar.DAY_OF_MONTH) == 5
                        ||fakeDate.get(Calendar.DAY_OF_MONTH) == 15){
                    // no roaming usage on the 5th and 15th of a month
                    roaming = "0";
                }

                // Order follows this query's own column list, which differs from the one in
                // clearSettings. unixdate is the timestamp in seconds.
                final String[] values = new String[]{
                  ""+fakeDate.get(Calendar.YEAR),
                  ""+fakeDate.get(Calendar.MONTH),
                  ""+fakeDate.get(Calendar.WEEK_OF_YEAR),
                  ""+fakeDate.get(Calendar.DAY_OF_MONTH),
                  ""+(tim_h*100+tim_m),
                  ""+fakeDate.getTimeInMillis()/1000L,
                  ""+down_3g,
                  ""+up_3g,
                  ""+wifi_down,
                  ""+wifi_up,
                  ""+roaming
                };

                try{
                    db.executeQuery(query, values);
                }catch(Exception e){
                    System.out.println("- Query error: " + e.getMessage());
                }
            }
            db.getDb().setTransactionSuccessful();
            db.getDb().endTransaction();
        }

        // 64L * 24 * 60 * 60 * 1000 = 5529600000 ms, the same 64-day span, so the start date sits
        // at or before every generated row.
        long startDate = Calendar.getInstance().getTimeInMillis() - 64L * 24 * 60 * 60 * 1000;

        // Reset start date
        final SharedPreferences settings = getActivity().getSharedPreferences("DataUsageSettings", Context.MODE_PRIVATE);
        Editor settingsEditor = settings.edit();
        settingsEditor.putLong("start_date", startDate);

        settingsEditor.commit();

    }

    /**
     * Send to next fragment
     *
     * @param nextFragment
     */
    private void sendToFragment(Fragment nextFragment, String tag) {
        FragmentManager fm = getFragmentManager();
        // getFragmentManager can be null while the fragment is not attached, and the tap is then
        // ignored.
        if(fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // Replaces the whole settings container. The same tag names the new fragment and
            // labels the back-stack entry, which SettingsLimitFragment pops by its class string.
            ft.replace(R.id.layout_settings, nextFragment, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

}

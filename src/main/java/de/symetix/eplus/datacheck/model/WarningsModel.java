package de.symetix.eplus.datacheck.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import nl.elements.android.framework.eidatabase.EIDatabase;
import nl.elements.android.framework.eidatabase.EIDatabaseException;

/**
 * One row of the warnings table: a daily or monthly threshold, in percent of the domestic or the
 * roaming limit. Day types are even and month types odd, matching threshold_time_select_short.
 */
public class WarningsModel implements Serializable {

    public static final int WARNING_DAY = 0;
    public static final int WARNING_MONTH = 1;
    public static final int WARNING_DAY_ROAMING = 2;
    public static final int WARNING_MONTH_ROAMING = 3;

    /** Argument key of the editors: true when they edit a roaming value. */
    public static final String WARNING_TYPE_ROAMING = "warning_type_roaming";

    private final int mId;
    private final int mType;
    private final int mAmount;

    private WarningsModel(int id, int type, int amount) {
        mId = id;
        mType = type;
        mAmount = amount;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getAmount() {
        return mAmount;
    }

    public static ArrayList<WarningsModel> getWarnings() {
        ArrayList<WarningsModel> warnings = new ArrayList<WarningsModel>();
        try {
            Cursor c = EIDatabase.getInstance().getDb().rawQuery("SELECT id, type, amount FROM warnings ORDER BY id", null);
            while (c.moveToNext()) {
                warnings.add(new WarningsModel(c.getInt(0), c.getInt(1), c.getInt(2)));
            }
            c.close();
        } catch (EIDatabaseException e) {
            e.printStackTrace();
        }
        return warnings;
    }
}

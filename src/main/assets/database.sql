CREATE TABLE usage (unixdate INTEGER, year INTEGER, month INTEGER, week INTEGER, day INTEGER, time INTEGER,
    wifi_down REAL, wifi_up REAL, `3g_down` REAL, `3g_up` REAL, roaming INTEGER);
CREATE TABLE application_usage (unixdate INTEGER, package TEXT, down REAL, up REAL);
CREATE TABLE warnings (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, amount INTEGER, lastFireDate INTEGER);

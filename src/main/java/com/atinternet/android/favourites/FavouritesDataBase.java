package com.atinternet.android.favourites;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class manages the operations on the Favourites database
 */
public class FavouritesDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "AT_fav_database";
    /**
     * Raising this runs onUpgrade, which clears every favourite table.
     */
    private static final int VERSION = 6;

    /**
     * Class constructor
     *
     * @param context
     */
    public FavouritesDataBase(Context context) {
        // The file is opened or created only on the first getWritableDatabase or
        // getReadableDatabase call.
        super(context, DATABASE_NAME, null, VERSION);

    }

    /**
     * Create SQLite tables
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. This schema must stay identical to
        // the one in clear.
        String create;
        create = "CREATE TABLE IF NOT EXISTS analyzer (user VarChar, site VARCHAR, siteid VARCHAR, analysisid VARCHAR, metricid VARCHAR, filterid VARCHAR, analysis VARCHAR, metric VARCHAR, filter VARCHAR, isMobile INTEGER";
        // A siteid, metricid, filterid, analysisid and user combination may exist once. isMobile
        // is not in the key, so a desktop and a mobile favourite with the same ids collide.
        create += ", PRIMARY KEY(siteid, metricid, filterid, analysisid, user)";
        create += ")";
        db.execSQL(create);

        // Create the Buzz Watcher dataBase and its primary key
        create = "CREATE TABLE IF NOT EXISTS buzzwatcher (user VarChar, site VARCHAR, siteid VARCHAR, analysisid VARCHAR, metricid VARCHAR, filterid VARCHAR, analysis VARCHAR, metric VARCHAR, filter VARCHAR";
        create += ", PRIMARY KEY(siteid, metricid, filterid, analysisid, user)";
        create += ")";
        db.execSQL(create);

        // Create the Observer dataBase and its primary key
        create = "CREATE TABLE IF NOT EXISTS observer (user VarChar, site VARCHAR, siteid VARCHAR, analysisid VARCHAR, metricid VARCHAR, filterid VARCHAR, analysis VARCHAR, metric VARCHAR, filter VARCHAR";
        create += ", PRIMARY KEY(siteid, metricid, filterid, analysisid, user)";
        create += ")";
        db.execSQL(create);
    }

    /**
     * Add a new entry in the analyzer favourites table
     *
     * @param sqliteDatabase db
     * @param user
     * @param analysis       String{name,idName}
     * @param site           String{name,idName}
     * @param metric         String{name,idName}
     * @param elementFilter  String{name,idName}
     * @throws SQLException
     */
    public static void addEntry(SQLiteDatabase sqliteDatabase, String user, String[] analysis, String[] site, String[] metric, String[] elementFilter, int isMobileFavourite) throws SQLException {
        // Both site, analysis, metric and elementFilter need at least two elements. Null names or
        // ids are stored as the text "null", because String.valueOf is applied before binding.
        sqliteDatabase.execSQL("INSERT INTO analyzer "
                + "(user, site, siteid, analysis, analysisid, metric, metricid, filter, filterid, isMobile)"
                + " VALUES (?,?,?,?,?,?,?,?,?," + isMobileFavourite + ");",
                new Object[]{String.valueOf(user), String.valueOf(site[0]), String.valueOf(site[1]), String.valueOf(analysis[0]), String.valueOf(analysis[1]), String.valueOf(metric[0]), String.valueOf(metric[1]), String.valueOf(elementFilter[0]), String.valueOf(elementFilter[1])});
    }

    /**
     * Drop and recreate the favourites tables in the db
     *
     * @param db        SQLite database
     */
    public static void clear(SQLiteDatabase db) {
        // Dropping and recreating empties the tables for every user at once.
        db.execSQL("DROP TABLE IF EXISTS analyzer");
        db.execSQL("DROP TABLE IF EXISTS buzzwatcher");
        db.execSQL("DROP TABLE IF EXISTS observer");
        // Recreate the Analyzer dataBase and its primary key
        // The PRIMARY KEY causes an insert error if an entry with an identical primary key already exists
        String create = "CREATE TABLE IF NOT EXISTS analyzer (user VarChar, site VARCHAR, siteid VARCHAR, analysisid VARCHAR, metricid VARCHAR, filterid VARCHAR, analysis VARCHAR, metric VARCHAR, filter VARCHAR, isMobile INTEGER";
        create += ", PRIMARY KEY(siteid, metricid, filterid, analysisid, user)";
        create += ")";
        db.execSQL(create);
        // Recreate the 'Buzz watcher' dataBase and its primary key
        create = "CREATE TABLE IF NOT EXISTS buzzwatcher (user VarChar, site VARCHAR, siteid VARCHAR, analysisid VARCHAR, metricid VARCHAR, filterid VARCHAR, analysis VARCHAR, metric VARCHAR, filter VARCHAR";
        create += ", PRIMARY KEY(siteid, metricid, filterid, analysisid, user)";
        create += ")";
        db.execSQL(create);
        // Recreate the Observer dataBase and its primary key
        create = "CREATE TABLE IF NOT EXISTS observer (user VarChar, site VARCHAR, siteid VARCHAR, analysisid VARCHAR, metricid VARCHAR, filterid VARCHAR, analysis VARCHAR, metric VARCHAR, filter VARCHAR";
        create += ", PRIMARY KEY(siteid, metricid, filterid, analysisid, user)";
        create += ")";
        db.execSQL(create);
    }

    /**
     * Get all the favourites analyzer data linked with the user
     *
     * @param p_dataBase Sqlite DataBase
     * @param p_user     User name
     * @param p_mode     Favourite mode (desktop, mobile or both)
     * @return a SQLite cursor containing the data
     */
    public static Cursor getAnalyzerFavourites(SQLiteDatabase p_dataBase, String p_user, int p_mode) {
        // 2 means both kinds. Any other value filters on isMobile, so values other than 0 or 1
        // match no row.
        if (p_mode == 2) {
            return p_dataBase.query("analyzer", null, "user=?", new String[]{String.valueOf(p_user)}, null, null, null);
        }
        return p_dataBase.query("analyzer", null, "user=? and isMobile=" + p_mode, new String[]{String.valueOf(p_user)}, null, null, null);
    }

    /**
     * Get all the favourites buzzwatcher data linked with the user
     *
     * @param p_db   db
     * @param p_user
     */
    public static Cursor getAllBuzzFavourites(SQLiteDatabase p_db, String p_user) {
        // Buzz favourites have no desktop or mobile filter.
        return p_db.query("buzzwatcher", null, "user=?", new String[]{String.valueOf(p_user)}, null, null, null);
    }

    /**
     * Function called when a new version of the database is found
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored favourites instead of migrating them.
        FavouritesDataBase.clear(db);
    }

    /*
        Removes a favourite entry
     */
    public static void remove(SQLiteDatabase _database, String user, String site, String analysis, String metric, String element) {
        // Values are bound as siteid, user, metricid, analysisid, filterid, which differs from the
        // parameter order. A null argument becomes "null", matching rows inserted the same way.
        _database.execSQL("DELETE FROM analyzer WHERE siteid=? AND user=? " + "AND metricid=? AND analysisid=? AND filterid=?",
                new Object[]{String.valueOf(site), String.valueOf(user), String.valueOf(metric), String.valueOf(analysis), String.valueOf(element)});
    }

}

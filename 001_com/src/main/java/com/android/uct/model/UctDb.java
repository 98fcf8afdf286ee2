/*
 * Keeps a local SQLite store of the organization tree (groups, users and group membership), call
 * history, short messages, message templates, user settings and a short list of recent talk
 * partners. The constructor opens the database once as a test, and its result in isDbOk decides
 * whether getWritableDatabase and getReadableDatabase return a database or null, so each method
 * that touches the database returns early or returns an empty result on failure. On first
 * creation, and after an upgrade that rebuilds every table, message templates are seeded from an
 * asset. Organization data either comes from UctApi and is written to the tables by saveOrganize,
 * or is rebuilt from those tables by loadOrganizeFromDb into maps the caller owns. History,
 * message and talking tables are capped after each insert by deleting their oldest row.
 */
package com.android.uct.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.android.uct.GRP_INFO;
import com.android.uct.USER_INFO;
import com.android.uct.UctApi;
import com.android.uct.util.UCTUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UctDb {

    /**
     * User status codes as this class reads them: isUserOffline treats 17, 18 and 19 as offline,
     * and loadOrganizeFromUct treats 3 as busy but still online.
     */
    public static final int Status_VLR_USER_STATUS_LOGOUT = 17;
    public static final int Status_VLR_USER_STATUS_BUSY = 3;
    
    /**
     * Group codes have the same numbers as the user codes (0x11 is 17), so isGroupOffline matches
     * exactly the values that isUserOffline matches.
     */
    private static final int Status_GROUP_STATUS_LOGOUT = 0x11;
    public static final int Status_VLR_USER_STATUS_UNREACH = 18;
    public static final int Status_VLR_USER_STATUS_NOT_EXIST = 19;
    private static final int Status_GROUP_STATUS_UNREACH = 18;
    private static final int Status_GROUP_STATUS_NOT_EXIST = 19;

    /**
     * True only for logout (17), unreachable (18) and not-exist (19). Any other value counts as
     * online, including busy: 3 gives false and 18 gives true.
     */
    public static boolean isUserOffline(int vlr_user_status) {
        if (vlr_user_status == Status_VLR_USER_STATUS_LOGOUT || vlr_user_status == Status_VLR_USER_STATUS_UNREACH
                || vlr_user_status == Status_VLR_USER_STATUS_NOT_EXIST) {
            return true;
        }
        return false;
    }

    /**
     * Compares its argument with the group constants. The parameter name is reused from the user
     * check, and since the values are equal the result matches isUserOffline for every input.
     */
    public static boolean isGroupOffline(int vlr_user_status) {
        if (vlr_user_status == Status_GROUP_STATUS_LOGOUT || vlr_user_status == Status_GROUP_STATUS_UNREACH
                || vlr_user_status == Status_GROUP_STATUS_NOT_EXIST) {
            return true;
        }
        return false;
    }

    /**
     * Closes the database the helper has open. Call it once this store is no longer needed.
     */
    public void dispose() {
        mOpenHelper.close();
    }

    private static final String TAG = "UctDataBase";

    /**
     * Resolved through Context.getDatabasePath, so the file lives in the app's private database
     * directory.
     */
    private static String DATABASE_NAME = "uctdb.db";
    private static final String TABLE_GROUP = "uctgroup";
    private static final String TABLE_USER = "uctuser";
    private static final String TABLE_GROUP_USER = "uctgrpuser";
    private static final String TABLE_HISTORY = "ucthistory";
    private static final String TABLE_MESSAGE = "uctmsg";
    private static final String TABLE_MSG_MODEL = "uctmsgmodel";
    private static final String TABLE_OPLOG = "uctoplog";
    private static final String TABLE_USER_CONFIG = "uctusercfg";
    private static final String TABLE_Talking = "ucttalking";

    /**
     * Raising this number makes onUpgrade run on next open, which drops and recreates every table
     * and loses all stored data.
     */
    private static final int DATABASE_VERSION = 21;

    private DatabaseHelper mOpenHelper;

    private Context context;

    /**
     * Set once by the constructor from a trial open and never changed afterwards. While false,
     * every database accessor returns null.
     */
    private boolean isDbOk = false;

    /**
     * The order of steps matters here. The directory must exist before the open, the trial open
     * runs onCreate or onUpgrade, isDbOk must be set before template seeding because
     * insertMsgModel goes through getWritableDatabase, and seeding reads the flag the overridden
     * onCreate set.
     */
    public UctDb(Context context) {
        this.context = context;
        File f = context.getDatabasePath(DATABASE_NAME);
        // If mkdirs reports failure, a single-level mkdir is tried. Whether the directory then
        // exists is not checked, and a failure shows up later as a failed open.
        if (!f.getParentFile().exists()) {
            boolean ret = f.getParentFile().mkdirs();
            if (!ret) {
                ret = f.getParentFile().mkdir();
            }
        }

        // The anonymous subclass lets onCreate flag first creation on this outer instance.
        // onUpgrade also calls onCreate, so the flag is set after a schema upgrade too, and the
        // dropped template table is seeded again.
        mOpenHelper = new DatabaseHelper(context) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                super.onCreate(db);
                mIsFirstCreate = true;
            }
        };

        boolean checkState = true;

        try {
            // Opening writable forces SQLiteOpenHelper to create or upgrade the schema now. The
            // handle is closed right away, and later accessors reopen it through the helper. Any
            // failure, including a corrupt file or a missing directory, is caught and leaves
            // isDbOk false.
            mOpenHelper.getWritableDatabase().close();
        } catch (Throwable e) {
            checkState = false;
            e.printStackTrace();
        }
        isDbOk = checkState;

        if (mIsFirstCreate) { // load default message templates
            initMsgModel();
            mIsFirstCreate = false;
        }

    }

    /**
     * Only true between the trial open and the end of the constructor, where it is reset after
     * seeding.
     */
    private boolean mIsFirstCreate = false;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * fill table column into db. */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every CREATE statement runs in one transaction, so either all tables exist or none
            // do. Each _id is INTEGER PRIMARY KEY, an alias of rowid that SQLite assigns in
            // increasing order, and the cap clauses below rely on that to find the oldest row with
            // min(_id).
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE " + TABLE_GROUP + " (" + "_id INTEGER PRIMARY KEY," + "grptel TEXT,"
                        + "grpname TEXT," + "grpicon TEXT," + "igrpblink INTEGER," + "igrpstatus INTEGER" + ");");
                db.execSQL("CREATE TABLE " + TABLE_USER + " (" + "_id INTEGER PRIMARY KEY," + "usrtel TEXT,"
                        + "usrname TEXT," + "usricon TEXT," + "iusrtype INTEGER," + "iusrstatus INTEGER,"
                        + "iusrblink INTEGER," + "iusronline INTEGER" + ");");
                db.execSQL("CREATE TABLE " + TABLE_GROUP_USER + " (" + "_id INTEGER PRIMARY KEY," + "usrtel TEXT,"
                        + "grptel TEXT" + ");");
                db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + "_id INTEGER PRIMARY KEY," + "ihistel TEXT,"
                        + "ihistype INTEGER," + "ihistime INTEGER," + "ihiscout INTEGER," + "ihislong INTEGER " + ");");
                // The three imsgdata columns hold different things depending on imsgmmstype:
                // nothing for 0, image and file paths for 1, and command id, organization name and
                // send time for 240, as the insert methods below write them.
                db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (" + "_id INTEGER PRIMARY KEY," + "msgrecvtel TEXT,"
                        + "msgsendtel TEXT," + "msgcontent TEXT," + "imsgdata1 TEXT," + "imsgdata2 TEXT,"
                        + "imsgdata3 TEXT," + "imsgmmstype INTEGER," + "imsgmmsmsgid INTEGER,"
                        + "imsgmmsflagId INTEGER," + "imsgtype INTEGER," + "imsgucttype INTEGER,"
                        + "imsgtime INTEGER," + "imsgread INTEGER " + ");");
                db.execSQL("CREATE TABLE " + TABLE_MSG_MODEL + " (" + "_id INTEGER PRIMARY KEY," + "content TEXT"
                        + ");");

                db.execSQL("CREATE TABLE " + TABLE_OPLOG + " (" + "_id INTEGER PRIMARY KEY," + "logresult TEXT,"
                        + "logopdesc TEXT," + "ilogtime INTEGER," + "itaste INTEGER" + ");");
                db.execSQL("CREATE TABLE " + TABLE_USER_CONFIG + " (" + "_id INTEGER PRIMARY KEY," + "datakey TEXT,"
                        + "datavalue TEXT" + ");");
                db.execSQL("CREATE TABLE " + TABLE_Talking + " (" + "_id INTEGER PRIMARY KEY," + "talktelno TEXT,"
                        + "talkType INTEGER," + "talkActiveTime INTEGER" + ");");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Old and new versions are only logged. Every version change takes the same path: drop
            // all tables, then recreate them through onCreate.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            db.beginTransaction();
            try {
                // The drops run in their own transaction, which ends before onCreate opens another
                // one. DROP TABLE IF EXISTS keeps this working when a table is already missing.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_USER);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPLOG);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_CONFIG);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_Talking);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG_MODEL);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            onCreate(db);
        }
    }

    /**
     * Deletes the row with the smallest _id of the given ihistype, but only while that type has
     * more than 50 rows. Both ? placeholders take the same type. One call removes at most one row:
     * with 51 rows of type 1 the oldest is removed, leaving 50.
     */
    private static final String WHERE_CHECK_HISTORY_FULL = " (select count(_id) from ucthistory where ihistype=? ) >  50 and _id = " +
            "(select min(_id) from ucthistory where ihistype=? )  ";
    /**
     * The same cap pattern for messages: more than 200 rows of one imsgtype removes that type's
     * oldest row, one per call.
     */
    private static final String WHERE_CHECK_MSG_FULL = " (select count(_id) from uctmsg where imsgtype =?  ) > 200 and _id = " +
            "(select min(_id) from uctmsg where imsgtype =?  )  ";
    /**
     * A prefix that marks messages read with value 1. The caller appends the WHERE condition.
     */
    private static final String SQL_ClearUnreadMsg = "update uctmsg set imsgread = 1 where ";
    /**
     * Caps the talking table at 10 rows overall, regardless of type. When there are more, the row
     * with the smallest _id is removed.
     */
    private static final String WHERE_CHECK_TALKING_FULL = " (select count(_id) from ucttalking ) >  10 and _id = " +
            "(select min(_id) from ucttalking )  ";

    /**
     * Copies in 1024-byte chunks until read returns -1. Errors are printed, not thrown, so a
     * failed copy can leave destFile partly written. Both streams are closed in finally, each in
     * its own try, so one close failure does not skip the other.
     */
    private void copyfile(File srcFile, File destFile) {
        FileOutputStream ops = null;
        FileInputStream ips = null;
        try {
            ops = new FileOutputStream(destFile);
            ips = new FileInputStream(srcFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = ips.read(buffer)) > 0) {
                ops.write(buffer, 0, len);
            }
            ops.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ops != null) {
                try {
                    ops.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ips != null) {
                try {
                    ips.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs a group number with a member's user number, read from one uctgrpuser row.
     */
    private class GROUP_USER {
        GROUP_USER(String grpid, String usrid) {
            grpTel = grpid;
            usrTel = usrid;
        }

        String grpTel;
        String usrTel;
    }

    /**
     * Fills the three caller-owned collections from the stored tables. Users come first so each
     * group can resolve its members from usrHm. If uctuser is empty the method returns before
     * loading any group, and if uctgroup is empty the users stay loaded but no groups are added.
     */
    void loadOrganizeFromDb(ArrayList<ZGroupModel> groupList, HashMap<String, ZGroupModel> groupHm,
            HashMap<String, ZUserModel> usrHm) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return;
        }
        Cursor userCursor = db.rawQuery("select * from uctuser", null);
        try {
            if (userCursor == null || userCursor.moveToFirst() == false) {
                return;
            }
            do {
                ZUserModel usrModel = new ZUserModel();
                usrModel.loadFromCursor(userCursor);
                usrHm.put(usrModel.getTelno(), usrModel);
            } while (userCursor.moveToNext());
        } finally {
            UCTUtils.closeCursor(userCursor);
        }

        Cursor groupCursor = db.rawQuery("select * from uctgroup", null);
        // Both cursors are opened before the try so that the single finally closes both on every
        // exit path, including the early return.
        Cursor groupuserCursor = db.rawQuery("select * from uctgrpuser", null);
        ArrayList<GROUP_USER> group_user_List = new ArrayList<GROUP_USER>();
        try {
            if (groupCursor == null || groupCursor.moveToFirst() == false || groupuserCursor == null) {
                return;
            }
            // Reads every membership pair into memory once so they can be matched against each
            // group without querying again.
            if (groupuserCursor.moveToFirst()) {
                int usrTelColIndex = groupuserCursor.getColumnIndex("usrtel");
                int grpTelColIndex = groupuserCursor.getColumnIndex("grptel");
                do {
                    String grpTel = groupuserCursor.getString(grpTelColIndex);
                    String usrtel = groupuserCursor.getString(usrTelColIndex);
                    group_user_List.add(new GROUP_USER(grpTel, usrtel));
                } while (groupuserCursor.moveToNext());
            }
            do {
                ZGroupModel grpModel = new ZGroupModel();
                grpModel.loadFromCursor(groupCursor);
                groupHm.put(grpModel.getTelno(), grpModel);
                groupList.add(grpModel);
                ArrayList<ZUserModel> chidren = new ArrayList<ZUserModel>();
                // Walks backwards so remove(i) never shifts an index still to be visited. Each
                // matched pair is removed so later groups scan fewer entries. A pair whose user is
                // missing from usrHm is dropped without adding a child. Children end up in reverse
                // table order: for pairs (g1,u1),(g1,u2) the list is [u2, u1].
                for (int i = group_user_List.size() - 1; i >= 0; i--) {
                    if (grpModel.getTelno().equals(group_user_List.get(i).grpTel)) {
                        ZUserModel usrModel = usrHm.get(group_user_List.get(i).usrTel);
                        if (usrModel != null) {
                            chidren.add(usrModel);
                        }
                        group_user_List.remove(i);
                    }
                }
                grpModel.setChildren(chidren);
            } while (groupCursor.moveToNext());
        } finally {
            UCTUtils.closeCursor(groupCursor);
            UCTUtils.closeCursor(groupuserCursor);
        }
        // Asks SQLite to free memory it can release, such as cache pages. The same call closes
        // most methods here.
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Builds the organization live from UctApi instead of the tables. A nonzero group-query result
     * returns false before any collection is touched. Existing models in groupHm and usrHm are
     * reused by id and updated, so references held elsewhere see the new names and states. Groups
     * and users with empty names are skipped. Each group's children list is replaced.
     */
    public boolean loadOrganizeFormUct(ArrayList<ZGroupModel> groupList, 
            HashMap<String, ZGroupModel> groupHm, HashMap<String, ZUserModel> usrHm) {
        List<GRP_INFO> grpList = new ArrayList<GRP_INFO>();
        int ret = UctApi.do_UCTQueryGList("", grpList);
        if (ret != 0) {
            return false;
        }
        List<USER_INFO> usrList = new ArrayList<USER_INFO>();
        for (GRP_INFO grp : grpList) {
            if (TextUtils.isEmpty(grp.grp_name)) {
                continue;
            }
            ZGroupModel grpModel = groupHm.get(grp.grp_id);
            if (grpModel == null) {
                grpModel = new ZGroupModel(grp.grp_id);
                groupHm.put(grp.grp_id, grpModel);
            }
            groupList.add(grpModel);
            grpModel.setName(grp.grp_name);
            // One list is reused for every group, so it is cleared before each user query fills
            // it.
            usrList.clear();
            ret = UctApi.do_UCTQueryUList(grp.grp_id, usrList);
            ArrayList<ZUserModel> chidren = new ArrayList<ZUserModel>();                
            for (USER_INFO usrInfo : usrList) {
                if(TextUtils.isEmpty(usrInfo.Name)) {
                    continue;
                }
                ZUserModel usrModel = usrHm.get(usrInfo.Uid);
                if (usrModel == null) {
                    usrModel = new ZUserModel(usrInfo.Uid);
                    usrHm.put(usrInfo.Uid, usrModel);
                }
                usrModel.setIcon(usrInfo.Icon);
                usrModel.setName(usrInfo.Name);
                usrModel.setStatus(usrInfo.iState);
                usrModel.setUserType(usrInfo.iType);
                // Online means not offline, and busy means state 3. For iState 3 the user is
                // online and busy, for 17 offline and not busy, and for 0 online and not busy.
                usrModel.setOnine(!UctDb.isUserOffline(usrInfo.iState), usrInfo.iState == Status_VLR_USER_STATUS_BUSY);
                chidren.add(usrModel);
            }
            grpModel.setChildren(chidren);
        }
        SQLiteDatabase.releaseMemory();
        return true;
    }

    /**
     * Replaces the stored organization with a fresh snapshot from UctApi. Every statement is built
     * first and then run in one transaction, so the three tables are either rewritten together or
     * left unchanged. If the group query fails, the method returns before any DELETE is queued, so
     * stored data survives.
     */
    void saveOrganize() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ArrayList<String> insertSqlList = new ArrayList<String>();
        List<GRP_INFO> grpList = new ArrayList<GRP_INFO>();
        int ret = UctApi.do_UCTQueryGList("", grpList);
        if (ret != 0) {
            return;
        }
        // The deletes come first in the list so the inserts that follow rebuild the tables from
        // empty.
        insertSqlList.add("DELETE from " + TABLE_GROUP);
        insertSqlList.add("DELETE from " + TABLE_USER);
        insertSqlList.add("DELETE from " + TABLE_GROUP_USER);
        // These sets make sure each group id and each user id is inserted once, even when a user
        // belongs to several groups or a group id repeats in the list. Membership rows are not
        // deduplicated.
        HashSet<String> grpMap = new HashSet<String>();
        HashSet<String> usrMap = new HashSet<String>();
        StringBuffer sqlBuf = new StringBuffer();
        List<USER_INFO> usrList = new ArrayList<USER_INFO>();
        for (GRP_INFO grp : grpList) {
            usrList.clear();
            // Users are fetched for every group entry, even one whose group row was already
            // written, so membership rows are written for each occurrence. Unlike
            // loadOrganizeFromUct, groups and users with empty names are kept here.
            ret = UctApi.do_UCTQueryUList(grp.grp_id, usrList);
            if (!grpMap.contains(grp.grp_id)) {
                sqlBuf.setLength(0);
                sqlBuf.append(" insert into ").append(TABLE_GROUP).append(" (");
                sqlBuf.append("grptel").append(",");
                sqlBuf.append("grpname").append(",");
                sqlBuf.append("grpicon").append(",");
                sqlBuf.append("igrpstatus").append(",");
                sqlBuf.append("igrpblink").append(" ) values ( ");
                // Text values go inside single quotes after escapeSql doubles any quote, so a name
                // like O'Hara is written as 'O''Hara'.
                sqlBuf.append(" '").append(escapeSql(grp.grp_id)).append("' , ");
                sqlBuf.append(" '").append(escapeSql(grp.grp_name)).append("' , ");
                // Group icon is stored as an empty string, and status and blink as 0. Live state
                // is not persisted.
                sqlBuf.append(" '").append("' , ");
                sqlBuf.append("0, ");
                sqlBuf.append("0 ");
                sqlBuf.append(") ");
                insertSqlList.add(sqlBuf.toString());
                grpMap.add(grp.grp_id);
            }
            for (USER_INFO usrInfo : usrList) {
                if (!usrMap.contains(usrInfo.Uid)) {
                    sqlBuf.setLength(0);
                    sqlBuf.append(" insert into ").append(TABLE_USER).append(" (");
                    sqlBuf.append("usrtel").append(",");
                    sqlBuf.append("usrname").append(",");
                    sqlBuf.append("usricon").append(",");
                    sqlBuf.append("iusrtype").append(",");
                    sqlBuf.append("iusrstatus").append(",");
                    sqlBuf.append("iusronline").append(",");
                    sqlBuf.append("iusrblink").append(" ) values ( ");
                    sqlBuf.append(" '").append(escapeSql(usrInfo.Uid)).append("' , ");
                    sqlBuf.append(" '").append(escapeSql(usrInfo.Name)).append("' , ");
                    sqlBuf.append(" '").append(escapeSql(usrInfo.Icon)).append("' , ");
                    sqlBuf.append(usrInfo.iType).append(", ");
                    // Status, online and blink are stored as 0 for every user. Only number, name,
                    // icon and type come from UctApi.
                    sqlBuf.append("0, ");
                    sqlBuf.append("0, ");
                    sqlBuf.append("0 ");
                    sqlBuf.append(") ");
                    insertSqlList.add(sqlBuf.toString());
                    usrMap.add(usrInfo.Uid);
                }
                sqlBuf.setLength(0);
                sqlBuf.append(" insert into ").append(TABLE_GROUP_USER).append(" (");
                sqlBuf.append("usrtel").append(",");
                sqlBuf.append("grptel").append(" ) values ( ");
                sqlBuf.append(" '").append(escapeSql(usrInfo.Uid)).append("' , ");
                sqlBuf.append(" '").append(escapeSql(grp.grp_id)).append("' ");
                sqlBuf.append(") ");
                insertSqlList.add(sqlBuf.toString());
            }
        }

        // Running all statements in one transaction makes the rewrite atomic and avoids committing
        // each insert on its own.
        db.beginTransaction();
        try {
            for (String sql : insertSqlList) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Returns every stored setting as key to value. If a key appears in more than one row, the row
     * read last wins. The map is empty when the database is unavailable or the table is empty.
     */
    HashMap<String, String> loadUserCfg() {
        HashMap<String, String> configHm = new HashMap<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return configHm;
        }
        Cursor cursor = db.rawQuery("select * from uctusercfg", null);
        try {
            if (cursor == null || cursor.moveToFirst() == false) {
                return configHm;
            }
            int keyColIndex = cursor.getColumnIndex("datakey");
            int valueTelColIndex = cursor.getColumnIndex("datavalue");
            do {
                String key = cursor.getString(keyColIndex);
                String value = cursor.getString(valueTelColIndex);
                configHm.put(key, value);
            } while (cursor.moveToNext());
        } finally {
            UCTUtils.closeCursor(cursor);
        }
        SQLiteDatabase.releaseMemory();

        return configHm;
    }

    /**
     * Upserts one setting: it updates every row with this key, and inserts only when no row
     * matched. The transaction keeps the update-then-insert pair together, so one key stays in one
     * row when written only through this method. It returns silently when the database failed to
     * open.
     */
    void insertUserConfig(String key, String value) {
        if (!isDbOk) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("datakey", key);
        values.put("datavalue", value);
        StringBuffer whereBuffer = new StringBuffer();
        // The key is matched as a quoted literal with doubled quotes, so the key it's becomes
        // datakey ='it''s'.
        whereBuffer.append("datakey").append(" ='").append(escapeSql(key)).append("' ");
        db.beginTransaction();

        try {
            int count = db.update(TABLE_USER_CONFIG, values, whereBuffer.toString(), null);
            if (count <= 0) {
                db.insert(TABLE_USER_CONFIG, "datakey", values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Keeps one history row per number and type. Any old row for tel and type is deleted, the new
     * row is inserted with a fresh, larger _id, and then the oldest row of that type is trimmed if
     * the type now exceeds 50. A repeated number moves to newest instead of adding a duplicate,
     * and the new row is never the one trimmed.
     */
    void insertHistory(int type, String tel, long time, int count, long icalllong) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            StringBuffer buf = new StringBuffer(" delete from ");
            buf.append(TABLE_HISTORY);
            buf.append(" where ");
            buf.append("ihistel").append("='").append(escapeSql(tel)).append("' ");
            buf.append(" and ");
            buf.append("ihistype").append(" =  ").append(type);
            db.execSQL(buf.toString());
            ContentValues values = new ContentValues();
            values.put("ihistel", tel);
            values.put("ihistype", type);
            values.put("ihistime", time);
            values.put("ihiscout", count);
            values.put("ihislong", icalllong);
            db.insert(TABLE_HISTORY, "ihistel", values);
            db.delete(TABLE_HISTORY, WHERE_CHECK_HISTORY_FULL, new String[] { type + "", type + "" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        SQLiteDatabase.releaseMemory();

    }

    /**
     * Deletes every history row for this number and type in a single statement, outside any
     * explicit transaction.
     */
    void delHistory(int type, String tel) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        StringBuffer buf = new StringBuffer("delete from ");
        buf.append(TABLE_HISTORY).append(" where ");
        buf.append("ihistel").append("='").append(escapeSql(tel)).append("' ");
        buf.append(" and ");
        buf.append("ihistype").append("=").append(type);
        db.execSQL(buf.toString());
    }

    /**
     * Returns the rows of one ihistype, newest first by ihistime. The list is empty when the
     * database is unavailable or no row matches.
     */
    private ArrayList<ZHistoryRecordModel> loadHistoryList(int type) {
        ArrayList<ZHistoryRecordModel> list = new ArrayList<ZHistoryRecordModel>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.rawQuery("select * from ucthistory where ihistype = " + type + " order by " + "ihistime" + " desc",
                null);
        try {
            if (cursor == null || cursor.moveToFirst() == false) {
                return list;
            }
            do {
                ZHistoryRecordModel his = new ZHistoryRecordModel();
                his.loadFromCursor(cursor);
                list.add(his);

            } while (cursor.moveToNext());
        } finally {
            UCTUtils.closeCursor(cursor);
        }
        SQLiteDatabase.releaseMemory();
        return list;
    }

    /**
     * Loads the three history types (3, 1 and 2, named call-out, missed and received by the
     * variables) and indexes every record by telno:type. A record with telno 1001 and type 3 gets
     * the key 1001:3, so each type keeps its own entry for the same number.
     */
    void loadHisFromDb(UctDataModelMgr mgr) {
        HashMap<String, ZHistoryRecordModel> historyHm = new HashMap<String, ZHistoryRecordModel>();
        ArrayList<ZHistoryRecordModel> his_callout_List = loadHistoryList(3);
        ArrayList<ZHistoryRecordModel> his_missed_List = loadHistoryList(1);
        ArrayList<ZHistoryRecordModel> his_recvied_List = loadHistoryList(2);

        for (ZHistoryRecordModel h : his_callout_List) {
            historyHm.put(h.getTelno() + ":" + h.getType(), h);
        }
        for (ZHistoryRecordModel h : his_missed_List) {
            historyHm.put(h.getTelno() + ":" + h.getType(), h);
        }
        for (ZHistoryRecordModel h : his_recvied_List) {
            historyHm.put(h.getTelno() + ":" + h.getType(), h);
        }
        mgr.setHisList(his_callout_List, his_missed_List, his_recvied_List, historyHm);
    }

    /**
     * Returns templates keyed by their _id as text, in cursor order, which the LinkedHashMap
     * preserves. Rows with an empty id or empty content are left out.
     */
    public HashMap<String, String> getMsgModel() {
        LinkedHashMap<String, String> retVal = new LinkedHashMap<String, String>();

        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return retVal;
        }

        String sql = "select * from " + TABLE_MSG_MODEL;
        Cursor cursor = db.rawQuery(sql, null);

        // A new cursor sits before the first row, so moveToNext both reaches the first row and
        // ends the loop after the last.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(content)) {
                retVal.put(id, content);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return retVal;
    }

    /**
     * Inserts each line of the msgmodel asset as one template. Reading stops at end of stream,
     * where readLine returns null, or at the first empty line, so lines after a blank one are
     * ignored. An IOException, such as a missing asset, is printed and leaves no templates. All
     * three readers are closed in finally.
     */
    private void initMsgModel() {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = context.getAssets().open("msgmodel");
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String msgModel = "";
            while (!TextUtils.isEmpty(msgModel = br.readLine())) {
                insertMsgModel(msgModel);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (isr != null)
                    isr.close();
                if (is != null)
                    is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one template row. SQLite assigns its _id, which getMsgModel later returns as the key.
     */
    public void insertMsgModel(String content) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("content", content);

        try {
            db.beginTransaction();
            db.insert(TABLE_MSG_MODEL, "content", values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SQLiteDatabase.releaseMemory();
    }

    /**
     * The id is appended without quotes, so it is expected to be the numeric _id text that
     * getMsgModel returns.
     */
    public void deleteMsgModel(String id) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        StringBuffer buf = new StringBuffer("delete from ");
        buf.append(TABLE_MSG_MODEL).append(" where ");
        buf.append("_id").append("=").append(id);

        try {
            db.beginTransaction();
            db.execSQL(buf.toString());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        SQLiteDatabase.releaseMemory();
    }

    /**
     * Matches the row through a bound parameter. Putting _id into values writes the same id back,
     * so only content changes.
     */
    public void updateMsgModel(String id, String content) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("content", content);
        try {
            db.beginTransaction();
            db.update(TABLE_MSG_MODEL, values, "_id=?", new String[] { id });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Stores a plain message with imsgmmstype 0 and the imsgdata columns left null. The parameter
     * named context is the message text and shadows the field of the same name. After the insert,
     * the same transaction removes the oldest message of this type once the type holds more than
     * 200.
     */
    public void insertShortMessage(String phoneNo, String sendTel, String context, int type, int msgtype, long time,
            int readFlag, int MMS_msgid, int MMS_flagId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgrecvtel", phoneNo);
        values.put("msgsendtel", sendTel);
        values.put("msgcontent", context);
        values.put("imsgtype", type);
        values.put("imsgtime", time);
        values.put("imsgread", readFlag);
        values.put("imsgucttype", msgtype);
        values.put("imsgmmstype", 0);
        values.put("imsgmmsmsgid", MMS_msgid);
        values.put("imsgmmsflagId", MMS_flagId);
        db.beginTransaction();
        try {
            db.insert(TABLE_MESSAGE, "msgrecvtel", values);
            db.delete(TABLE_MESSAGE, WHERE_CHECK_MSG_FULL, new String[] { type + "", type + "" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SQLiteDatabase.releaseMemory();

    }

    /**
     * Stores an image message: imagePath goes to imsgdata2, imagePathFTP to imsgdata1 and strfile
     * to imsgdata3. The same 200-per-type trim runs in the same transaction as the insert.
     */
    public void insertMMSShortMessage(String phoneNo, String sendTel, String context, String imagePath,
            String imagePathFTP, String strfile, int type, int msgtype, long time, int readFlag, int MMS_msgid,
            int MMS_flagId) {
        // imsgmmstype = 1 普通消息,但是会有内容和图片
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgrecvtel", phoneNo);
        values.put("msgsendtel", sendTel);
        values.put("msgcontent", context);
        values.put("imsgdata2", imagePath);
        values.put("imsgdata1", imagePathFTP);
        values.put("imsgdata3", strfile);
        values.put("imsgtype", type);
        values.put("imsgtime", time);
        values.put("imsgread", readFlag);
        values.put("imsgucttype", msgtype);
        values.put("imsgmmstype", 1);
        values.put("imsgmmsmsgid", MMS_msgid);
        values.put("imsgmmsflagId", MMS_flagId);
        db.beginTransaction();
        try {
            db.insert(TABLE_MESSAGE, "msgrecvtel", values);
            db.delete(TABLE_MESSAGE, WHERE_CHECK_MSG_FULL, new String[] { type + "", type + "" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Stores a command message. CmdID, OrgName and sendTime go to imsgdata1, imsgdata2 and
     * imsgdata3. Appending "" to a String leaves it unchanged but turns null into the text null,
     * so a missing CmdID is stored as "null".
     */
    public void insertCmdShortMessage(String phoneNo, String sendTel, String CmdID, String OrgName, String sendTime,
            String CmdContext, int type, int msgtype, long time, int readFlag, int MMS_msgid, int MMS_flagId) {
        // imsgmmstype = 240 特殊信息,命令

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgrecvtel", phoneNo);
        values.put("msgsendtel", sendTel);
        values.put("msgcontent", CmdContext);
        values.put("imsgdata1", CmdID + "");
        values.put("imsgdata2", OrgName);
        values.put("imsgdata3", sendTime + "");
        values.put("imsgmmstype", 240);
        values.put("imsgtype", type);
        values.put("imsgtime", time);
        values.put("imsgread", readFlag);
        values.put("imsgucttype", msgtype);
        values.put("imsgmmsmsgid", MMS_msgid);
        values.put("imsgmmsflagId", MMS_flagId);
        db.beginTransaction();
        try {
            db.insert(TABLE_MESSAGE, "msgrecvtel", values);
            db.delete(TABLE_MESSAGE, WHERE_CHECK_MSG_FULL, new String[] { type + "", type + "" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        SQLiteDatabase.releaseMemory();
    }

    /**
     * Deletes every message of this type. Only a readflag of 0 or 1 narrows the delete to that
     * read state: readflag 1 deletes only messages marked 1, while -1 or 2 deletes all messages of
     * the type.
     */
    void delAllShortMsg(int type, int readflag) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }

        StringBuffer buf = new StringBuffer("delete from ");
        buf.append(TABLE_MESSAGE).append(" where ");
        buf.append("imsgtype").append("=").append(type);

        if (readflag == 0 || readflag == 1) {
            buf.append(" and ");
            buf.append("imsgread").append("=").append(readflag);
        }

        db.execSQL(buf.toString());
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Deletes messages by exact timestamp and type, so every message of that type sharing the
     * timestamp goes.
     */
    void delShortMsg(int type, long time) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        StringBuffer buf = new StringBuffer("delete from ");
        buf.append(TABLE_MESSAGE).append(" where ");
        buf.append("imsgtime").append("=").append(time);
        buf.append(" and ");
        buf.append("imsgtype").append("=").append(type);
        db.execSQL(buf.toString());
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Marks messages with imsgread 2, not 1 as SQL_ClearUnreadMsg does, matching only on imsgtime
     * across all message types.
     */
    public void clearUnreadMsg(long time) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return;
        }

        StringBuffer buf = new StringBuffer("update uctmsg set imsgread = 2 where ");
        buf.append("imsgtime").append(" = ").append(time);
        db.execSQL(buf.toString());
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Marks a conversation's unread (imsgread 0) messages as read with 1. For a group it matches
     * messages addressed to the group number with imsgucttype 2. For a person it matches messages
     * of imsgtype 2 addressed to phone and messages of imsgtype 1 sent from phone, with
     * imsgucttype 1.
     */
    public void clearUnreadMsg(String phone, boolean isgroup) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return;
        }

        StringBuffer buf = new StringBuffer(SQL_ClearUnreadMsg);
        if (isgroup) {
            buf.append("(");
            buf.append("msgrecvtel").append("='").append(escapeSql(phone)).append("' ");
            buf.append(")");
            buf.append(" and ");
            buf.append("imsgucttype").append(" = 2 ");
            buf.append(" and imsgread = 0");
        } else {
            // AND binds tighter than OR in SQL, so each direction pairs its number with its type.
            // The outer parentheses then group the two directions before the shared imsgucttype
            // and unread conditions are added.
            buf.append("(");
            buf.append("msgrecvtel").append("='").append(escapeSql(phone)).append("' ");
            buf.append(" and ");
            buf.append("imsgtype").append(" = ").append(2);
            buf.append(" or ");
            buf.append("msgsendtel").append("='").append(escapeSql(phone)).append("' ");
            buf.append(" and ");
            buf.append("imsgtype").append(" = ").append(1);
            buf.append(")");
            buf.append(" and ");
            buf.append("imsgucttype").append(" = 1 ");
            buf.append(" and imsgread = 0");
        }

        db.execSQL(buf.toString());
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Returns the messages of one imsgtype, newest first by imsgtime. The list is empty when the
     * database is unavailable or no row matches.
     */
    private ArrayList<ZShortMsgRecord> loadShortMessageList(int type) {
        ArrayList<ZShortMsgRecord> list = new ArrayList<ZShortMsgRecord>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.rawQuery("select * from uctmsg where imsgtype = " + type + " order by " + "imsgtime"
                + " desc", null);
        try {
            if (cursor == null || cursor.moveToFirst() == false) {
                return list;
            }
            do {
                ZShortMsgRecord his = new ZShortMsgRecord();
                his.loadFromCursor(cursor);
                list.add(his);

            } while (cursor.moveToNext());
        } finally {
            UCTUtils.closeCursor(cursor);
        }

        SQLiteDatabase.releaseMemory();

        return list;
    }

    /**
     * Loads the three message types (2, 3 and 1, named send, tmp and received) and hands each sent
     * or received message to the user or group it belongs to. Personal messages match a user by
     * recipient when sent and by sender when received. Group messages match a group by recipient
     * in both directions. Type 3 messages are not assigned. The full lists always go to mgr.
     */
    void loadShortMsgFromDb(UctDataModelMgr mgr, HashMap<String, ZUserModel> usrHm,
            ArrayList<ZGroupModel> groupList) {
        ArrayList<ZShortMsgRecord> send_List = loadShortMessageList(2);
        ArrayList<ZShortMsgRecord> tmp_List = loadShortMessageList(3);
        ArrayList<ZShortMsgRecord> recvied_List = loadShortMessageList(1);

        // Working copies of the lists only, holding the same record objects. Assigned records are
        // removed from the copies so each record goes to at most one user or group, while
        // send_List and recvied_List stay complete for mgr.
        ArrayList<ZShortMsgRecord> tmp_op_send_list = (ArrayList<ZShortMsgRecord>) send_List.clone();
        ArrayList<ZShortMsgRecord> tmp_op_rec_list = (ArrayList<ZShortMsgRecord>) recvied_List.clone();
        ZShortMsgRecord record;
        Iterator<Map.Entry<String, ZUserModel>> usrIter = usrHm.entrySet().iterator();
        while (usrIter.hasNext()) {
            // Once every record has been assigned, the loop stops. Users not yet visited keep
            // whatever message list they already had, because setMsgList is not called for them.
            if (tmp_op_send_list.size() <= 0 && tmp_op_rec_list.size() <= 0) {
                break;
            }
            Map.Entry<String, ZUserModel> entry = usrIter.next();
            ZUserModel usrInfo = entry.getValue();
            ArrayList<ZShortMsgRecord> usrMsgList = new ArrayList<ZShortMsgRecord>();
            // Iterating backwards over a newest-first list adds that user's sent messages oldest
            // first, and received ones are appended after them the same way. The per-user list is
            // therefore not one merged time order.
            for (int i = tmp_op_send_list.size() - 1; i >= 0; i--) {
                record = tmp_op_send_list.get(i);
                if (!record.isGroupMsg() && record.isAddAbleObjList()) {
                    if (usrInfo.getTelno().equals(record.getRecvTel())) {
                        tmp_op_send_list.remove(i);
                        usrMsgList.add(record);
                    }
                }
            }
            for (int i = tmp_op_rec_list.size() - 1; i >= 0; i--) {
                record = tmp_op_rec_list.get(i);
                if (!record.isGroupMsg() && record.isAddAbleObjList()) {
                    if (usrInfo.getTelno().equals(record.getSendTel())) {
                        tmp_op_rec_list.remove(i);
                        usrMsgList.add(record);
                        // A received personal message flags its sender's model to blink.
                        usrInfo.setBlink(true);
                    }
                }
            }

            usrInfo.setMsgList(usrMsgList);
        }

        // Only records still unassigned after the user pass are considered here, and the same
        // early stop and backward order apply.
        for (ZGroupModel grpModel : groupList) {
            if (tmp_op_send_list.size() <= 0 && tmp_op_rec_list.size() <= 0) {
                break;
            }
            ArrayList<ZShortMsgRecord> usrMsgList = new ArrayList<ZShortMsgRecord>();
            for (int i = tmp_op_send_list.size() - 1; i >= 0; i--) {
                record = tmp_op_send_list.get(i);
                if (record.isGroupMsg() && record.isAddAbleObjList()) {
                    if (grpModel.getTelno().equals(record.getRecvTel())) {
                        tmp_op_send_list.remove(i);
                        usrMsgList.add(record);
                    }
                }
            }
            for (int i = tmp_op_rec_list.size() - 1; i >= 0; i--) {
                record = tmp_op_rec_list.get(i);
                if (record.isGroupMsg() && record.isAddAbleObjList()) {
                    if (grpModel.getTelno().equals(record.getRecvTel())) {
                        tmp_op_rec_list.remove(i);
                        usrMsgList.add(record);
                        grpModel.setBlink(true);
                    }
                }
            }

            grpModel.setMsgList(usrMsgList);
        }
        mgr.setMsgList(send_List, tmp_List, recvied_List);

        SQLiteDatabase.releaseMemory();
    }

    /**
     * Records only type 1. If the number already has a row, its talkActiveTime is refreshed.
     * Otherwise a row is inserted, and the table is then trimmed to 10 rows by oldest _id. A
     * refreshed row keeps its original _id, so the trim follows first insertion order, not last
     * activity.
     */
    public void insertTalking(String phoneNo, int type) {
        if (type != 1) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("talktelno", phoneNo);
        values.put("talkType", type);
        values.put("talkActiveTime", System.currentTimeMillis());

        int count = 0;
        StringBuffer whereBuf = new StringBuffer();

        db.beginTransaction();

        try {

            whereBuf.setLength(0);
            whereBuf.append("talktelno").append(" = '").append(escapeSql(phoneNo)).append("' ");
            count = db.update(TABLE_Talking, values, whereBuf.toString(), null);

            if (count <= 0) {
                db.insert(TABLE_Talking, "talktelno", values);
                count = 1;
            }
            db.delete(TABLE_Talking, WHERE_CHECK_TALKING_FULL, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        SQLiteDatabase.releaseMemory();

    }

    /**
     * Returns the user models for stored type 1 rows, in cursor order. Numbers with no model in
     * usrHm are skipped, so the list can be shorter than the table.
     */
    ArrayList<ZUserModel> loadTalking(HashMap<String, ZUserModel> usrHm) {
        ArrayList<ZUserModel> talkingList = new ArrayList<ZUserModel>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return talkingList;
        }
        Cursor cursor = db.rawQuery("select * from ucttalking", null);
        try {
            if (cursor == null || cursor.moveToFirst() == false) {
                return talkingList;
            }
            int telIndex = cursor.getColumnIndex("talktelno");
            int typeColIndex = cursor.getColumnIndex("talkType");
            do {
                String tel = cursor.getString(telIndex);
                int type = cursor.getInt(typeColIndex);
                if (type == 1) {
                    ZUserModel userModel = usrHm.get(tel);
                    if (userModel != null) {
                        talkingList.add(userModel);
                    }
                }
            } while (cursor.moveToNext());
        } finally {
            UCTUtils.closeCursor(cursor);
        }
        SQLiteDatabase.releaseMemory();
        return talkingList;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text null, so a null value becomes the literal 'null'
        // instead of failing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns null whenever the trial open in the constructor failed, which callers test before
     * use. Otherwise the helper reopens or reuses its cached connection.
     */
    SQLiteDatabase getWritableDatabase() {
        if (isDbOk) {
            return mOpenHelper.getWritableDatabase();
        }
        return null;
    }

    /**
     * Same gate as getWritableDatabase, for read access.
     */
    SQLiteDatabase getReadableDatabase() {
        if (isDbOk) {
            return mOpenHelper.getReadableDatabase();
        }
        return null;
    }
}

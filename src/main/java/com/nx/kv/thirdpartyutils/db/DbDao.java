/*
 * Keeps search-history strings in a SQLite records table opened through RecordSQLiteOpenHelper,
 * and shares that table among callers by prefixing each stored name with a scope. insertData,
 * hasData and delete add the prefix through scopedHistoryName. queryData and deleteData limit rows
 * to names that start with the prefix, and queryData strips it again, so callers only handle bare
 * strings. An empty prefix makes the whole table one scope.
 */
package com.nx.kv.thirdpartyutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbDao {
    /**
     * 上下文
     */

    private Context context;
    private RecordSQLiteOpenHelper helper;
    /**
     * Set and closed inside insertData and deleteData; the other methods get their own handle from
     * the helper.
     */
    private SQLiteDatabase db;
    private final String historyScopePrefix;

    public DbDao(Context context) {
        this(context, "");
    }

    public DbDao(Context context, String historyScopePrefix) {
        this.context = context;
        this.historyScopePrefix = historyScopePrefix == null ? "" : historyScopePrefix;
        init();
    }

    // 初始化
    private void init() {
        helper = new RecordSQLiteOpenHelper(context);
        // The result is discarded; the query makes the helper open the database, creating it on
        // first use.
        queryData("");
    }

    /**
     * Example: with prefix "car1:", a stored "car1:abc" passes both conditions for tempName "b"
     * and is returned as "abc".
     */
    public List<String> queryData(String tempName) {
        List<String> list = new ArrayList<>();
        // The first condition limits rows to this scope by exact prefix and the LIKE matches tempName anywhere.
        // tempName is not escaped, so % or _ in it act as wildcards. Newest rows come first.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                //模糊查询数据表中的name字段，限定前缀并包含tempName，desc降序排序
                "select id as _id,name from records where substr(name,1,length(?)) = ? and name like ? order by id desc ",
                new String[]{historyScopePrefix, historyScopePrefix, "%" + tempName + "%"}
        );
        while (cursor.moveToNext()) {//移动游标所在的位置
            String name = cursor.getString(cursor.getColumnIndex("name"));
            name = stripHistoryScope(name);
            list.add(name);
        }
        cursor.close();
        return list;
    }

    /**
     * 检查数据库中是否已经有该条记录
     */
    public boolean hasData(String tempName) {
        //查询数据库
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?", new String[]{scopedHistoryName(tempName)});
        //判断是否有下一个
        boolean hasNext = cursor.moveToNext();
        cursor.close();
        return hasNext;
    }

    /**
     * 插入数据库数据
     */
    public void insertData(String tempName) {
        // No duplicate check is made here, so hasData has to be called first to keep names unique.
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", scopedHistoryName(tempName));
        db.insert("records", null, values);
        db.close();
    }

    /**
     * 删除指定记录
     */
    public int delete(String tempNmae) {
        SQLiteDatabase snSQLiteDatabase = helper.getWritableDatabase();
        //删除条件
        String whereClause = " name=?";
        // Removes every row with exactly this scoped name, so all duplicates go, and returns how
        // many rows were deleted.
        String name = scopedHistoryName(tempNmae);
        //删除条件参数
        String[] whereArgs = {name};
        int delete = snSQLiteDatabase.delete("records", whereClause, whereArgs);
        snSQLiteDatabase.close();
        return delete;
    }

    /**
     * 清空数据库
     */
    public void deleteData() {
        db = helper.getWritableDatabase();
        // An empty prefix clears the whole table; otherwise only rows whose name starts with the
        // prefix are removed.
        if (historyScopePrefix.length() == 0) {
            db.execSQL("delete from records");
        } else {
            db.delete("records", "substr(name,1,length(?)) = ?", new String[]{historyScopePrefix, historyScopePrefix});
        }
        db.close();
    }

    private String scopedHistoryName(String tempName) {
        // A null name becomes just the prefix.
        return historyScopePrefix + (tempName == null ? "" : tempName);
    }

    private String stripHistoryScope(String value) {
        // Names without the prefix, and null, come back unchanged.
        if (historyScopePrefix.length() == 0 || value == null || !value.startsWith(historyScopePrefix)) {
            return value;
        }
        return value.substring(historyScopePrefix.length());
    }
}

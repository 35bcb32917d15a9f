/*
 * Caches news items and per-user channel orderings in a local SQLite database, built on
 * DatabaseHelper, which gets its file name, version, create statements and upgrade statements from
 * the overrides at the end. Every public method calls open(context), works on the inherited
 * database field, and calls close() in a finally block, so no connection stays open between calls.
 * Writes that touch many rows run in a transaction that commits only when setTransactionSuccessful
 * is reached. Failures are logged through Logger and swallowed, so callers get empty lists, false
 * or 0 instead of exceptions. News is read newest-first, page by page, by passing the smallest
 * news_id or pub_time_stamp of the previous page back in, and the current user id is read from
 * shared preferences by each call that needs it.
 */
package com.meltalia.news.huagong.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.view.LoadingDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Each instance is bound to one Context. Its methods are not synchronized, and every call opens
 * and closes the database through the same inherited database field.
 */
public class NewsDbHelper extends DatabaseHelper {
    /**
     * Tag that every catch block passes to Logger, through getLogTag.
     */
    private static final String TAG = "DbHelper";
    private static final String DB_NAME = "sci99_mobile_news2.db";
    /**
     * Returned by getVersion together with MIGRATION_SQL, which is the only upgrade path this
     * class supplies.
     */
    private static final int DB_VERSION = 29;

    /**
     * sci_news has a UNIQUE constraint on (news_id, class_id, news_type) with ON CONFLICT IGNORE.
     * Saving an item that is already stored for the same class and type keeps the existing row,
     * with its read_status, news_content, collect and zan, instead of failing or overwriting it.
     * create_time holds seconds, pub_time keeps the display text, and pub_time_stamp is the
     * numeric value used by the timestamp queries. sci_channel_order has no unique constraint, so
     * repeated saves add duplicate rows.
     */
    private static final String[] CREATE_SQL = new String[]{
            "CREATE TABLE IF NOT EXISTS [sci_news] (" +
                    "  [id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT IGNORE AUTOINCREMENT," +
                    "   [news_id] INTEGER NOT NULL," +
                    "   [news_type] TINYINT NOT NULL," +
                    "   [title] VARCHAR(1024) NOT NULL," +
                    "   [class_id] INTEGER NOT NULL DEFAULT 0," +
                    "   [product_id] INTEGER," +
                    "   [class_name] VARCHAR(256)," +
                    "   [sub_col_name] TEXT," +
                    "   [product_name] VARCHAR(256)," +
                    "   [pub_time] VARCHAR(32) NOT NULL," +
                    "   [pub_time_stamp] INTEGER," +
                    "   [read_status] TINYINT NOT NULL," +
                    "   [create_time] INTEGER NOT NULL," +
                    "   [news_content] TEXT," +
                    "   [collect] VARCHAR(32) NOT NULL DEFAULT '0'," +
                    "   [zan] VARCHAR(32) NOT NULL DEFAULT '0'," +
                    "   [user_id] TEXT," +
                    "   CONSTRAINT [Constraint_On_Unique_News] UNIQUE([news_id], [class_id], [news_type]) ON CONFLICT IGNORE);",
            "CREATE TABLE IF NOT EXISTS [sci_channel_order] (" +
                    "  [id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT IGNORE AUTOINCREMENT," +
                    "   [user_id] TEXT NOT NULL," +
                    "   [class_id] TEXT NOT NULL," +
                    "   [site_id] TEXT," +
                    "   [scc_id] TEXT," +
                    "   [sub_colname] TEXT," +
                    "   [scc_name] TEXT" +
                    "  );"
    };
    /**
     * Drops tables from earlier schemas and both current tables, then recreates the current ones,
     * so running it discards every cached news row and every saved channel order. The two CREATE
     * statements must stay identical to CREATE_SQL, so that fresh installs and upgraded installs
     * end up with the same schema.
     */
    private static final String[] MIGRATION_SQL = new String[]{
            "drop table if exists Mobile_news;",
            "drop table if exists Mobile_news_class;",
            "drop table if exists Mobile_news_fav;",
            "drop table if exists Mobile_channel_fav;",
            "drop table if exists Mobile_product_category;",
            "drop table if exists Mobile_child_product_list",
            "drop table if exists sci_news;",
            "drop table if exists sci_channel_order;",
            "CREATE TABLE IF NOT EXISTS [sci_news] (" +
                    "  [id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT IGNORE AUTOINCREMENT," +
                    "   [news_id] INTEGER NOT NULL," +
                    "   [news_type] TINYINT NOT NULL," +
                    "   [title] VARCHAR(1024) NOT NULL," +
                    "   [class_id] INTEGER NOT NULL DEFAULT 0," +
                    "   [product_id] INTEGER," +
                    "   [class_name] VARCHAR(256)," +
                    "   [sub_col_name] TEXT," +
                    "   [product_name] VARCHAR(256)," +
                    "   [pub_time] VARCHAR(32) NOT NULL," +
                    "   [pub_time_stamp] INTEGER," +
                    "   [read_status] TINYINT NOT NULL," +
                    "   [create_time] INTEGER NOT NULL," +
                    "   [news_content] TEXT," +
                    "   [collect] VARCHAR(32) NOT NULL DEFAULT '0'," +
                    "   [zan] VARCHAR(32) NOT NULL DEFAULT '0'," +
                    "   [user_id] TEXT," +
                    "   CONSTRAINT [Constraint_On_Unique_News] UNIQUE([news_id], [class_id], [news_type]) ON CONFLICT IGNORE);",
            "CREATE TABLE IF NOT EXISTS [sci_channel_order] (" +
                    "  [id] INTEGER NOT NULL PRIMARY KEY ON CONFLICT IGNORE AUTOINCREMENT," +
                    "   [user_id] TEXT NOT NULL," +
                    "   [class_id] TEXT NOT NULL," +
                    "   [site_id] TEXT," +
                    "   [scc_id] TEXT," +
                    "   [sub_colname] TEXT," +
                    "   [scc_name] TEXT" +
                    "  );"
    };
    /**
     * Used to open the database, to read the user id from shared preferences, and as the host of
     * the confirmation shown by clearCache.
     */
    private Context context;

    public NewsDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Alias of saveNews. type becomes the news_type of every inserted row.
     */
    public final void saveNewsList(List<NewsItem3> newses, int type) { saveNews(newses, type); }

    /**
     * Alias of queryNewsPage, with the same paging arguments.
     */
    public final List<NewsItem3> queryNewsList(int type, String lastId, String count_once) { return queryNewsPage(type, lastId, count_once); }

    /**
     * 保存新闻对象
     */
    public final void saveNews(List<NewsItem3> newses, int type) {
        try {
            open(context);
            // Read once per batch. When it is empty, user_id is left out and stays NULL, so those
            // rows never match the user filter in queryNewsByUser.
            String user_id = SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            // One transaction covers the whole list. If anything in the loop throws, the catch
            // skips setTransactionSuccessful and endTransaction rolls back every row of the batch.
            database.beginTransaction();
            for (int i = 0; i < newses.size(); i++) {
                NewsItem3 news = newses.get(i);
                ContentValues values = new ContentValues();
                values.put("news_id", news.getNewsId());
                values.put("news_type", type);
                values.put("title", news.getTitle());
                values.put("class_id", news.getClassId());
                values.put("product_id", news.getProductId());
                values.put("class_name", news.getClassName());
                values.put("product_name", news.getProductName());
                values.put("pub_time", news.getPubTimeText());
                values.put("pub_time_stamp", news.getPubTimeStamp());
                // New rows start unread and with empty content. Because of the ignore-on-conflict
                // constraint, these defaults never replace the values of a row that is already
                // stored.
                values.put("read_status", 0);
                // Seconds, not milliseconds, to match the cutoff in deleteExpiredNews. For
                // example, 1,500,000 ms is stored as 1500.
                values.put("create_time", System.currentTimeMillis() / 1000);
                values.put("news_content", "");
                if (!TextUtils.isEmpty(user_id)) {
                    values.put("user_id", user_id);
                }
                values.put("sub_col_name", news.getSubColName());
                database.insert("sci_news", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is only logged, so the caller cannot tell whether the batch was saved.
            Logger.logException(getLogTag(), e);
        } finally {
            // endTransaction has its own try block, so a failure there still lets close() run.
            // This happens, for example, when no transaction was begun because an earlier step
            // threw.
            try {
                database.endTransaction();
            } catch (Exception e) {
            }
            close();
        }
    }

    /**
     * isProduct true 需要按照产品
     * false 根据分类
     */
    public final List<NewsItem3> queryNews(int ntype, String lastId, String id, boolean isProduct, String count_once, String dateStr, String subColName) {
        List<NewsItem3> newses = new ArrayList<>();
        Cursor cursor = null;
        // Only trimmed, never emptied. A null drops the sub_col_name filter, while an empty or
        // blank string adds sub_col_name='' and matches only rows whose value is exactly the empty
        // string.
        if (subColName != null) {
            subColName = subColName.trim();
        }
        try {
            open(context);
            // There are eight query shapes. isProduct picks product_id or class_id as the column
            // matched against id, dateStr adds a pub_time LIKE match, lastId adds the paging
            // bound, and subColName adds an exact sub-column match only in the class branch. The
            // product branch ignores subColName.
            if (isProduct) {
                if (!TextUtils.isEmpty(dateStr)) {
                    if (lastId != null) {
                        // Example: ntype 1, id "7", lastId "120", dateStr "X" and count_once "20"
                        // return up to 20 rows of type 1 and product 7 whose news_id is below 120
                        // and whose pub_time contains X, highest id first.
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and product_id=? and news_id<? " + " and pub_time  like ?",
                                new String[]{ntype + "", id, lastId, "%" + dateStr + "%"},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    } else {
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and product_id=? and pub_time like ?",
                                new String[]{ntype + "", id, "%" + dateStr + "%"},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    }
                } else {
                    if (lastId != null) {
                        // lastId is bound as text. Because news_id has INTEGER affinity, SQLite
                        // converts numeric text before comparing, so "120" is compared as the
                        // number 120, not as a string.
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and product_id=? and news_id<?",
                                new String[]{ntype + "", id, lastId},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    } else {
                        // count_once is the LIMIT clause of every branch. A null limit returns all
                        // matching rows.
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and product_id=?",
                                new String[]{ntype + "", id},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(dateStr)) {
                    if (lastId != null) {
                        // The selection string and the argument array are built from the same
                        // subColName test, so the count of ? placeholders always equals the count
                        // of arguments.
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and class_id=? and news_id<? " + " and pub_time like ?" + (subColName == null ? "" : " and sub_col_name=?"),
                                subColName == null ? new String[]{ntype + "", id, lastId, "%" + dateStr + "%"} : new String[]{ntype + "", id, lastId, "%" + dateStr + "%", subColName},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    } else {
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and class_id=? " + " and pub_time like ?" + (subColName == null ? "" : " and sub_col_name=?"),
                                subColName == null ? new String[]{ntype + "", id, "%" + dateStr + "%"} : new String[]{ntype + "", id, "%" + dateStr + "%", subColName},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    }
                } else {
                    if (lastId != null) {
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and class_id=? and news_id<?" + (subColName == null ? "" : " and sub_col_name=?"),
                                subColName == null ? new String[]{ntype + "", id, lastId} : new String[]{ntype + "", id, lastId, subColName},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    } else {
                        cursor = database.query(
                                "sci_news",
                                new String[]{"news_id", "news_type", "title", "pub_time", "read_status"},
                                "news_type=? and class_id=?" + (subColName == null ? "" : " and sub_col_name=?"),
                                subColName == null ? new String[]{ntype + "", id} : new String[]{ntype + "", id, subColName},
                                null,
                                null,
                                "news_id desc",
                                count_once);
                    }
                }
            }
            // Only id, title, pub_time and read_status are copied. news_type is selected but not
            // read, and the other fields of NewsItem3 keep their defaults.
            while (cursor.moveToNext()) {
                int newsId = cursor.getInt(cursor.getColumnIndex("news_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String pubTime = cursor.getString(cursor.getColumnIndex("pub_time"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
                NewsItem3 news = new NewsItem3();
                news.setNewsId(newsId);
                news.setTitle(title);
                news.setPubTime(pubTime);
                news.setReadStatus(readStatus);
                newses.add(news);
            }
        } catch (Exception e) {
            // A failure is logged, and whatever rows were collected before it are returned, which
            // may be an empty list.
            Logger.logException(getLogTag(), e);
        } finally {
            // The cursor is closed before close(), so it never outlives its connection.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return newses;
    }

    /**
     * query one type page by page
     */
    public final List<NewsItem3> queryNewsPage(int type, String lastId, String count_once) {
        List<NewsItem3> newses = new ArrayList<>();
        Cursor cursor = null;
        try {
            open(context);
            // Keyset paging across all classes of one type: the caller passes the smallest news_id
            // of the previous page. For example, after a first page of ids 130 down to 111, lastId
            // "111" returns ids below 111.
            if (lastId != null) {
                cursor = database.query(
                        "sci_news",
                        new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status", "class_id"},
                        "news_type=? and news_id<?",
                        new String[]{type + "", lastId},
                        null,
                        null,
                        "news_id desc",
                        count_once);
            } else {
                cursor = database.query(
                        "sci_news",
                        new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status", "class_id"},
                        "news_type=?",
                        new String[]{type + ""},
                        null,
                        null,
                        "news_id desc",
                        count_once);
            }
            // Unlike queryNews, this also copies pub_time_stamp and class_id, since rows of one
            // page here can come from different classes.
            while (cursor.moveToNext()) {
                int newsId = cursor.getInt(cursor.getColumnIndex("news_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String pubTime = cursor.getString(cursor.getColumnIndex("pub_time"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
                long timeStamp = cursor.getLong(cursor.getColumnIndex("pub_time_stamp"));
                int class_id = cursor.getInt(cursor.getColumnIndex("class_id"));
                NewsItem3 news = new NewsItem3();
                news.setNewsId(newsId);
                news.setTitle(title);
                news.setPubTime(pubTime);
                news.setPubTimeStamp(timeStamp);
                news.setReadStatus(readStatus);
                news.setClassId(class_id);
                newses.add(news);
            }
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return newses;
    }

    public final List<NewsItem3> queryLatestNews(int newsType, String lastTimeId) {
        List<NewsItem3> newses = new ArrayList<>();
        Cursor cursor = null;
        try {
            open(context);
            // lastTimeId is a pub_time_stamp value, not an id: pass the smallest timestamp of the
            // previous page. The bound is strict, so rows sharing that exact timestamp across a
            // page boundary are not returned on the next page.
            if (lastTimeId != null) {
                cursor = database.query(
                        "sci_news",
                        new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status"},
                        "news_type=? and pub_time_stamp<?",
                        new String[]{newsType + "", lastTimeId},
                        null,
                        null,
                        "pub_time_stamp desc",
                        "15");
            } else {
                cursor = database.query(
                        "sci_news",
                        new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status"},
                        "news_type=?",
                        new String[]{newsType + ""},
                        null,
                        null,
                        "pub_time_stamp desc",
                        "15");
            }
            while (cursor.moveToNext()) {
                int newsId = cursor.getInt(cursor.getColumnIndex("news_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String pubTime = cursor.getString(cursor.getColumnIndex("pub_time"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
                long timeStamp = cursor.getLong(cursor.getColumnIndex("pub_time_stamp"));
                NewsItem3 news = new NewsItem3();
                news.setNewsId(newsId);
                news.setTitle(title);
                news.setPubTime(pubTime);
                news.setPubTimeStamp(timeStamp);
                news.setReadStatus(readStatus);
                // idString mirrors newsId as text. Among the queries here, only this one sets it.
                news.setIdString(newsId + "");
                newses.add(news);
            }
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return newses;
    }

    public final List<NewsItem3> queryNewsByUser(int newsType, String lastTimeStamp) {
        List<NewsItem3> newses = new ArrayList<>();
        Cursor cursor = null;
        try {
            open(context);
            String user_id = SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            // With no stored user id, no user filter is applied and every row of the type
            // qualifies. With a user id, only rows saved under it match, so rows saved while no
            // user was set (user_id NULL) are excluded.
            if (TextUtils.isEmpty(user_id)) {
                // Pages are filtered by pub_time_stamp but sorted by news_id. Pass the smallest
                // pub_time_stamp of the previous page as lastTimeStamp, and expect at most 15
                // rows.
                if (lastTimeStamp != null) {
                    cursor = database.query(
                            "sci_news",
                            new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status"},
                            "news_type=? and pub_time_stamp<?",
                            new String[]{newsType + "", lastTimeStamp},
                            null,
                            null,
                            "news_id desc",
                            "15");
                } else {
                    cursor = database.query(
                            "sci_news",
                            new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status"},
                            "news_type=?",
                            new String[]{newsType + ""},
                            null,
                            null,
                            "news_id desc",
                            "15");
                }
            } else {
                if (lastTimeStamp != null) {
                    cursor = database.query(
                            "sci_news",
                            new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status"},
                            "user_id=? and news_type=? and pub_time_stamp<?",
                            new String[]{user_id, newsType + "", lastTimeStamp},
                            null,
                            null,
                            "news_id desc",
                            "15");
                } else {
                    cursor = database.query(
                            "sci_news",
                            new String[]{"news_id", "news_type", "title", "pub_time", "pub_time_stamp", "read_status"},
                            "user_id=? and news_type=?",
                            new String[]{user_id, newsType + ""},
                            null,
                            null,
                            "news_id desc",
                            "15");
                }
            }
            while (cursor.moveToNext()) {
                int newsId = cursor.getInt(cursor.getColumnIndex("news_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String pubTime = cursor.getString(cursor.getColumnIndex("pub_time"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
                long timeStamp = cursor.getLong(cursor.getColumnIndex("pub_time_stamp"));
                NewsItem3 news = new NewsItem3();
                news.setNewsId(newsId);
                news.setTitle(title);
                news.setPubTime(pubTime);
                news.setPubTimeStamp(timeStamp);
                news.setReadStatus(readStatus);
                newses.add(news);
            }
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return newses;
    }

    public final int getReadStatus(int newsType, String newsid) {
        Cursor cursor = null;
        // Returned when no row matches. 0 is also the unread value that saveNews writes.
        int read_status = 0;
        try {
            open(context);
            cursor = database.query(
                    "sci_news",
                    new String[]{"read_status"},
                    "news_type=? and news_id=?",
                    new String[]{newsType + "", newsid},
                    null,
                    null,
                    "news_id desc");
            // Each row overwrites read_status, so when the same news is stored under several
            // classes, the last row visited decides the result.
            while (cursor.moveToNext()) {
                read_status = cursor.getInt(cursor.getColumnIndex("read_status"));
            }
            Log.e("read1111", read_status + "==");
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
            // The finally block still runs after this return, so the cursor and database are
            // closed on the error path too.
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return read_status;
    }

    public final void updateNewsContent(int newsType, String newsid, String news_content, String collect, String zan) {
        try {
            open(context);
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // Storing content marks the news as read. 1 is the value getReadStatus then reports.
            values.put("read_status", 1);
            // Null or empty strings leave the stored value unchanged, so callers can update any
            // subset of content, collect and zan.
            if (!TextUtils.isEmpty(news_content)) {
                values.put("news_content", news_content);
            }
            if (!TextUtils.isEmpty(collect)) {
                values.put("collect", collect);
            }
            if (!TextUtils.isEmpty(zan)) {
                values.put("zan", zan);
            }
            // Matches on news_id alone, because newsType is not part of the filter. Every stored
            // row with that id, across types and classes, is updated.
            database.update("sci_news", values, "news_id=?", new String[]{newsid});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
            }
            close();
        }
    }

    public final void deleteNews(int news_type, String newsId) {
        open(context);
        try {
            // Removes the news from every class of that type, since class_id is not in the filter.
            database.delete("sci_news", "news_type=? and news_id=?", new String[]{news_type + "", newsId});
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            close();
        }
    }

    /**
     * clear the table
     * delete all
     */
    public final void clearCache() {
        try {
            open(context);
            database.beginTransaction();
            // A null where clause deletes every news row of every type and user. sci_channel_order
            // is left intact.
            database.delete("sci_news", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
            }
            close();
            // Shown from finally, so the confirmation appears even when the delete failed and was
            // rolled back.
            LoadingDialogUtil.showAutoDismiss(context, "缓存已清理", R.drawable.ic_right);
        }
    }

    /**
     * clear the content of the table
     */
    public final void clearNewsContent() {
        open(context);
        try {
            ContentValues values = new ContentValues();
            values.put("news_content", "");
            // Keeps every row and its read status, and blanks only the cached article bodies. A
            // single UPDATE statement is atomic on its own, so no explicit transaction is used.
            database.update("sci_news", values, null, null);
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            close();
        }
    }

    /**
     * 删除数据
     */
    public final void deleteExpiredNews() {
        try {
            Calendar c = Calendar.getInstance(Locale.CHINA);
            // The cutoff is now minus 15 calendar days, which is 1,296,000 seconds. Rows are aged
            // by create_time, the moment they were cached, not by pub_time, so an old article
            // saved today is kept for 15 more days.
            c.add(Calendar.DAY_OF_MONTH, -15);
            open(context);
            database.beginTransaction();
            // create_time is stored in seconds
            database.delete("sci_news", "create_time<?", new String[]{c.getTimeInMillis() / 1000 + ""});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
            }
            close();
        }
    }


    /**
     * check whether the news is stored
     */
    public final boolean hasNews(int category, int newsId) {
        Cursor cursor = null;
        boolean isHas = false;
        try {
            open(context);
            cursor = database.query(
                    "sci_news",
                    new String[]{"news_id", "news_type", "title"},
                    "news_type=?" + " and news_id=?",
                    new String[]{category + "", newsId + ""},
                    null,
                    null,
                    "news_id desc");
            // At least one row of that type and id, in any class, makes the result true. A query
            // error leaves it false.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                isHas = true;
                cursor.getInt(cursor.getColumnIndex("news_id"));
                isHas = true;
            } else {
                isHas = false;
            }
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return isHas;
    }

    /**
     * Appends one row per kept category for the current user, class_id and site_id. The table has
     * no unique constraint, so call deleteChannelOrder first to replace an ordering rather than
     * duplicate it.
     */
    public final void saveChannelOrder(ArrayList<CategoryInfo> list, String class_id, String site_id) {
        try {
            open(context);
            // Stored even when empty, because user_id is NOT NULL in sci_channel_order.
            // loadChannelOrder and deleteChannelOrder read the same preference, so orders saved
            // with no user are found again only while no user is set.
            String user_id = SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            database.beginTransaction();
            // Rows are inserted in list order. loadChannelOrder applies no ORDER BY, so the order
            // returned is whatever order SQLite yields the rows in.
            for (int i = 0; i < list.size(); i++) {
                CategoryInfo category = list.get(i);
                ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("class_id", class_id);
                values.put("site_id", site_id);
                values.put("scc_id", category.getSccId());
                values.put("scc_name", category.getSccName());
                // Entries whose scc id is "-1" are not stored at all, so they never come back from
                // loadChannelOrder.
                if (!"-1".equals(category.getSccId())) {
                    List<String> strings = category.getSubColumns();
                    if (strings != null && strings.size() > 0) {
                        // Every name gets a comma after it, so [a, b] is stored as "a,b,". A name
                        // that itself contains a comma is split into several names on load.
                        StringBuilder cols = new StringBuilder("");
                        for (String cat_name : strings) {
                            cols.append(cat_name + ",");
                        }
                        cols.substring(0, strings.size() - 1);
                        values.put("sub_colname", cols.toString());
                    }
                    database.insert("sci_channel_order", null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
            }
            close();
        }
    }

    public final void deleteChannelOrder(String class_id, String site_id) {
        open(context);
        try {
            String user_id = SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            // Scoped to the same user, class and site triple that saveChannelOrder writes, so
            // orderings of other users and sites are kept.
            database.delete("sci_channel_order", "user_id=? and class_id=? and site_id=?", new String[]{user_id, class_id, site_id});
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            close();
        }
    }

    public final List<CategoryInfo> loadChannelOrder(String class_id, String site_id) {
        List<CategoryInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            open(context);
            String user_id = SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            // Returns an empty list when nothing was saved for this user, class and site, or when
            // the query fails.
            cursor = database.query(
                    "sci_channel_order",
                    new String[]{"scc_id", "scc_name", "sub_colname"},
                    "user_id=? and class_id=? and site_id=?",
                    new String[]{user_id, class_id, site_id},
                    null,
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                String scc_id = cursor.getString(cursor.getColumnIndex("scc_id"));
                String scc_name = cursor.getString(cursor.getColumnIndex("scc_name"));
                String sub_colname = cursor.getString(cursor.getColumnIndex("sub_colname"));
                CategoryInfo category = new CategoryInfo();
                category.setSccId(scc_id);
                category.setSccName(scc_name);
                if (!TextUtils.isEmpty(sub_colname)) {
                    // split drops trailing empty strings, so a stored "a,b," yields [a, b]. A null
                    // or empty sub_colname leaves the sub-column list unset rather than empty.
                    String[] subs = sub_colname.split(",");
                    if (subs != null && subs.length > 0) {
                        List<String> strings = new ArrayList<>();
                        for (String s : subs) {
                            strings.add(s);
                        }
                        category.setSubColumns(strings);
                    }
                }
                list.add(category);
            }
        } catch (Exception e) {
            Logger.logException(getLogTag(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return list;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * This override and the next three give the base class the database file name, the schema
     * version, the first-install statements and the upgrade statements.
     */
    @Override
    protected String getDatabaseName() {
        return DB_NAME;
    }

    @Override
    protected int getVersion() {
        return DB_VERSION;
    }

    @Override
    protected String[] getCreateStatements() {
        return CREATE_SQL;
    }

    @Override
    protected String[] getUpgradeStatements() {
        return MIGRATION_SQL;
    }
}

/*
 * Static helpers that move data between a greenDAO DaoSession and the app's plain objects: error
 * log issues (Issue and DBIssue) and favorite books (clsBook and DBFavorite). Reads load rows from
 * the session's DAO and convert each through a trans converter into a new ArrayList. Writes
 * convert the other way before handing the entity to the DAO. Favorites are looked up by book id:
 * the insert path updates an existing row, and the delete path clears the session afterward.
 */
package com.dalrorel.database;

import com.dordalor.database.DBFavorite;
import com.dordalor.gson.BookListJson.clsBook;
import com.dalrorel.book.greendao.gen.DBFavoriteDao;
import com.dalrorel.book.greendao.gen.DBIssueDao;
import com.dalrorel.book.greendao.gen.DaoSession;
import com.dalrorel.gson.Issue;

import org.greenrobot.greendao.query.DeleteQuery;

import java.util.ArrayList;
import java.util.List;

public class ECDBFactory {

    /**
     * 사용자 정의 Error Log의 Issue Data Insert.<br>
     * @param mDaoSession r/w를 위한  {@link DaoSession} 객체.
     * @param mIssue Insert할 {@link Issue} 객체.
     */
    public static void insertOrReplaceIssue(final DaoSession mDaoSession, final Issue mIssue) {
        // The Issue is converted to a DBIssue first. greenDAO insertOrReplace then writes it,
        // replacing any existing row that has the same key.
        mDaoSession.getDBIssueDao().insertOrReplace(transIssueToIssueDao(mIssue)) ;
    }

    /**
     * Error Log의 모든 Issue Data Load.<br>
     * @param mDaoSession r/w를 위한  {@link DaoSession} 객체.
     * @return {@link ArrayList} 객체.<br><b>see </b>{@link Issue}
     */
    public static ArrayList<Issue> queryIssueAll(final DaoSession mDaoSession) {
        ArrayList<Issue> mArrayList = new ArrayList<> () ;
        // loadAll returns every stored row, so an empty table gives an empty list rather than
        // null.
        List<DBIssue> mDBIssues = mDaoSession.getDBIssueDao().loadAll() ;

        for (DBIssue mDBIssue : mDBIssues)
            mArrayList.add(transIssueDaoToIssue(mDBIssue)) ;

        return mArrayList ;
    }

    /**
     * Error Log의 최근 10개의 Issue Data Load.<br>
     * @param mDaoSession r/w를 위한  {@link DaoSession} 객체.
     * @return {@link ArrayList} 객체.<br><b>see </b>{@link Issue}
     */
    public static ArrayList<Issue> queryIssueLastTen(final DaoSession mDaoSession) {
        ArrayList<Issue> mArrayList = new ArrayList<> () ;

        // Sorting by newest time stamp first and limiting to 10 gives at most ten rows. With 3
        // stored issues, the result holds those 3, newest first.
        List<DBIssue> mList = mDaoSession.getDBIssueDao().queryBuilder()
                .orderDesc(DBIssueDao.Properties.Time_stamp)
                .limit(10).list() ;

        for (DBIssue mDBIssue : mList)
            mArrayList.add(transIssueDaoToIssue(mDBIssue)) ;

        return mArrayList ;
    }

    /**
     * 인자.{@link Issue} 객체를 {@link DBIssue} 로 전환.<br>
     * @param mIssue {@link Issue} 객체.
     * @return {@link DBIssue} 객체
     */
    public static DBIssue transIssueToIssueDao(final Issue mIssue) {
        DBIssue mDBIssue = new DBIssue() ;

        // The three fields map one to one. A null time stamp in the Issue stays null in the
        // entity, because both sides use Long here.
        mDBIssue.setTime_stamp(mIssue.getTimeStamp()) ;
        mDBIssue.setIssue_type(mIssue.getIssueType()) ;
        mDBIssue.setIssue_message(mIssue.getIssueMessage()) ;

        return mDBIssue ;
    }

    /**
     * 인자.{@link DBIssue} 객체를 {@link Issue} 로 전환.<br>
     * @param mDBIssue {@link DBIssue} 객체.
     * @return {@link Issue} 객체
     */
    public static Issue transIssueDaoToIssue(final DBIssue mDBIssue) {
        Issue mIssue = new Issue () ;

        // setTimeStamp takes a primitive long, so a row whose time stamp is null throws
        // NullPointerException when the Long is unboxed here.
        mIssue.setTimeStamp(mDBIssue.getTime_stamp()) ;
        mIssue.setIssueType(mDBIssue.getIssue_type()) ;
        mIssue.setIssueMessage(mDBIssue.getIssue_message()) ;

        return mIssue ;
    }


    public static void insertOrReplaceFavorite(final DaoSession mDaoSession, final clsBook mBook) {
        // The existence check runs the same raw query and converts the match. The row is then
        // queried again below to get the entity that will be updated.
        if (queryFavoriteById(mDaoSession, mBook.getBookId()) != null) {
            // Raw where clause built from the int id: book id 42 gives "where T.Book_id = 42",
            // where T is greenDAO's alias for the entity's table.
            String mWhereSQL = "where T.Book_id = " + mBook.getBookId();

            List<DBFavorite> mDBFavorite = mDaoSession.getDBFavoriteDao().queryRaw(mWhereSQL, null);

            // If several rows share the book id, only the first one returned is updated.
            if (mDBFavorite.size() > 0) {
                mDBFavorite.get(0).setBook_id(mBook.getBookId());
                mDBFavorite.get(0).setBook_name(mBook.getBookName());
                mDBFavorite.get(0).setBook_description(mBook.getBookDescription());
                mDBFavorite.get(0).setFile_size(mBook.getFileSize());
                mDBFavorite.get(0).setThumbnail(mBook.getThumbnail());
                mDBFavorite.get(0).setCreated_at(mBook.getCreatedAt());
                mDBFavorite.get(0).setUpdated_at(mBook.getUpdated_at());
                mDBFavorite.get(0).setDownload_url(mBook.getFileUrl());
                mDBFavorite.get(0).setFile_type(mBook.getFileType());
                mDBFavorite.get(0).setHash(mBook.getFileHash());
                mDBFavorite.get(0).setFile(mBook.getFileUrl());
                mDBFavorite.get(0).setTag_id(mBook.getTagId());

                // update writes the changed entity back under its key instead of inserting a
                // second row for the same book.
                mDaoSession.getDBFavoriteDao().update(mDBFavorite.get(0)); /*업데이트*/
            }

        } else {
            // There is no row for this book id yet, so a fresh entity is built from the book and
            // written.
            DBFavorite mDBFavorite = transClsBookToDBFavorite(mBook) ;
            mDaoSession.getDBFavoriteDao().insertOrReplace(mDBFavorite) ;
        }
    }

    public static clsBook queryFavoriteById(final DaoSession mDaoSession, final int mId) {
        String mWhereSQL = "where T.Book_id = " + mId;

        List<DBFavorite> mDBFavorite =  mDaoSession.getDBFavoriteDao().queryRaw(mWhereSQL, null);

        // Returns the first matching row as a new clsBook, or null when no favorite has this id.
        if (mDBFavorite.size() > 0) {
            return transFavoriteDaoToClsBook(mDBFavorite.get(0)) ;
        }

        return null ;

    }

    public static ArrayList<clsBook> queryFavorite(final DaoSession mDaoSession) {
        ArrayList<clsBook> mArrayList = new ArrayList<> () ;
        // Every favorite row is converted, so the list is empty rather than null when none are
        // stored.
        List<DBFavorite> mDBFavorites = mDaoSession.getDBFavoriteDao().loadAll() ;

        for (DBFavorite mDBFavorite : mDBFavorites)
            mArrayList.add(transFavoriteDaoToClsBook(mDBFavorite)) ;

        return mArrayList ;
    }

    public static void deleteFavoriteById(final DaoSession mDaoSession, final int mId) {
        DeleteQuery<DBFavorite> mQuery = mDaoSession.getDBFavoriteDao().queryBuilder()
                .where(DBFavoriteDao.Properties.Book_id.eq(mId)).buildDelete() ;

        // Rows are removed in the database without detaching entities the session already holds.
        mQuery.executeDeleteWithoutDetachingEntities();

        // Clearing the session drops those held entities, so later loads through it read from the
        // database instead of returning favorites that were just deleted.
        mDaoSession.clear();
    }

    public static clsBook transFavoriteDaoToClsBook(final DBFavorite mDBFavorite) {

        // Builds a new clsBook field by field from the stored columns, mirroring
        // transClsBookToDBFavorite below.
        clsBook mBook = new clsBook();

        mBook.setBookId(mDBFavorite.getBook_id());
        mBook.setBookName(mDBFavorite.getBook_name());
        mBook.setBookDescription(mDBFavorite.getBook_description());
        mBook.setFileSize(mDBFavorite.getFile_size());
        mBook.setThumbnail(mDBFavorite.getThumbnail());
        mBook.setCreatedAt(mDBFavorite.getCreated_at());
        mBook.setUpdatedAt(mDBFavorite.getUpdated_at());
        mBook.setFileUrl(mDBFavorite.getDownload_url());
        mBook.setFileType(mDBFavorite.getFile_type());
        mBook.setFileHash(mDBFavorite.getHash());
        mBook.setFileUrl(mDBFavorite.getFile());
        mBook.setTagId(mDBFavorite.getTag_id());

        return mBook;
    }

    public static DBFavorite transClsBookToDBFavorite(final clsBook mBook) {
        DBFavorite mDBFavorite = new DBFavorite();

        // Each column is set from the matching clsBook getter, and getFileUrl fills both
        // download_url and file.
        mDBFavorite.setBook_id(mBook.getBookId());
        mDBFavorite.setBook_name(mBook.getBookName());
        mDBFavorite.setBook_description(mBook.getBookDescription());
        mDBFavorite.setFile_size(mBook.getFileSize());
        mDBFavorite.setThumbnail(mBook.getThumbnail());
        mDBFavorite.setCreated_at(mBook.getCreatedAt());
        mDBFavorite.setUpdated_at(mBook.getUpdated_at());
        mDBFavorite.setDownload_url(mBook.getFileUrl());
        mDBFavorite.setFile_type(mBook.getFileType());
        mDBFavorite.setHash(mBook.getFileHash());
        mDBFavorite.setFile(mBook.getFileUrl());
        mDBFavorite.setTag_id(mBook.getTagId());

        return mDBFavorite;

    }

}

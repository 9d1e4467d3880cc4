package com.belnenia.laijie.utils.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.belnenia.klog.KLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One process-wide manager whose single dao field serves every caller.
 */
public class DataBaseManager<T> {
    private static volatile DataBaseManager manager;
    private Context context;
    private Dao dao;


    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private DataBaseManager(Context context){
        this.context = context;
    }
    public static DataBaseManager getInstance(Context context){
        // The application context is stored so that the singleton never keeps an Activity alive.
        context=context.getApplicationContext();
        if(manager==null){
            KLog.w("manager == null");
            // Double-checked locking; it relies on manager being volatile so other threads never
            // see a half-built instance.
            synchronized (DataBaseManager.class){
                if(manager==null){
                    manager = new DataBaseManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * 初始化Dao
     */
    public DataBaseManager createDao(T t) {
        // The dao is shared by all users of the singleton, so the last createDao call decides
        // which table every later method works on.
        try {
            dao = DatabaseHelper.getHelper(context).getDao(t.getClass());
        } catch ( SQLException e) {
            e.printStackTrace();
            // Returns null on failure and the previous dao is kept; otherwise returns the
            // singleton so calls can be chained.
            return null;
        }
        return manager;
    }


    /**
     * 将一条数据只因数库中
     * @param t
     * @return
     * @throws SQLException
     */
    public int insert( T t) throws SQLException {
        return  dao.create(t);
    }

    /**
     * 将一堆数据只因数库中
     * @param ts
     * @return
     * @throws SQLException
     */
    public int insertAll(List<T> ts) throws SQLException {
        return dao.create(ts);
    }

    /**
     * 将数据更新至数据库中
     * @param t
     * @return
     * @throws SQLException
     */
    public int update(T t) throws SQLException {
        return dao.update(t);
    }

    /**
     * 更新数据库中的某条数据  更新构造器
     * @param t
     * @return
     * @throws SQLException
     */
    public UpdateBuilder updateBuild(T t) throws SQLException {
        return dao.updateBuilder();
    }

    /**
     * 根据Bean字段查询数据库  借助反射机制
     * @param t
     * @return
     * @throws SQLException
     */
    public List<T> query(T t) throws SQLException {
        return dao.queryForMatchingArgs(t);
    }

    /**
     * 根据唯一标识从数据库中查询数据
     * @param t
     * @return
     * @throws SQLException
     */
    public T queryT(T t) throws SQLException{
        return (T)dao.queryForSameId(t);
    }
    /**
     * 获得数据库中所有的数据
     * @return
     * @throws SQLException
     */
    public List<T> queryAll() throws SQLException {
        return dao.queryForAll();
    }
    /**
     * 从数据库中查询数据  并返回查询的构造器
     * @return
     * @throws SQLException
     */
    public QueryBuilder queryBuild() throws SQLException {
        return dao.queryBuilder();
    }

    /**
     * 将数据库中所有的数据按某一字段进行排序
     * @param column  排序属性
     * @return  默认降序
     * @throws SQLException
     */
    public List<T> queryAllOrderByColumn(String column) throws SQLException {
        // Defaults to descending order (isAsc false).
        return queryAllOrderByColumn(column,false);
    }

    /**
     * 排序查询的数据进行升序或者降序
     * @param column  排序字段
     * @param isAsc  true 升序  false 降序
     * @return
     * @throws SQLException
     */
    public List<T> queryAllOrderByColumn(String column,boolean isAsc) throws SQLException {
        return queryBuild().orderBy(column,isAsc).query();
    }

    /**
     * 根据关键字查询对应搜索历史
     * @param keyWord
     * @return
     */
    public T queryWords(String keyWord){
        T t=null;
        try {
            // Looks up the "keyword" column and keeps only the first match. The result is null
            // when nothing matches or the query fails.
            List<T> datas = queryBuild().where().eq("keyword", keyWord).query();
            if(datas!=null&&datas.size()>0){
                t=datas.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 查询前10条数据
     * @return
     * @throws SQLException
     */
    public ArrayList<T> queryTopTenDatas() throws SQLException {
        // Ten rows with the largest create_time first.
        return queryTopTenDatas("create_time");
    }

    /**
     * 查询前10条数据
     * @param orderBy 排序属性
     * @return
     * @throws SQLException
     */
    public ArrayList<T> queryTopTenDatas(String orderBy) throws SQLException {
        QueryBuilder queryBuilder = queryBuild();
        queryBuilder.limit(10L);
        // This cast assumes the list returned by query() is an ArrayList.
        return (ArrayList<T>)queryBuilder.orderBy(orderBy,false).query();
    }

    /**
     * 查询数据  并指定是否排序
     * @param offset   偏移量
     * @param limit    查询条目
     * @param orderBy  排序属性
     * @param isASC   排序是否升序
     * @return
     * @throws SQLException
     */
    public List<T> queryDatas(String orderBy,long offset,long limit,boolean isASC) throws SQLException {
        QueryBuilder queryBuilder = queryBuild();
        // Offset is applied before the sort takes effect in SQL, e.g. offset 20, limit 10 gives
        // rows 21 to 30 of the sorted result.
        queryBuilder.offset(offset);
        queryBuilder.limit(limit);
        return  queryBuilder.orderBy(orderBy,isASC).query();
    }
    /**
     * 删除数据库中的某条数据 相同
     * @param t
     * @return
     * @throws SQLException
     */
    public int delete( T t) throws SQLException {
        return dao.delete(t);
    }

    /**
     * 根据主键ID删除数据库中的某条数据
     * @param id
     * @return
     * @throws SQLException
     */
    public int deleteById(long id) throws SQLException {
        return dao.deleteById(id);
    }

    /**
     * 删除表中的所有数据
     * @return
     * @throws SQLException
     */
    public int deleteAll() throws SQLException {
        DeleteBuilder deleteBuilder = dao.deleteBuilder();
        return deleteBuilder.delete();
    }

    public void close(){
        DatabaseHelper.getHelper(context).close();
    }
}

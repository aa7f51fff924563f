/*
 * PostgreSQL dialect variant that leaves a connection's auto-commit untouched for big queries and
 * probes table emptiness with a TOP 1 query; everything else is inherited.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Connection;

import kd.ai.gai.flow.db.Table;

/**
 * PostgreSQL 变体：大查询时不切换自动提交。
 * @see PostgreSqlDbType
 **/
public class CurrentPgSqlDbType extends PostgreSqlDbType  {


    @Override
    public void setBigQuery(Connection cn){
        //不处理
    }

    @Override
    public void unsetBigQuery(Connection cn){
        //不处理
    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        return "SELECT TOP 1 1 AS X FROM " + table.getQuotedName();
    }

}

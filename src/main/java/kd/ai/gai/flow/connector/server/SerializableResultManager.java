/*
 * Stores invocation results in the database as ordered chunks, to be read back later.
 * T_ISCB_TMP_MAIN holds one row per invocation id with a timestamp; T_ISCB_TMP_RETURNS holds the
 * chunks, keyed by id and sequence, each carrying a hasMore flag. A caller first registers the id
 * with saveTmpMainRecord and then writes chunks with saveChunk, which rejects ids that have no
 * main row. Each read takes the lowest-sequence chunk and deletes it, and drops the main row when
 * that chunk says nothing more follows; cleanResultsOfTimeout removes stale main rows and their
 * orphaned chunks.
 */
package kd.ai.gai.flow.connector.server;

import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.DataRow;
import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.dt.i.Hex;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.Json;

public class SerializableResultManager {
    private static final String DELETE_FROM = "delete from ";
    public static final String FIDFILTER = " where fid=?";
    /**
     * Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000.
     */
    private static final int TIME_RANGE = 14400000;
    public static final String T_ISCB_TMP_RETURNS = "T_ISCB_TMP_RETURNS";
    public static final String FHASMORE = "fhasmore";
    public static final String T_ISCB_TMP_MAIN = "T_ISCB_TMP_MAIN";

    private SerializableResultManager() {
    }

    /**
     * Deletes main rows whose ftime is more than four hours old; only when at least one was
     * deleted does it remove chunk rows that no longer have a main row.
     */
    public static void cleanResultsOfTimeout(Connection cn) {
        // The cutoff is now minus 4 hours.
        Timestamp time = new Timestamp(System.currentTimeMillis() - TIME_RANGE);
        String sql = "DELETE FROM T_ISCB_TMP_MAIN WHERE ftime < ?";
        int affected = DbUtil.executeUpdate(cn, sql, Collections.singletonList(time), Collections.singletonList(Types.TIMESTAMP));
        // Because the orphan sweep depends on this count, chunks orphaned in any other way stay
        // until a later call expires at least one main row.
        if (affected > 0) {
            sql = "DELETE FROM T_ISCB_TMP_RETURNS WHERE not exists(select fid from T_ISCB_TMP_MAIN where fid=T_ISCB_TMP_RETURNS.fid)";
            DbUtil.executeUpdate(cn, sql);
        }

    }

    /**
     * innerSaveChunk always writes fhasmore, but createResultTable does not declare that column,
     * so this must run after the chunk table is created; it adds the column only when
     * KSQL_USERCOLUMNS does not already list it.
     */
    public static void addHasMoreFieldToReturnTable(Connection cn) {
        String sql = "SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 'T_ISCB_TMP_RETURNS' AND KSQL_COL_NAME = 'FHASMORE'";
        int count = D.i(DbUtil.executeScalar(cn, sql));
        if (count < 1) {
            sql = "ALTER TABLE T_ISCB_TMP_RETURNS ADD (fhasmore CHAR(1))";
            DbUtil.executeUpdate(cn, sql);
        }
    }

    /**
     * fid is the primary key, so registering the same id twice fails on the second insert.
     */
    public static void createTmpMainTable(Connection cn) {
        String sql = "CREATE TABLE T_ISCB_TMP_MAIN(fid varchar(32) not null, ftime timestamp not null, CONSTRAINT PK_ISCB_TMP_MAIN primary key(fid))";
        DbUtil.executeUpdate(cn, sql);
    }

    /**
     * Stamps the id with the current time, which later drives expiry; any failure, including a
     * duplicate id, is rethrown as IscBizException, and the connection goes back through dispose
     * either way.
     */
    public static void saveTmpMainRecord(ConnectorContext ctx, String id) {
        Connection cn = null;
        try {
            cn = ctx.getConnection();
            String sql = "insert into T_ISCB_TMP_MAIN(fid,ftime)values(?,?)";
            List<Object> values = new ArrayList<>();
            List<Integer> types = new ArrayList<>();
            values.add(id);
            types.add(Types.VARCHAR);
            values.add(new Timestamp(System.currentTimeMillis()));
            types.add(Types.TIMESTAMP);
            DbUtil.executeUpdate(cn, sql, values, types);
        } catch (Exception e) {
            throw new IscBizException(e);
        } finally {
            ctx.dispose(cn);
        }

    }

    /**
     * Serves two purposes: it guards chunk writes, and it lets loadResult tell an empty queue
     * apart from an unknown id.
     */
    private static boolean isMainRecordExists(Connection cn, String id) {
        String sql = "select count(*) from T_ISCB_TMP_MAIN where fid = ?";
        List<Object> values = Collections.singletonList(id);
        List<Integer> types = Collections.singletonList(Types.VARCHAR);
        int count = D.i(DbUtil.executeScalar(cn, sql, values, types));
        return count > 0;
    }

    /**
     * blobType is pasted into the DDL text, so it must be a binary column type name that the
     * target database accepts.
     */
    public static void createResultTable(Connection cn, String blobType) {
        String sql = "CREATE TABLE T_ISCB_TMP_RETURNS(fid varchar(32) not null, fseq int not null, fdata " + blobType + " not null, ftime timestamp not null, CONSTRAINT PK_ISCB_TMP_RETURNS primary key(fid, fseq))";
        DbUtil.executeUpdate(cn, sql);
    }

    /**
     * Parses the next chunk as UTF-8 JSON. It returns null when the id is registered but has no
     * chunk waiting, whereas an id with no main row throws from loadResult.
     */
    public static Object getResult(ConnectorContext ctx, String id) {
        byte[] bytes = getChunk(ctx, id);
        if (bytes == null) {
            return null;
        } else {
            String json = new String(bytes, D.UTF_8);
            return Json.toObject(json);
        }
    }

    public static byte[] getChunk(ConnectorContext ctx, String id) {
        Connection cn = ctx.getConnection();

        try {
            return loadResult(cn, id);
        } finally {
            ctx.dispose(cn);
        }
    }

    /**
     * hasMore defaults to false, so reading this chunk ends the invocation and deletes its main
     * row.
     */
    public static void saveChunk(ConnectorContext ctx, String id, int index, byte[] chunk) {
        saveChunk(ctx, id, index, chunk, false);
    }

    public static void saveChunk(ConnectorContext ctx, String id, int index, byte[] chunk, boolean hasMore) {
        Connection cn = null;

        try {
            cn = ctx.getConnection();
            // Rejects chunks for an id with no main row, for example one never registered, already
            // finished by a last-chunk read, or expired by cleanResultsOfTimeout.
            if (!isMainRecordExists(cn, id)) {
                throw new IscBizException(String.format(ResManager.loadKDString("暂存表主表中不存在[%s]调用记录", "SerializableResultManager_3", "isc-iscb-util"), id));
            }

            innerSaveChunk(id, index, chunk, cn, hasMore);
        } finally {
            ctx.dispose(cn);
        }

    }

    /**
     * index becomes fseq, and the primary key (fid, fseq) rejects a repeated index for the same
     * id. Readers always take the smallest remaining fseq, so indexes set the delivery order and
     * gaps are allowed.
     */
    private static void innerSaveChunk(String id, int index, byte[] chunk, Connection cn, boolean hasMore) {
        String sql = "insert into T_ISCB_TMP_RETURNS(fid,fseq,fdata,ftime,fhasmore)values(?,?,?,?,?)";
        List<Object> values = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        values.add(id);
        types.add(Types.VARCHAR);
        values.add(index);
        types.add(Types.INTEGER);
        values.add(chunk);
        types.add(Types.VARBINARY);
        values.add(new Timestamp(System.currentTimeMillis()));
        types.add(Types.TIMESTAMP);
        values.add(hasMore ? "1" : "0");
        // fhasmore is stored as '1' or '0'.
        types.add(Types.CHAR);
        DbUtil.executeUpdate(cn, sql, values, types);
    }

    /**
     * Drops the main row and every chunk for the id; the returned count covers only the chunk rows
     * deleted.
     */
    public static int removeChunks(ConnectorContext ctx, String id) {
        Connection cn = ctx.getConnection();

        try {
            List<Object> values = Collections.singletonList(id);
            List<Integer> types = Collections.singletonList(Types.VARCHAR);
            String sql = "delete from T_ISCB_TMP_MAIN where fid=?";
            DbUtil.executeUpdate(cn, sql, values, types);
            sql = "delete from T_ISCB_TMP_RETURNS where fid=?";
            return DbUtil.executeUpdate(cn, sql, values, types);
        } finally {
            ctx.dispose(cn);
        }
    }

    /**
     * Example: chunks with fseq 0, 1 and 2 and hasMore true, true, false come back in three reads,
     * and the third read deletes the main row, so a fourth read throws. A read made before the
     * producer writes the next chunk finds MIN(fseq) null while the main row exists, and returns
     * null.
     */
    private static byte[] loadResult(Connection cn, String id) {
        List<Object> values = Collections.singletonList(id);
        List<Integer> types = Collections.singletonList(Types.VARCHAR);
        String sql = "SELECT MIN(fseq) FROM T_ISCB_TMP_RETURNS WHERE fid=?";
        Object fseq = DbUtil.executeScalar(cn, sql, values, types);
        if (fseq == null) {
            if (isMainRecordExists(cn, id)) {
                return null;
            } else {
                throw new IscBizException(String.format(ResManager.loadKDString("暂存表主表中不存在[%s]调用记录。", "SerializableResultManager_4", "isc-iscb-util"), id));
            }
        } else {
            // fseq is concatenated into the SQL, but its value comes from the MIN query above, not
            // from the caller.
            sql = "SELECT fid,fseq,fdata,fhasmore FROM T_ISCB_TMP_RETURNS WHERE fid=? AND fseq=" + fseq;
            DataRow row = DbUtil.executeRow(cn, sql, values, types);
            // The chunk is deleted before its bytes are returned, so each read consumes it and the
            // next read moves on to the following sequence.
            delete(cn, row);
            // The cast requires fdata to come back from executeRow as a String, which Hex.decode
            // turns back into the chunk bytes.
            return Hex.decode((String)row.getValue("fdata"));
        }
    }

    /**
     * When the chunk just read is flagged as the last one, the main row is deleted too; otherwise
     * the main row's ftime is refreshed, so the four-hour expiry counts from the latest read
     * rather than from registration.
     */
    private static void delete(Connection cn, DataRow row) {
        Object id = row.getValue("fid");
        Object seq = row.getValue("fseq");
        boolean hasMore = D.x(row.getValue("fhasmore"));
        String sql = "delete from T_ISCB_TMP_RETURNS where fid=? and fseq=?";
        DbUtil.executeUpdate(cn, sql, Arrays.asList(id, seq), Arrays.asList(Types.VARCHAR, Types.INTEGER));
        if (!hasMore) {
            sql = "delete from T_ISCB_TMP_MAIN where fid=?";
            DbUtil.executeUpdate(cn, sql, Collections.singletonList(id), Collections.singletonList(Types.VARCHAR));
        } else {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            sql = "update T_ISCB_TMP_MAIN set ftime=? where fid=?";
            DbUtil.executeUpdate(cn, sql, Arrays.asList(now, id), Arrays.asList(Types.TIMESTAMP, Types.VARCHAR));
        }

    }

    /**
     * Checks KSQL_INDEXES first, so the descending ftime index is created only once; it covers the
     * ftime filter used by cleanResultsOfTimeout.
     */
    public static void createIndexOnTmpMain(Connection cn) {
        String sql = "select count(*) from KSQL_INDEXES where KSQL_INDNAME = 'IDX_ISC_T_MAIN_TIME'";
        Object count = DbUtil.executeScalar(cn, sql);
        if (D.i(count) < 1) {
            sql = "create index IDX_ISC_T_MAIN_TIME on T_ISCB_TMP_MAIN (FTIME DESC)";
            DbUtil.executeUpdate(cn, sql);
        }

    }
}

/*
 * Exercises SerializableResultManager against MariaDB: invocations registered in T_ISCB_TMP_MAIN,
 * their result chunks in T_ISCB_TMP_RETURNS, reading single chunks and the final result, explicit
 * removal, timeout cleanup and the refusals. Both tables are dropped and rebuilt once before the
 * tests. The two tests use different invocation ids, so neither sees the other's rows. The count
 * helper checks table contents directly through its own connection.
 */
package kd.ai.gai.flow.connector.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.db.TestDb;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.except.IscBizException;

class SerializableResultManagerTest {
    /**
     * JdbcContext keeps no fields, so one instance serves every call.
     */
    private static final ConnectorContext CTX = new JdbcContext();

    @BeforeAll
    static void createTables() throws Exception {
        try (Connection cn = TestDb.connect()) {
            TestDb.applyCatalogViews(cn);
            // Dropping both tables first means each run starts from empty tables, whatever an
            // earlier run left behind.
            DbUtil.executeUpdate(cn, "DROP TABLE IF EXISTS T_ISCB_TMP_MAIN, T_ISCB_TMP_RETURNS");
            SerializableResultManager.createTmpMainTable(cn);
            // The caller picks the column type; LONGBLOB is MariaDB's large binary type.
            SerializableResultManager.createResultTable(cn, "LONGBLOB");
            // Run twice: the catalog views make the second ALTER and index creation skip.
            for (int i = 0; i < 2; i++) {
                SerializableResultManager.addHasMoreFieldToReturnTable(cn);
                SerializableResultManager.createIndexOnTmpMain(cn);
            }
        }
    }

    private static long count(String table, String id) {
        try (Connection cn = TestDb.connect()) {
            // Counts rows under one fid with a bound VARCHAR parameter; the table name is joined
            // into the text, so only the two fixed names of this test are passed. Any failure
            // leaves as unchecked through D.e.
            return D.l(DbUtil.executeScalar(cn, "select count(*) from " + table + " where fid=?", Collections.singletonList(id), Collections.singletonList(Types.VARCHAR)));
        } catch (Exception e) {
            throw D.e(e);
        }
    }

    @Test
    void resultInChunks() throws Exception {
        SerializableResultManager.saveTmpMainRecord(CTX, "job1");
        // A registered invocation with no chunk yet has no result, and getResult answers null
        // rather than failing.
        assertNull(SerializableResultManager.getResult(CTX, "job1"));
        byte[] first = {0, 1, (byte) 0xFF, 0x7F};
        // Saved out of order: chunks come back by index.
        SerializableResultManager.saveChunk(CTX, "job1", 1, "{\"rows\":[1,2]}".getBytes(StandardCharsets.UTF_8));
        // Chunk 0 is saved with the extra true flag and chunk 1 without it; getChunk then returns
        // chunk 0's bytes while the main record stays.
        SerializableResultManager.saveChunk(CTX, "job1", 0, first, true);
        // The bytes include 0xFF and 0x7F, so the round trip shows binary data comes back
        // unchanged.
        assertArrayEquals(first, SerializableResultManager.getChunk(CTX, "job1"));
        assertEquals(1, count("T_ISCB_TMP_MAIN", "job1"));
        // getResult turns chunk 1's JSON bytes into a map holding a list of integers, and the same
        // call removes the main record, as the next count shows.
        assertEquals(Map.of("rows", Arrays.asList(1, 2)), SerializableResultManager.getResult(CTX, "job1"));
        // The last chunk ends the invocation.
        assertEquals(0, count("T_ISCB_TMP_MAIN", "job1"));
        // With the main record gone, getChunk no longer knows the id and throws.
        assertThrows(IscBizException.class, () -> SerializableResultManager.getChunk(CTX, "job1"));

        SerializableResultManager.saveTmpMainRecord(CTX, "job2");
        SerializableResultManager.saveChunk(CTX, "job2", 0, first, true);
        SerializableResultManager.saveChunk(CTX, "job2", 1, first);
        // removeChunks returns how many chunk rows it deleted, two here, and clears the main
        // record as well.
        assertEquals(2, SerializableResultManager.removeChunks(CTX, "job2"));
        assertEquals(0, count("T_ISCB_TMP_MAIN", "job2"));

        try (Connection cn = TestDb.connect()) {
            // Five hours before now, written directly so the record looks stale. The new record
            // made through saveTmpMainRecord survives the same cleanup, so the cutoff lies between
            // the two.
            Timestamp old = new Timestamp(System.currentTimeMillis() - 5 * 3600000L);
            DbUtil.executeUpdate(cn, "insert into T_ISCB_TMP_MAIN(fid,ftime)values(?,?)", Arrays.asList("old", old), Arrays.asList(Types.VARCHAR, Types.TIMESTAMP));
            // saveChunk accepts old because a main record exists for it, however that record was
            // inserted.
            SerializableResultManager.saveChunk(CTX, "old", 0, first);
            SerializableResultManager.saveTmpMainRecord(CTX, "new");
            SerializableResultManager.saveChunk(CTX, "new", 0, first);
            // Unlike the other calls, which go through the context, cleanup uses the caller's
            // connection.
            SerializableResultManager.cleanResultsOfTimeout(cn);
        }
        assertEquals(0, count("T_ISCB_TMP_MAIN", "old"));
        // Cleanup removes the expired invocation's chunks too, not only its main row.
        assertEquals(0, count("T_ISCB_TMP_RETURNS", "old"));
        assertEquals(1, count("T_ISCB_TMP_RETURNS", "new"));
    }

    @Test
    void refusals() {
        // No main record: saveChunk refuses, getChunk calls the id unknown.
        assertThrows(IscBizException.class, () -> SerializableResultManager.saveChunk(CTX, "none", 0, new byte[1]));
        assertThrows(IscBizException.class, () -> SerializableResultManager.getChunk(CTX, "none"));
        // A second main record or chunk under one key fails in the database, with DbUtil's code.
        SerializableResultManager.saveTmpMainRecord(CTX, "twice");
        // The second insert under the same fid fails in the database and comes back as an
        // IscBizException.
        assertThrows(IscBizException.class, () -> SerializableResultManager.saveTmpMainRecord(CTX, "twice"));
        SerializableResultManager.saveChunk(CTX, "twice", 0, new byte[1]);
        // Repeating both the invocation and the chunk index collides in the same way.
        IscBizException e = assertThrows(IscBizException.class, () -> SerializableResultManager.saveChunk(CTX, "twice", 0, new byte[1]));
        assertEquals("SQL_UPDATE_FAILURE@DatabaseError", e.getCode());
    }
}

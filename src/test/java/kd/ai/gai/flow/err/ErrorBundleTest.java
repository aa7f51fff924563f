/*
 * Checks the error bundles. An entry creates an IscBizException whose code joins the entry name
 * and the bundle class with @, and whose message is the entry's text formatted with the arguments.
 * Its cause and stack trace point where expected. The tests also cover wrap with runtime
 * exceptions, errors and null, and an entry that no bundle field holds.
 */
package kd.ai.gai.flow.err;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import kd.ai.gai.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.ai.gai.flow.except.IscBizException;

class ErrorBundleTest {

    @Test
    void bundlesGiveCodedFormattedErrors() {
        IOException cause = new IOException("disk");
        IscBizException e = CommonError.INVALID_CHARSET.create(cause, "GBX");
        assertEquals("INVALID_CHARSET@CommonError", e.getCode());
        assertEquals("INVALID_CHARSET@CommonError", e.getErrorCode().getCode());
        // The argument GBX is placed into the message text.
        assertEquals("不支持字符集“GBX”。", e.getMessage());
        assertSame(cause, e.getCause());
        // the caller's line is on top of the trace
        assertEquals(ErrorBundleTest.class.getName(), e.getStackTrace()[0].getClassName());

        // wrap turns a checked SQLException into a coded exception whose message ends with the
        // cause's text.
        IscBizException w = (IscBizException) DatabaseError.SQL_QUERY_FAILURE.wrap(new SQLException("bad sql"));
        assertEquals("SQL_QUERY_FAILURE@DatabaseError", w.getCode());
        assertEquals("数据查询失败，原因是：bad sql", w.getMessage());

        // Two arguments are passed here, and only the code is checked.
        assertEquals("LOCK_TIMEOUT@CommonError", CommonError.LOCK_TIMEOUT.create("500", "L1").getCode());
        assertEquals("INVALID_DATE_STRING@DataTypeError",
                DataTypeError.INVALID_DATE_STRING.create(new Exception(), "x").getCode());
        assertEquals("CAUSE_ERROR_IS_EMTPY@CodingError", CodingError.CAUSE_ERROR_IS_EMTPY.create().getCode());
    }

    @Test
    void wrapAndLookupRules() {
        RuntimeException r = new IllegalStateException();
        // A runtime exception comes back as the very same object, not wrapped.
        assertSame(r, CommonError.THREAD_INTERRUPTED.wrap(r));
        // An Error passed in comes out thrown as a StackOverflowError instead of being returned.
        assertThrows(StackOverflowError.class, () -> CommonError.THREAD_INTERRUPTED.wrap(new StackOverflowError()));
        // A null cause is a coding error with a code of its own.
        assertEquals("CAUSE_ERROR_IS_EMTPY@CodingError",
                assertThrows(IscBizException.class, () -> CommonError.THREAD_INTERRUPTED.wrap(null)).getCode());
        // an entry that no bundle field holds has no code; the failure is not cached
        ResourceBundle.C stray = new ResourceBundle.C(new MultiLangEnumBridge("x", "k", "b"), CommonError.class);
        for (int i = 0; i < 2; i++) {
            assertEquals("ERROR_ENTRY_NOT_FOUND@CodingError", assertThrows(IscBizException.class, stray::create).getCode());
        }
    }
}

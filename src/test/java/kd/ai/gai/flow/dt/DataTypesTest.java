/*
 * Covers the conversion helpers in D and the DataTypes registry. It converts text and numbers to
 * int, long, double, BigDecimal, boolean and Timestamp and checks each type's narrow. It also
 * covers list types that save as json text and read it back, the typed list and set collections,
 * date format detection and the errors for bad input. Each test builds its own values.
 */
package kd.ai.gai.flow.dt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.IscBizException;

class DataTypesTest {

    @Test
    void convertAndTypeValues() throws Exception {
        // D.i trims before it parses; D.l truncates 3.9 to 3 rather than rounding it.
        assertEquals(12, D.i(" 12 "));
        assertEquals(3L, D.l(3.9));
        assertEquals(1.5, D.d("1.5"));
        // D.n drops the grouping comma and keeps the scale of 2 from the text, which BigDecimal
        // equality compares.
        assertEquals(new BigDecimal("1234.50"), D.n("1,234.50"));
        // Blank text becomes null, not an empty string.
        assertNull(D.s("  "));
        // D.x reads this word as true, while maybe, below, is refused.
        assertTrue(D.x("同意"));
        assertEquals(Timestamp.valueOf("2022-12-30 10:20:30.123"), D.t("2022-12-30 10:20:30.123"));
        // TimestampUtil keeps microseconds; D.t is checked only to milliseconds.
        assertEquals(Timestamp.valueOf("2022-12-30 10:20:30.123456"), TimestampUtil.parse("2022-12-30 10:20:30.123456"));

        assertEquals(7, DataTypes.get("int").narrow("7"));
        assertEquals(new BigDecimal("1.5"), DataTypes.get("decimal").narrow("1.5"));
        assertEquals(2.5, DataTypes.get("double").narrow("2.5"));
        assertEquals(Timestamp.valueOf("2023-01-02 00:00:00"), DataTypes.get("date").narrow("2023-01-02"));
        // A true boolean narrows to the string Y.
        assertEquals("Y", DataTypes.get("string").narrow(true));
        // Bytes narrow to upper-case hex with two digits each: 10 gives 0A and -1 gives FF.
        assertEquals("0AFF", DataTypes.BINARY.narrow(new byte[] { 10, -1 }));
        // Type names match case-sensitively, and an unknown name gives UNKNOWN rather than null.
        assertEquals(DataTypes.UNKNOWN, DataTypes.get("Int"));

        // a list is stored as "json:..." text, and narrow reads that text back, narrowing each element
        CollectionDataType ints = DataTypes.listType(DataTypes.INTEGER);
        // Each element is narrowed to Integer, the text 1 and the long 2 alike, while null stays
        // null.
        Object list = ints.narrow(Arrays.asList("1", 2L, null));
        assertEquals(Arrays.asList(1, 2, null), list);
        Object saved = ints.forSave(list);
        assertEquals("json:[1,2,null]", saved);
        assertEquals(list, ints.narrow(saved));
        // forJson gives the plain list, without the json: prefix.
        assertEquals(Arrays.asList(1, 2, null), ints.forJson(list));

        // A single value narrows to a one-element TypedArray, and add narrows the text 6 as well,
        // so sum is 5 + 6 = 11.
        TypedArray a = (TypedArray) ints.narrow("5");
        a.add("6");
        assertEquals(11, a.sum());
        // count narrows its argument too, so the text 6 finds the Integer 6.
        assertEquals(1, a.count("6"));
        TypedSet s = new TypedSet(DataTypes.LONG);
        // The text 3, the int 3 and the long 4 narrow to two distinct longs, 3 and 4, so the set
        // holds two.
        s.addAll(Arrays.asList("3", 3, 4L));
        assertEquals(2, s.size());
        assertEquals(4L, s.max());
    }

    @Test
    void typedCollectionsKeepTheCollectionContracts() {
        CollectionDataType ints = DataTypes.listType(DataTypes.INTEGER);
        TypedArray a = (TypedArray) ints.narrow(Arrays.asList(1, 2, 3));
        // Elements are narrowed on the way in, so lists built from numbers and from text hash
        // alike.
        assertEquals(a.hashCode(), ((TypedArray) ints.narrow(Arrays.asList("1", "2", "3"))).hashCode());
        // removeAll narrows the text 2 before it matches.
        assertTrue(a.removeAll(Arrays.asList("2")));
        assertEquals(Arrays.asList(1, 3), a);
        TypedSet s = new TypedSet(DataTypes.LONG);
        s.add("3");
        TypedSet t = new TypedSet(DataTypes.LONG);
        t.add(3L);
        // Sets whose narrowed contents are equal are equal and hash alike, so the HashSet keeps
        // one.
        assertEquals(1, new java.util.HashSet<>(Arrays.asList(s, t)).size());
    }

    @Test
    void dateFormatsForDateTimeText() throws Exception {
        // The +08:00 offset is matched by the XXX pattern letters.
        assertEquals("yyyy-MM-dd'T'HH:mm:ssXXX", D.getDateFormat("2020-05-28T15:17:35+08:00"));
        // The format found for space-separated text with milliseconds and an offset parses it to
        // the UTC instant: 15:17 at +08:00 is 07:17 UTC.
        assertEquals(java.time.Instant.parse("2020-05-28T07:17:35.248Z"), new java.text.SimpleDateFormat(
                D.getDateFormat("2020-05-28 15:17:35.248+08:00")).parse("2020-05-28 15:17:35.248+08:00").toInstant());
        // SimpleDateFormat would read 437312 as milliseconds
        assertThrows(IscBizException.class, () -> D.getDateFormat("2020-05-28T15:17:35.437312"));
    }

    @Test
    void conversionErrors() {
        assertThrows(IscBizException.class, () -> D.x("maybe"));
        // A byte array is neither text nor a boolean, and fails with IllegalArgumentException
        // rather than IscBizException.
        assertThrows(IllegalArgumentException.class, () -> D.x(new byte[2]));
        // Text cut off after the hour fails.
        assertThrows(IllegalArgumentException.class, () -> D.t("2022-12-30 10"));
        // A list of lists is refused when the type is built.
        assertThrows(UnsupportedOperationException.class, () -> DataTypes.listType(DataTypes.listType(DataTypes.STRING)));
        // A truncated json text after the prefix fails as IscBizException.
        assertThrows(IscBizException.class, () -> DataTypes.listType(DataTypes.STRING).narrow("json:[1,"));
        // isFatal reads the whole cause chain
        assertTrue(D.isFatal(new IOException(new IllegalStateException("read timeout"))));
        // isError also looks through causes and finds the StackOverflowError, while an IOException
        // whose text says Timeout is not an error.
        assertTrue(D.isError(new RuntimeException(new StackOverflowError())));
        assertFalse(D.isError(new IOException("Timeout")));
    }
}

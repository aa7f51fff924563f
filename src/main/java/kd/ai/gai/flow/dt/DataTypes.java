/*
 * Shared DataType singletons plus a lookup from type name to constant. The lookup is an exact,
 * case-sensitive match: "int" is an alias of integer, and the upper-case "ENUM" maps to STRING.
 * Any other name, including null or "String", gets UNKNOWN. BINARY and BINARY16 are not reachable
 * by name. The listType method builds a fresh ListType on each call instead of sharing one.
 */
package kd.ai.gai.flow.dt;

import kd.ai.gai.flow.dt.i.BinaryType;
import kd.ai.gai.flow.dt.i.BooleanType;
import kd.ai.gai.flow.dt.i.DateTimeType;
import kd.ai.gai.flow.dt.i.DateType;
import kd.ai.gai.flow.dt.i.DecimalType;
import kd.ai.gai.flow.dt.i.DoubleType;
import kd.ai.gai.flow.dt.i.IntegerType;
import kd.ai.gai.flow.dt.i.LongType;
import kd.ai.gai.flow.dt.i.StringType;
import kd.ai.gai.flow.dt.i.StringType2;
import kd.ai.gai.flow.dt.i.TimeType;
import kd.ai.gai.flow.dt.i.UnknownType;

public final class DataTypes {

    public static final DataType BOOLEAN = new BooleanType();

    public static final DataType INTEGER = new IntegerType();

    public static final DataType LONG = new LongType();

    public static final DataType BINARY = new BinaryType(0);

    public static final DataType BINARY16 = new BinaryType(16);

    public static final DataType DATETIME = new DateTimeType();

    public static final DataType DATE = new DateType();

    public static final DataType TIME = new TimeType();

    public static final DataType DECIMAL = DecimalType.getType(-1, -1);

    public static final DataType STRING = new StringType(0, true);

    public static final DataType STRING2 = new StringType2();

    public static final DataType UNKNOWN = new UnknownType();

    public static final DataType DOUBLE = new DoubleType();


    /**
     * A collection element type makes the ListType constructor throw
     * UnsupportedOperationException.
     */
    public static CollectionDataType listType(final DataType elementType) {
        return new ListType(elementType);
    }

    /**
     * Null never matches because each test calls equals on the literal, so it falls through to
     * UNKNOWN.
     */
    public static DataType get(final String type) {

        if ("string".equals(type)) {
            return DataTypes.STRING;
        }

        if ("integer".equals(type)) {
            return DataTypes.INTEGER;
        }

        if ("int".equals(type)) {
            return DataTypes.INTEGER;
        }

        if ("decimal".equals(type)) {
            return DataTypes.DECIMAL;
        }

        if ("datetime".equals(type)) {
            return DataTypes.DATETIME;
        }

        if ("boolean".equals(type)) {
            return DataTypes.BOOLEAN;
        }

        if ("date".equals(type)) {
            return DataTypes.DATE;
        }

        if ("time".equals(type)) {
            return DataTypes.TIME;
        }

        if ("long".equals(type)) {
            return DataTypes.LONG;
        }

        if ("ENUM".equals(type)) {
            return DataTypes.STRING;
        }

        if ("string2".equals(type)) {
            return DataTypes.STRING2;
        }

        if ("double".equals(type)) {
            return DataTypes.DOUBLE;
        }

        return DataTypes.UNKNOWN;
    }

}

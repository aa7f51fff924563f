/*
 * PostgreSQL dialect variant that changes only decimal mapping; all other types, identifiers and
 * big-query behaviour are inherited.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Types;

import kd.ai.gai.flow.db.Column;

public class VastbaseG100Type extends PostgreSqlDbType {
    @Override
    public String getDataType(Column column) {
        if(column.getOrginalSqlType()==Types.DECIMAL|| column.getOrginalSqlType()==Types.NUMERIC){
            // Precision 0 gives unconstrained NUMERIC instead of the parent's NUMERIC(0,s);
            // precision 10 with scale 2 gives NUMERIC(10,2).
            if(column.getPrecision()==0){
                return "NUMERIC";
            }
            return "NUMERIC(" + column.getPrecision() + "," + column.getScale() + ")";
        }
        return super.getDataType(column);
    }

}

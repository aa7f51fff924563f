/*
 * Enumerates metadata kinds: tables, entities, enums, views, services, queries, structs, elements
 * and EVT_RSC.
 */
package kd.ai.gai.flow.connector.server;

public enum MetaType {
    TABLE,
    ENTITY,
    ENUM,
    VIEW,
    SERVICE,
    QUERY,
    STRUCT,
    ELEMENT,
    EVT_RSC
}

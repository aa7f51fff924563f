/*
 * Holds string keys for the fields of a file record: number, name, type, bytes and description,
 * attachment ids, and where an attachment comes from and goes to. The class declares only
 * constants, with no state or methods.
 */
package kd.ai.gai.flow.bean;

public class FileInfo {
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String BYTES = "bytes";
    public static final String DESC = "desc";

    public static final String ATTACHID = "attachId";
    public static final String SRCATTACHID = "srcAttachId";

    /**
     * Keys starting with src describe the source attachment: its URL, entity, attachment type and
     * key, bill id, uid, binding table, creator and creation time.
     */
    public static final String SRC_URL = "srcUrl";
    public static final String SRC_ENTITY = "srcEntity";
    public static final String SRC_ATTACH_TYPE = "srcAttachType";
    public static final String SRC_ATTACH_KEY = "srcAttachKey";
    public static final String SRC_BILL_ID = "srcBillId";
    public static final String SRC_UID = "srcUId";
    public static final String SRC_BINDING_TABLE = "srcBindingTable";
    public static final String SRC_ATT_CREATOR = "srcAttachCreator";
    public static final String SRC_ATT_CREATOR_NUM = "srcAttachCreatorNum";
    public static final String SRC_ATT_CREATE_TIME = "srcAttachCreateTime";
    public static final String ATTACH_CREATE_TIME = "attachCreateTime";
    public static final String ATTACH_CREATOR = "attachCreator";

    public static final String IGNORED = "ignored";
    /**
     * Keys starting with tar mirror the source keys for the target side: attachment id, URL,
     * entity, attachment type and key, bill id and uid.
     */
    public static final String TARATTACHID = "tarAttachId";
    public static final String TAR_URL = "tarUrl";
    public static final String TAR_ENTITY = "tarEntity";
    public static final String TAR_ATTACH_TYPE = "tarAttachType";
    public static final String TAR_ATTACH_KEY = "tarAttachKey";
    public static final String TAR_BILL_ID = "tarBillId";
    public static final String TAR_UID = "tarUId";
}

package com.norvador.whatsmock.room.converters;

import com.norvador.whatsmock.room.model.Message2;
import com.norvador.whatsmock.room.model.Message3;

/**
 * Room type converters for the enum columns. Every enum is stored as its ordinal; a null enum is
 * stored as SQL NULL and a NULL column reads back as null. Unknown ordinals fall back to each
 * enum's fromOrdinal default.
 *
 * The DAO implementations call the same conversions under several names (from/to pairs and the
 * toInteger overloads), so each name below delegates to one of the ordinal helpers.
 */
public class Converters {

    // ---- Message2.MessageType (column `type` of conversation and auto_conversation)

    public static Integer fromMediaType(Message2.MessageType type) {
        return type == null ? null : type.ordinal();
    }

    public static Message2.MessageType toMediaType(Integer ordinal) {
        return ordinal == null ? null : Message2.MessageType.fromOrdinal(ordinal);
    }

    public static Integer toInteger(Message2.MessageType type) {
        return fromMediaType(type);
    }

    public static Message2.MessageType toType(Integer ordinal) {
        return toMediaType(ordinal);
    }

    // ---- Message2.MessageDirection (column `messageDirection`)

    public static Integer fromMessageDirection(Message2.MessageDirection direction) {
        return direction == null ? null : direction.ordinal();
    }

    public static Message2.MessageDirection toMessageDirection(Integer ordinal) {
        return ordinal == null ? null : Message2.MessageDirection.fromOrdinal(ordinal);
    }

    public static Integer toInteger(Message2.MessageDirection direction) {
        return fromMessageDirection(direction);
    }

    public static Message2.MessageDirection toDirection(Integer ordinal) {
        return toMessageDirection(ordinal);
    }

    // ---- Message2.MessageStatus (column `deliveryStatus`)

    public static Integer fromDeliveryStatus(Message2.MessageStatus status) {
        return status == null ? null : status.ordinal();
    }

    public static Message2.MessageStatus toDeliveryStatus(Integer ordinal) {
        return ordinal == null ? null : Message2.MessageStatus.fromOrdinal(ordinal);
    }

    public static Integer toInteger(Message2.MessageStatus status) {
        return fromDeliveryStatus(status);
    }

    public static Message2.MessageStatus toStatus(Integer ordinal) {
        return toDeliveryStatus(ordinal);
    }

    // ---- Message3.ContentType (column `type` of status_entry)

    public static Integer fromStatusEntryType(Message3.ContentType type) {
        return type == null ? null : type.ordinal();
    }

    public static Message3.ContentType toStatusEntryType(Integer ordinal) {
        return ordinal == null ? null : Message3.ContentType.fromOrdinal(ordinal);
    }
}

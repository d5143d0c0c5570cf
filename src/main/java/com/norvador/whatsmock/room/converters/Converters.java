package com.norvador.whatsmock.room.converters;

import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.StatusEntry;

/**
 * Room type converters for the enum columns. Every enum is stored as its ordinal; a null enum is
 * stored as SQL NULL and a NULL column reads back as null. Unknown ordinals fall back to each
 * enum's fromOrdinal default.
 *
 * The DAO implementations call the same conversions under several names (from/to pairs and the
 * toInteger overloads), so each name below delegates to one of the ordinal helpers.
 */
public class Converters {

    // ---- ChatMessage.MessageType (column `type` of conversation and auto_conversation)

    public static Integer fromMediaType(ChatMessage.MessageType type) {
        return type == null ? null : type.ordinal();
    }

    public static ChatMessage.MessageType toMediaType(Integer ordinal) {
        return ordinal == null ? null : ChatMessage.MessageType.fromOrdinal(ordinal);
    }

    public static Integer toInteger(ChatMessage.MessageType type) {
        return fromMediaType(type);
    }

    public static ChatMessage.MessageType toType(Integer ordinal) {
        return toMediaType(ordinal);
    }

    // ---- ChatMessage.MessageDirection (column `messageDirection`)

    public static Integer fromMessageDirection(ChatMessage.MessageDirection direction) {
        return direction == null ? null : direction.ordinal();
    }

    public static ChatMessage.MessageDirection toMessageDirection(Integer ordinal) {
        return ordinal == null ? null : ChatMessage.MessageDirection.fromOrdinal(ordinal);
    }

    public static Integer toInteger(ChatMessage.MessageDirection direction) {
        return fromMessageDirection(direction);
    }

    public static ChatMessage.MessageDirection toDirection(Integer ordinal) {
        return toMessageDirection(ordinal);
    }

    // ---- ChatMessage.MessageStatus (column `deliveryStatus`)

    public static Integer fromDeliveryStatus(ChatMessage.MessageStatus status) {
        return status == null ? null : status.ordinal();
    }

    public static ChatMessage.MessageStatus toDeliveryStatus(Integer ordinal) {
        return ordinal == null ? null : ChatMessage.MessageStatus.fromOrdinal(ordinal);
    }

    public static Integer toInteger(ChatMessage.MessageStatus status) {
        return fromDeliveryStatus(status);
    }

    public static ChatMessage.MessageStatus toStatus(Integer ordinal) {
        return toDeliveryStatus(ordinal);
    }

    // ---- StatusEntry.ContentType (column `type` of status_entry)

    public static Integer fromStatusEntryType(StatusEntry.ContentType type) {
        return type == null ? null : type.ordinal();
    }

    public static StatusEntry.ContentType toStatusEntryType(Integer ordinal) {
        return ordinal == null ? null : StatusEntry.ContentType.fromOrdinal(ordinal);
    }
}

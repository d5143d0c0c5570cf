/*
 * Parcelable contact or group entry holding identity, profile text, presence, images and an unread
 * count. Presence is an enum whose constants carry fallback English labels. getPresenceText uses
 * string resources when given a Context and those labels otherwise, substituting customStatus for
 * the $1 placeholder in the last-seen form. writeToParcel and the Parcel constructor use the same
 * field order, with -1 standing for a null presence.
 */
package com.norvador.whatsmock.room.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.albert.whatsmock.free.R;

public class Contact implements Parcelable {

    private long id;
    private String name;
    private String phone;
    private String about;
    private String aboutDate;
    private long lastSeen;
    /**
     * Defaults to NONE, which yields an empty presence text.
     */
    private PresenceStatus presence = PresenceStatus.NONE;
    private String profilePic;
    private String wallpaper;
    private String customStatus;
    private boolean group;
    private boolean selected;
    private int unread;

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Contact() {
    }

    protected Contact(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.phone = in.readString();
        this.about = in.readString();
        this.aboutDate = in.readString();
        this.lastSeen = in.readLong();
        int tmpPresence = in.readInt();
        // -1 means null. Other numbers index values(), so the enum order must match the writer's.
        this.presence = tmpPresence == -1 ? null : PresenceStatus.values()[tmpPresence];
        this.profilePic = in.readString();
        this.wallpaper = in.readString();
        this.customStatus = in.readString();
        // unread sits before the two booleans both here and in writeToParcel, and the two methods
        // must stay in step.
        this.unread = in.readInt();
        this.group = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Contact.PresenceStatus getPresence() {
        return presence;
    }

    /**
     * Example: LAST_SEEN with customStatus "10:45" and no Context gives "last seen today at
     * 10:45". Without a Context, a null presence throws on getLabel. With a Context, NONE, a null
     * presence and any other unlisted value give an empty string. CUSTOM returns customStatus as
     * is, possibly null. For LAST_SEEN, a null customStatus makes replace throw
     * NullPointerException.
     */
    public String getPresenceText(Context context) {
        if (context == null) {
            if (presence == PresenceStatus.LAST_SEEN) {
                return PresenceStatus.LAST_SEEN.getLabel().replace("$1", customStatus);
            } else if (presence == PresenceStatus.CUSTOM) {
                return customStatus;
            } else {
                return presence.getLabel();
            }
        } else if (presence == PresenceStatus.LAST_SEEN) {
            return context.getString(R.string.last_seen_at).replace("$1", customStatus);
        } else if (presence == PresenceStatus.CUSTOM) {
            return customStatus;
        } else if (presence == PresenceStatus.ONLINE) {
            return context.getString(R.string.online);
        } else if (presence == PresenceStatus.TYPING) {
            return context.getString(R.string.typing);
        } else {
            return "";
        }
    }

    public void setPresence(PresenceStatus presence) {
        this.presence = presence;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getCustomStatus() {
        return customStatus;
    }

    public void setCustomStatus(String customStatus) {
        this.customStatus = customStatus;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAboutDate() {
        return aboutDate;
    }

    public void setAboutDate(String aboutDate) {
        this.aboutDate = aboutDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.about);
        dest.writeString(this.aboutDate);
        dest.writeLong(this.lastSeen);
        dest.writeInt(this.presence == null ? -1 : this.presence.ordinal());
        dest.writeString(this.profilePic);
        dest.writeString(this.wallpaper);
        dest.writeString(this.customStatus);
        dest.writeInt(this.unread);
        dest.writeByte(this.group ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public enum PresenceStatus {
        /**
         * Declaration order defines the ordinals written to parcels and matched by fromOrdinal, so
         * reordering or inserting constants changes how stored numbers decode.
         */
        ONLINE("online"),
        TYPING("typing..."),
        /**
         * getPresenceText replaces $1 with customStatus.
         */
        LAST_SEEN("last seen today at $1"),
        CUSTOM(""),
        NONE("");

        private final String label;

        PresenceStatus(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Unmatched ordinals such as -1 or 5 map to NONE instead of throwing, unlike the direct
         * values() lookup in the Parcel constructor.
         */
        public static PresenceStatus fromOrdinal(int ordinal) {
            PresenceStatus result = PresenceStatus.NONE;
            for (PresenceStatus type : PresenceStatus.values()) {
                if (type.ordinal() == ordinal) {
                    result = type;
                    break;
                }
            }
            return result;
        }
    }


}

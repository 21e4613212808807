/*
 * Holds one detail record and flattens it into an Android Parcel so that it can pass between
 * components. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The two sequences must stay aligned
 * field for field: adding, removing or reordering a field in only one of them shifts every later
 * read onto the wrong bytes, which gives corrupt values or a read past the data. Any new field has
 * to be added to both.
 */
package com.evtavex.gamehz.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZixunDetail implements Parcelable {
    public long id;
    public String name;
    public String subHead;
    public int infoTypeData;
    public int infoLabelData;
    public String bigImg;
    public int readNumber;
    public int clickNumber;
    public boolean clickStatus;
    public int commentNumber;
    public String screenshotOne;
    public String screenshotTwo;
    public String screenshotThree;
    public String screenshotFour;
    public String isSystem;
    public String isTop;

    public String examine;
    public long createTime;
    public long createBy;
    public String content;
    public long cid;
    public String cnick;
    public String headImg;

    /**
     * This is the only declared constructor, so creating an instance needs a Parcel. Strings
     * written as null come back as null from readString.
     */
    protected ZixunDetail(Parcel in) {
        id = in.readLong();
        name = in.readString();
        subHead = in.readString();
        infoTypeData = in.readInt();
        infoLabelData = in.readInt();
        bigImg = in.readString();
        readNumber = in.readInt();
        clickNumber = in.readInt();
        // A boolean travels as one byte: any nonzero value reads back as true, which matches the 1
        // or 0 written in writeToParcel.
        clickStatus = in.readByte() != 0;
        commentNumber = in.readInt();
        screenshotOne = in.readString();
        screenshotTwo = in.readString();
        screenshotThree = in.readString();
        screenshotFour = in.readString();
        isSystem = in.readString();
        isTop = in.readString();
        examine = in.readString();
        createTime = in.readLong();
        createBy = in.readLong();
        content = in.readString();
        cid = in.readLong();
        cnick = in.readString();
        headImg = in.readString();
    }

    /**
     * Android looks up this public static final field by the name CREATOR to recreate instances,
     * so the field name cannot change.
     */
    public static final Creator<ZixunDetail> CREATOR = new Creator<ZixunDetail>() {
        @Override
        public ZixunDetail createFromParcel(Parcel in) {
            return new ZixunDetail(in);
        }

        @Override
        public ZixunDetail[] newArray(int size) {
            return new ZixunDetail[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted; every field is written the same way no matter how the
     * parcel is used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(subHead);
        parcel.writeInt(infoTypeData);
        parcel.writeInt(infoLabelData);
        parcel.writeString(bigImg);
        parcel.writeInt(readNumber);
        parcel.writeInt(clickNumber);
        // Written as a 1 or 0 byte, because the constructor reads a byte at this position.
        parcel.writeByte((byte) (clickStatus ? 1 : 0));
        parcel.writeInt(commentNumber);
        parcel.writeString(screenshotOne);
        parcel.writeString(screenshotTwo);
        parcel.writeString(screenshotThree);
        parcel.writeString(screenshotFour);
        parcel.writeString(isSystem);
        parcel.writeString(isTop);
        parcel.writeString(examine);
        parcel.writeLong(createTime);
        parcel.writeLong(createBy);
        parcel.writeString(content);
        // cid sits between content and cnick here, as it does in the constructor; both places must
        // keep that position.
        parcel.writeLong(cid);
        parcel.writeString(cnick);
        parcel.writeString(headImg);
    }
}

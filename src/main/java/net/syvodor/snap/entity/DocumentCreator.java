package net.syvodor.snap.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Document.CREATOR: rebuilds a Document from the fields that Document.writeToParcel wrote.
 */
class DocumentCreator implements Parcelable.Creator<Document> {

    @Override
    public Document createFromParcel(Parcel in) {
        return new Document(in);
    }

    @Override
    public Document[] newArray(int size) {
        return new Document[size];
    }
}

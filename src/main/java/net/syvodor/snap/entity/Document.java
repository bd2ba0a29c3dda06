/*
 * Mutable record for a scanned document that Android can pass between components as a Parcelable.
 * Identity is the id alone: equals and hashCode ignore every other field. writeToParcel and the
 * Parcel constructor read and write the fields in the same fixed order, so any field change must
 * be made in both places.
 */
package net.syvodor.snap.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A document with a name, a date and a page count.
 */
public class Document implements Parcelable {

    private String id;
    private String name;
    private long date;
    private int pagesCount;
    /**
     * A new Document() has size -1 until setSize is called. A parcelled copy always takes the size
     * that was written.
     */
    private long size = -1;
    private String thumbnailUri;
    private OcrStatus ocrStatus = OcrStatus.NOT_SCHEDULED;
    private Language language;
    private DocumentType documentType = DocumentType.UNKNOWN;
    private String ocrText;

    public Document() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (id, name, date, pagesCount, size,
     * thumbnailUri, ocrStatus, language, documentType, ocrText). A mismatch shifts every later
     * field. readValue returns null when null was written, as it can be for language.
     */
    protected Document(Parcel in) {
        id = in.readString();
        name = in.readString();
        date = in.readLong();
        pagesCount = in.readInt();
        size = in.readLong();
        thumbnailUri = in.readString();
        ocrStatus = (OcrStatus) in.readValue(OcrStatus.class.getClassLoader());
        language = (Language) in.readValue(Language.class.getClassLoader());
        documentType = (DocumentType) in.readValue(DocumentType.class.getClassLoader());
        ocrText = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared. Two documents with different names but the same id are equal.
        // This document's id must be non-null.
        return this == o || (o instanceof Document && id.equals(((Document) o).id));
    }

    public long getDate() {
        return date;
    }

    @NotNull
    public DocumentType getDocumentType() {
        return documentType;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public Language getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    @NotNull
    public OcrStatus getOcrStatus() {
        return ocrStatus;
    }

    public String getOcrText() {
        return ocrText;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    @Override
    public int hashCode() {
        // id must be set before a Document is put in a hash-based collection, because a null id
        // makes this throw.
        return this.id.hashCode();
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDocumentType(@NotNull DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(@Nullable Language language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOcrStatus(@NotNull OcrStatus ocrStatus) {
        this.ocrStatus = ocrStatus;
    }

    public void setOcrText(String ocrText) {
        this.ocrText = ocrText;
    }

    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    @Override
    public String toString() {
        // ocrText is left out of the string.
        return "Document{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", date=" + date +
                ", pagesCount=" + pagesCount +
                ", size=" + size +
                ", thumbnailUri='" + thumbnailUri + '\'' +
                ", ocrStatus=" + ocrStatus +
                ", language=" + language +
                ", documentType=" + documentType +
                '}';
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(date);
        dest.writeInt(pagesCount);
        dest.writeLong(size);
        dest.writeString(thumbnailUri);
        dest.writeValue(ocrStatus);
        dest.writeValue(language);
        dest.writeValue(documentType);
        dest.writeString(ocrText);
    }

    /**
     * Android finds this static field by its name to rebuild Documents from a Parcel.
     */
    public static final Parcelable.Creator<Document> CREATOR = new DocumentCreator();
}

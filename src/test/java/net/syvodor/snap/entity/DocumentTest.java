/*
 * Round-trips a Document through an Android Parcel and checks equality, toString and the
 * enum-valued fields. Also checks that DocumentType display names come from the document_types
 * string array, and that an unknown mime type maps to a type shown as Unknown.
 */
package net.syvodor.snap.entity;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Document parcel and DocumentType display names. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    /**
     * Shared helper, also used by PayFormScannerTest. After writing, the parcel is rewound to
     * position 0; without that, the creator would start reading at the end of the data. The copy
     * is made before the parcel is recycled.
     */
    public static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void documentSurvivesParcel() {
        Document document = new Document();
        document.setId("doc-1");
        document.setName("Invoice March");
        document.setDate(1234L);
        document.setPagesCount(3);
        document.setThumbnailUri("file:///thumb.jpg");
        document.setOcrStatus(OcrStatus.getByDatabaseId(4));
        document.setLanguage(Language.languageByIso("de"));
        document.setDocumentType(DocumentType.getByMimeType("invoice"));
        document.setOcrText("text");

        Document copy = roundTrip(document, Document.CREATOR);
        assertEquals(document, copy);
        assertEquals(document.toString(), copy.toString());
        // Size is never set above, and the copy is expected to carry -1.
        assertEquals(-1, copy.getSize());
        // Database id 4 is expected to map to PENDING_FORCED, and the ISO code "de" to DEU.
        assertEquals(OcrStatus.PENDING_FORCED, copy.getOcrStatus());
        assertEquals(Language.DEU, copy.getLanguage());
        assertEquals("text", copy.getOcrText());
    }

    @Test
    public void documentTypeNamesComeFromTheArray() {
        Context context = RuntimeEnvironment.getApplication();
        String[] names = context.getResources().getStringArray(net.syvodor.snap.R.array.document_types);
        // The array needs exactly one entry per DocumentType constant. "nothing" is not a known
        // mime type and must fall back to the type displayed as Unknown.
        assertEquals(DocumentType.values().length, names.length);
        assertEquals("Academia", DocumentType.ACADEMIA.getDisplayName(context));
        assertEquals("Unknown", DocumentType.getByMimeType("nothing").getDisplayName(context));
        assertEquals("Will", DocumentType.WILL.getDisplayName(context));
    }
}

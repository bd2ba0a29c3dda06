/*
 * Carries a list of RecognizedField entries across Android Parcel boundaries. The list is written
 * with writeTypedList and rebuilt through RecognizedField.CREATOR, so each entry is parceled by
 * its own writeToParcel.
 */
package io.gallero.payformscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PayFormRecognitionResult implements Parcelable {

    public final List<RecognizedField> payformFields;

    public PayFormRecognitionResult(final List<RecognizedField> payformFields) {
        // The caller's list reference is kept as is, so later changes to that list show through
        // payformFields.
        this.payformFields = payformFields;
    }

    protected PayFormRecognitionResult(Parcel in) {
        payformFields = in.createTypedArrayList(RecognizedField.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(payformFields);
    }

    public static final Creator<PayFormRecognitionResult> CREATOR = new Creator<PayFormRecognitionResult>() {
        @Override
        public PayFormRecognitionResult createFromParcel(Parcel in) {
            return new PayFormRecognitionResult(in);
        }

        @Override
        public PayFormRecognitionResult[] newArray(int size) {
            return new PayFormRecognitionResult[size];
        }
    };
}

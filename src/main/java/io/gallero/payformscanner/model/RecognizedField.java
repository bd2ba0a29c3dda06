/*
 * Holds one recognized form value tagged with its TokenType. It parcels the value as a string
 * followed by the type's enum ordinal, and on read a fixed switch turns that integer back into a
 * TokenType.
 */
package io.gallero.payformscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizedField implements Parcelable {

    private TokenType tokenType;
    private String value;

    public RecognizedField(final TokenType tokenType, final String value) {
        this.tokenType = tokenType;
        this.value = value;
    }

    protected RecognizedField(Parcel in) {
        // Reads must follow the write order in writeToParcel: the string first, then the integer.
        value = in.readString();
        tokenType = tokenTypeFromInt(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        // The ordinal written here is mapped back by tokenTypeFromInt, so the read side restores
        // the same constant only while the TokenType declaration order matches that switch. A null
        // tokenType throws NullPointerException here.
        dest.writeInt(tokenType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecognizedField> CREATOR = new Creator<RecognizedField>() {
        @Override
        public RecognizedField createFromParcel(Parcel in) {
            return new RecognizedField(in);
        }

        @Override
        public RecognizedField[] newArray(int size) {
            return new RecognizedField[size];
        }
    };

    public TokenType getTokenType() {
        return tokenType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "RecognizedField{" +
                "tokenType=" + tokenType +
                ", value='" + value + '\'' +
                '}';
    }

    private TokenType tokenTypeFromInt(int i) {
        switch (i) {
            case 0:
                return TokenType.RECEIVER;
            case 1:
                return TokenType.IBAN;
            case 2:
                return TokenType.BIC;
            case 3:
                return TokenType.AMOUNT;
            case 4:
                return TokenType.REFERENCE_NUMBER;
            case 5:
                return TokenType.POLYGON;
            case 6:
                return TokenType.REFERENCE_NUMBER2;
            case 7:
                return TokenType.SENDER;
            case 8:
                return TokenType.SENDER_IBAN;
        }
        // Any integer outside 0 to 8 falls through to this line, so 9 or -1 both decode as
        // SENDER_IBAN.
        return TokenType.SENDER_IBAN;
    }
}

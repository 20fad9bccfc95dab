/*
 * Carries two strings, first and second, through a Parcel in the safe-parcel format, tagged as
 * fields 1 and 2. CREATOR reads the same ids back: it loops over field headers until the end
 * recorded in the object header and assigns each string by its id. A string that was absent stays
 * null. newArray lets the Parcelable machinery create typed arrays.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringPair extends AbstractSafeParcelable
{
    public final String first, second;

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // Field ids 1 and 2 tag first and second in the parcel; finishObjectHeader closes the block opened
        // at start.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null string is left out of the parcel, and the reader then
        // leaves that field null.
        SafeParcelWriter.writeString(parcel, 1, first, false);
        SafeParcelWriter.writeString(parcel, 2, second, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static final Parcelable.Creator<StringPair> CREATOR = new Parcelable.Creator<StringPair>()
    {
        @Override
        public StringPair createFromParcel(Parcel in)
        {
            // Reads back what writeToParcel wrote; fields with other ids are skipped.
            int end = SafeParcelReader.validateObjectHeader(in);
            String first = null;
            String second = null;
            // end comes from the object header, so reading stops at this object's end even if more
            // data follows in the parcel.
            while (in.dataPosition() < end)
            {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header))
                {
                    case 1:
                        first = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        second = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                }
            }
            // Checks that reading ended exactly at end and did not run past it.
            SafeParcelReader.ensureAtEnd(in, end);
            return new StringPair(first, second);
        }

        @Override
        public StringPair[] newArray(int size)
        {
            return new StringPair[size];
        }
    };

    public StringPair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }
}

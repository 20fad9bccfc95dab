/*
 * Pairs a string label with an int count and sends it through a Parcel in the safe-parcel format.
 * writeToParcel tags label as field 1 and count as field 2, and CREATOR must use the same ids. It
 * walks the field headers up to the end recorded in the object header and assigns each value by
 * id. A field that is absent keeps its default: label stays null and count stays 0. newArray lets
 * the Parcelable machinery create typed arrays.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LabeledCount extends AbstractSafeParcelable
{
    public final String label;
    public final int count;

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // Field ids 1 and 2 tag label and count in the parcel; finishObjectHeader closes the block opened
        // at start.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null label is left out of the parcel, and the reader then keeps
        // it null.
        SafeParcelWriter.writeString(parcel, 1, label, false);
        SafeParcelWriter.writeInt(parcel, 2, count);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static final Parcelable.Creator<LabeledCount> CREATOR = new Parcelable.Creator<LabeledCount>()
    {
        @Override
        public LabeledCount createFromParcel(Parcel in)
        {
            // Reads back what writeToParcel wrote; fields with other ids are skipped.
            int end = SafeParcelReader.validateObjectHeader(in);
            String label = null;
            int count = 0;
            // end comes from the object header, so reading stops at this object's end even if more
            // data follows in the parcel.
            while (in.dataPosition() < end)
            {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header))
                {
                    case 1:
                        label = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        count = SafeParcelReader.readInt(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                }
            }
            // Checks that reading ended exactly at end and did not run past it.
            SafeParcelReader.ensureAtEnd(in, end);
            return new LabeledCount(label, count);
        }

        @Override
        public LabeledCount[] newArray(int size)
        {
            return new LabeledCount[size];
        }
    };

    public LabeledCount(String label, int count)
    {
        this.label = label;
        this.count = count;
    }
}

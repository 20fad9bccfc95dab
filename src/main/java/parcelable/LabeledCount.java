package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.login.n_2;

import parcel.BaseParcelable;
import parcelwriter.ParcelWriter;

public final class LabeledCount extends BaseParcelable
{
    public final String label;
    public final int count;

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // Field ids 1 and 2 tag label and count in the parcel; endObject closes the block opened
        // at start.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, label);
        ParcelWriter.writeInt(parcel, 2, count);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<LabeledCount> CREATOR = new n_2(26);

    public LabeledCount(String label, int count)
    {
        this.label = label;
        this.count = count;
    }
}

package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.login.n_2;

import parcel.BaseParcelable;
import parcelwriter.ParcelWriter;

public final class StringPair extends BaseParcelable
{
    public final String first, second;

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // Field ids 1 and 2 tag first and second in the parcel; endObject closes the block opened
        // at start.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, first);
        ParcelWriter.writeString(parcel, 2, second);
        ParcelWriter.endObject(parcel, start);
    }

    public static final Parcelable.Creator<StringPair> CREATOR = new n_2(25);

    public StringPair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }
}

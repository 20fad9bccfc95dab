/*
 * Holds one app's measurement attributes as final fields and writes them into a Parcel as numbered
 * fields between an object-header call and its finishing call. CREATOR is the Parcelable creator
 * used to read instances back. The first constructor checks appId, normalizes gmpAppId and fixes
 * two fields. The second copies every argument as given, so callers pick the check-and-normalize
 * path or the raw one by choosing a signature.
 */
package app.tasks2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import creators.ParcelCreator;
import parcel.BaseParcelable;

public final class UserAttributeParcel extends BaseParcelable 
{
	public static final Parcelable.Creator<UserAttributeParcel> CREATOR = new ParcelCreator(24);
	public final String appId;
	public final String gmpAppId;
	public final String appInstanceId;
	public final String appVersion;
	public final long lastSessionTimestamp;
	public final String country;
	public final boolean measurementEnabled;
	public final boolean analyticsEnabled;
	public final String deviceIdentifier;
	public final long firstOpenTimestamp;
	public final long lastLogoffTimestamp;
	public final int sessionCount;
	public final boolean consentGranted;
	public final boolean adsPersonalization;
	public final String previousAppId;
	public final String previousAppVersion;
	public final String osVersion;
	public final String deviceModel;
	public final long creationTimestamp;
	public final String firebaseInstanceId;
	public final Boolean trackingEnabled;
	public final long timestamp;
	public final long sessionTimeout;
	public final List eventList;

	/**
	 * Argument order differs from the second constructor: creationTimestamp comes fourth here and
	 * firstOpenTimestamp is absent. Arguments of the same type can therefore be swapped without a
	 * compile error if the wrong order is used.
	 */
	public UserAttributeParcel(String appId, String gmpAppId, String appInstanceId, long creationTimestamp, String appVersion, long timestamp, long lastSessionTimestamp, String country, boolean measurementEnabled, boolean analyticsEnabled,
			String deviceIdentifier, long lastLogoffTimestamp, int sessionCount, boolean consentGranted, boolean adsPersonalization, String firebaseInstanceId, Boolean trackingEnabled, long sessionTimeout,
			List eventList, String previousAppVersion, String osVersion, String deviceModel)
	{
		// appId goes through checkNotEmpty before any field is set. TextUtils.isEmpty makes both
		// null and an empty gmpAppId end up as null.
		support.Util.checkNotEmpty(appId);
		this.appId = appId;
		this.gmpAppId = !TextUtils.isEmpty(gmpAppId) ? gmpAppId : null;
		this.appInstanceId = appInstanceId;
		this.creationTimestamp = creationTimestamp;
		this.appVersion = appVersion;
		this.timestamp = timestamp;
		this.lastSessionTimestamp = lastSessionTimestamp;
		this.country = country;
		this.measurementEnabled = measurementEnabled;
		this.analyticsEnabled = analyticsEnabled;
		this.deviceIdentifier = deviceIdentifier;
		// This signature has no firstOpenTimestamp or previousAppId argument, so those fields are
		// fixed at 0 and null.
		this.firstOpenTimestamp = 0L;
		this.lastLogoffTimestamp = lastLogoffTimestamp;
		this.sessionCount = sessionCount;
		this.consentGranted = consentGranted;
		this.adsPersonalization = adsPersonalization;
		this.firebaseInstanceId = firebaseInstanceId;
		this.trackingEnabled = trackingEnabled;
		this.sessionTimeout = sessionTimeout;
		this.eventList = eventList;
		this.previousAppId = null;
		this.previousAppVersion = previousAppVersion;
		this.osVersion = osVersion;
		this.deviceModel = deviceModel;
	}

	/**
	 * Field-for-field constructor with no checks, so an empty gmpAppId is kept as it is rather
	 * than turned into null.
	 */
	public UserAttributeParcel(String appId, String gmpAppId, String appInstanceId, String appVersion, long timestamp, long lastSessionTimestamp, String country, boolean measurementEnabled, boolean analyticsEnabled,
			long creationTimestamp, String deviceIdentifier, long firstOpenTimestamp, long lastLogoffTimestamp, int sessionCount,
			boolean consentGranted, boolean adsPersonalization, String firebaseInstanceId, Boolean trackingEnabled, long sessionTimeout, ArrayList sessionEvents, String previousAppId, String previousAppVersion, String osVersion,
			String deviceModel)
	{
		super();
		this.appId = appId;
		this.gmpAppId = gmpAppId;
		this.appInstanceId = appInstanceId;
		this.creationTimestamp = creationTimestamp;
		this.appVersion = appVersion;
		this.timestamp = timestamp;
		this.lastSessionTimestamp = lastSessionTimestamp;
		this.country = country;
		this.measurementEnabled = measurementEnabled;
		this.analyticsEnabled = analyticsEnabled;
		this.deviceIdentifier = deviceIdentifier;
		this.firstOpenTimestamp = firstOpenTimestamp;
		this.lastLogoffTimestamp = lastLogoffTimestamp;
		this.sessionCount = sessionCount;
		this.consentGranted = consentGranted;
		this.adsPersonalization = adsPersonalization;
		this.firebaseInstanceId = firebaseInstanceId;
		this.trackingEnabled = trackingEnabled;
		this.sessionTimeout = sessionTimeout;
		this.eventList = sessionEvents;
		this.previousAppId = previousAppId;
		this.previousAppVersion = previousAppVersion;
		this.osVersion = osVersion;
		this.deviceModel = deviceModel;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) 
	{
		// The value returned here is passed to finishObjectHeader at the end, so every field write
		// must sit between these two calls.
		int beginningOfExtras = support.Util.beginObjectHeader(out, 20293);
		// Each value is tagged with its own number. The numbers run from 2 to 27, skipping 17 and
		// 20, with 21 written by hand below; a number that is reused or changed would no longer
		// match the value stored under it.
		support.Util.writeString(out, 2, this.appId);
		support.Util.writeString(out, 3, this.gmpAppId);
		support.Util.writeString(out, 4, this.appInstanceId);
		support.Util.writeString(out, 5, this.appVersion);
		support.Util.writeLong(out, 6, this.timestamp);
		support.Util.writeLong(out, 7, this.lastSessionTimestamp);
		support.Util.writeString(out, 8, this.country);
		support.Util.writeBoolean(out, 9, this.measurementEnabled);
		support.Util.writeBoolean(out, 10, this.analyticsEnabled);
		support.Util.writeLong(out, 11, this.creationTimestamp);
		support.Util.writeString(out, 12, this.deviceIdentifier);
		support.Util.writeLong(out, 13, this.firstOpenTimestamp);
		support.Util.writeLong(out, 14, this.lastLogoffTimestamp);
		support.Util.writeInt(out, 15, this.sessionCount);
		support.Util.writeBoolean(out, 16, this.consentGranted);
		support.Util.writeBoolean(out, 18, this.adsPersonalization);
		support.Util.writeString(out, 19, this.firebaseInstanceId);
		// Field 21 is written only when trackingEnabled is non-null, so null leaves it out of the
		// parcel entirely. true is stored as int 1 and false as 0.
		Boolean tracking = this.trackingEnabled;
		if (tracking != null)
		{
			// header of field 21 with a payload of 4 bytes
			out.writeInt(262165);
			boolean booleanValue = tracking.booleanValue();
			int b = 1;
			out.writeInt(booleanValue ? b : 0); 
		}
		support.Util.writeLong(out, 22, this.sessionTimeout);
		// eventList goes out as list field 23, after sessionTimeout and before the previous-app
		// and device strings.
		support.Util.writeList(out, 23, this.eventList);
		support.Util.writeString(out, 24, this.previousAppId);
		support.Util.writeString(out, 25, this.previousAppVersion);
		support.Util.writeString(out, 26, this.osVersion);
		support.Util.writeString(out, 27, this.deviceModel);
		support.Util.finishObjectHeader(out, beginningOfExtras);
	}
}

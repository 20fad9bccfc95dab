/*
 * Sends one user property to the bound service when run, or logs an error and drops the data if no
 * service is connected. The parcel must be non-null; after a successful hand-off, the owner's
 * afterSend is called.
 */
package app.tasks2;

public final class SetUserPropertyTask implements Runnable 
{
	public final UserAttributeParcel UserAttributeParcel;

	public final boolean consentTaskList;

	public final UserPropertyData value;

	public final ServiceClient owner;

	public SetUserPropertyTask(ServiceClient owner, UserAttributeParcel UserAttributeParcel, boolean consentTaskList, UserPropertyData value) 
	{
		this.owner = owner;
		this.UserAttributeParcel = UserAttributeParcel;
		this.consentTaskList = consentTaskList;
		this.value = value;
	}

	@Override
	public final void run()
	{
		ServiceClient owner = this.owner;
		GamePreset service = owner.service;
		if (service == null)
		{
			AppRuntime runtime = (AppRuntime)owner.runtime;
			AppRuntime.verifyInitialized(runtime.log);
			runtime.log.error.logMessage("Discarding data. Failed to set user property");
			return;
		}

		UserAttributeParcel UserAttributeParcel = this.UserAttributeParcel;
		support.Util.checkNotNull(UserAttributeParcel);


		// When consentTaskList is true, the value argument is passed as null, so only the parcel
		// goes to sendUserProperty.
		owner.sendUserProperty(
				service, this.consentTaskList ? null : this.value, UserAttributeParcel);
		this.owner.afterSend();
	}
}

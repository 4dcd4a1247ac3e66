/*
 * Timeout posted one minute after ValterexLocationManager starts a non-search session; it forces
 * resolveTripEnd when no accurate fix has ended the session, and logs any exception.
 */
package mobi.valterex.sdk.detection.services;

import unnamed.Logger;

class SearchTimeoutTask implements Runnable
{
	final ValterexLocationManager locationManager;

	SearchTimeoutTask(ValterexLocationManager manager)
	{
		this.locationManager = manager;
	}

	@Override
	public void run()
	{
		try
		{
			locationManager.resolveTripEnd();
		} catch (Exception ex)
		{
			Logger.logException(ex);
		}
	}
}

/*
 * Receives the API key check started by ValterexComService.requestLicenseCheck. On success it
 * applies the server configuration, then, unless the tracker already runs, marks the key valid and
 * resumes tracking. A 401 failure is passed to onActivationFailed.
 */
package mobi.valterex.sdk.detection.services;

import android.content.Context;

import org.json.JSONObject;

import mobi.valterex.sdk.ValterexController;

import unnamed.ApiKeyCallback;
import unnamed.DeviceUtils;
import unnamed.SdkSettings;

class ComServiceCallback implements ApiKeyCallback
{
	final ValterexComService service;
	final Context context;

	ComServiceCallback(ValterexComService service, Context context)
	{
		this.service = service;
		this.context = context;
	}

	@Override
	public void onSuccess(JSONObject response)
	{
		try
		{
			service.applyConfiguration(response);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// When tracking already runs, the configuration is still applied, but the valid-key flag
		// and the resume are skipped.
		if (ValterexController.isTrackerRunning(context))
		{
			return;
		}

		SdkSettings sdkSettings = SdkSettings.getInstance(context);
		sdkSettings.setValidApiKey(true);

		DeviceUtils.recordEvent("check");

		ValterexController.resumeTracking(context);
	}

	@Override
	public void onFailure(int statusCode)
	{
		// Any other status code leaves settings and tracking unchanged.
		if (statusCode == 401)
		{
			service.onActivationFailed(statusCode);
		}
	}
}

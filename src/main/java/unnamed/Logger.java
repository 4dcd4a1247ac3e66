/*
 * Builds comma-separated text rows for location fixes, activity confidences, events, exceptions,
 * hops and stops, proximity scores and reflection calls. Most rows go through joinFields, which
 * puts the epoch milliseconds and the HH:mm:ss time of day into the first two slots. Each finished
 * row goes to write together with an EventType, and typeCode turns that EventType into the short
 * code that fileName combines with the date, sessionId and device model.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stops Lint from warning that the SimpleDateFormat instances below are built without an explicit
 * Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Logger {

	
	/**
	 * These values are the same as the ordinals of the first seven EventType constants, in the
	 * same order.
	 */
	public static final int TYPE_LOCATION = 0;
	
	public static final int TYPE_ACTIVITY = 1;
	public static final int TYPE_EVENT = 2;
	public static final int TYPE_TAG = 3;
	public static final int TYPE_ACCELEROMETER = 4;
	public static final int TYPE_GYROSCOPE = 5;
	public static final int TYPE_EXCEPTION = 6;
	public static final int LEVEL_VERBOSE = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_INFO = 4;
	public static final int LEVEL_WARN = 5;
	public static final int LEVEL_ERROR = 6;
	public static final int LEVEL_ASSERT = 7;
	public static final int LEVEL_OFF = 8;
	/**
	 * The default level and the minimum level are both the verbose level, 2.
	 */
	public static final int DEFAULT_LEVEL = 2;
	public static final int MIN_LEVEL = 2;

	public static final String CELL_CHANGED = "CELL_CHANGED";
	public static final String VEHICLE_STARTED = "VEHICLE_STARTED";
	public static final String VEHICLE_STOPPED = "VEHICLE_STOPPED";
	public static final String PARKING_VACATED = "PARKING_VACATED";
	public static final String VEHICLE_STARTED_AGAIN = "VEHICLE_STARTED_AGAIN";
	
	/**
	 * fileName concatenates this value, so while it is unset the name contains the text "null".
	 */
	public static String sessionId = null;




	
	public static void logEvent(String msg){
		// A message that starts with "***" is also written to the activity and location rows, so
		// it shows up next to that data.
		final boolean debug = msg.startsWith("***");
		
		write(joinFields(new String[]{null, null, msg}), EventType.EVENT);
		
		if(debug){
			write(joinFields(new String[]{null, null, msg}), EventType.ACTIVITY);
			write(joinFields(new String[]{null, null, msg}), EventType.LOCATION);
		}
	}
	
	
	
	public static void logException(Exception e){
		// Only the top stack frame is recorded, which is where the exception was created.
		final String message = e.toString()+" at "+e.getStackTrace()[0].toString();
		write(joinFields(new String[]{null, null, message}), EventType.EXCEPTION);
	}
	
	
	
	public static void logLocation(Location loc){
		// The data fields are latitude, longitude, speed, accuracy and bearing, in that order,
		// after the two time slots.
		write(joinFields(new String[]{null, null, String.valueOf(loc.getLatitude()),String.valueOf(loc.getLongitude()),String.valueOf(loc.getSpeed()),String.valueOf(loc.getAccuracy()),String.valueOf(loc.getBearing())}), EventType.LOCATION);
	}
	
	
	
	public static void logActivity(ActivityRecognitionResult result) {
		// Each detected activity stores its confidence at the index of its type; any type that was
		// not detected stays 0.
		int[] confidences = {0,0,0,0,0,0,0,0,0};
		
		for(DetectedActivity r : result.getProbableActivities()){
			confidences[r.getType()] = r.getConfidence();
		}

		// Only indices 0 to 5 are written, followed by an empty last field, so every activity row
		// has the same number of columns.
		write(joinFields(new String[]{
				null,
				null,
				String.valueOf(confidences[0]),
				String.valueOf(confidences[1]),
				String.valueOf(confidences[2]),
				String.valueOf(confidences[3]),
				String.valueOf(confidences[4]),
				String.valueOf(confidences[5]),
				null}), EventType.ACTIVITY);
	}
	
	
	// fills the first two fields with timestamp and time of day
	private static String joinFields(String[] args){
		// The first two slots are overwritten, so callers must pass an array of at least two
		// elements that starts with two placeholder slots.
		final String date = String.valueOf(new Date().getTime());
		final String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		
		args[0] = date;
		args[1] = time;
		
		StringBuilder bld = new StringBuilder();
		for (int i = 0; i<args.length;i++) {
			// A null becomes an empty string, so a missing value leaves an empty column instead of
			// the text "null".
			if (args[i] == null) args[i]="";
			// Commas go between fields but not after the last one; {null, null, "x"} gives millis,
			// comma, time, comma, x.
			final String sep = (args.length-1==i)? "" : ",";	
			bld.append(args[i]).append(sep); 
		}
		return bld.toString();
	}
	

	/**
	 * Nulls are replaced with "" inside the caller's own list, which is changed in place.
	 */
	private static String joinList(ArrayList args){
		Date data = new Date();
		StringBuilder bld = new StringBuilder();
		bld.append(String.valueOf(data.getTime()))
		.append(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		
		for (int i = 0; i<args.size();i++) {
			if (args.get(i) == null) args.set(i, "");
			final String sep = (args.size()-1==i)? "" : ",";		
			bld.append((String) args.get(i)).append(sep);
		}
	
		return bld.toString();
	}
	
	// output is disabled
	private static void write(String value, EventType type) {
	}
	
	/**
	 * The name has the form date, session, type code and model joined by hyphens, for example
	 * 20240101-abc-LOC-model.csv.
	 */
	private static String fileName(EventType type) {
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		return date + "-" + sessionId + "-" + typeCode(type) + "-" + Build.MODEL + ".csv";
	}
	public static String typeCode(EventType type) {
		
		// TAG has no case of its own, so it falls to the default and shares the code "EVE" with
		// EVENT.
		switch (type) {
			case LOCATION:      return "LOC";			
			case ACCELEROMETER: return "ACL";			
			case ACTIVITY:      return "ACT";			
			case GYROSCOPE:     return "GYR";			
			case EVENT:         return "EVE";			
			case EXCEPTION:     return "ERR";
			case SEARCH:        return "SE";
			case HOPS_STOPS:    return "SE_L";
			case PROXIMITY:     return "SE_P";
			case REFLECTION:    return "REFLECT";
			default:            return "EVE";	
		} 
	} 
    public static void logHop(Location location, double delta, double meanBearing, boolean drift, String provider) {

    	// joinFields replaces the two leading empty strings with the time fields.
    	String[] fields = {
    			"",
    			"",
    			String.valueOf(location.getLatitude()),
            	String.valueOf(location.getLongitude()),
            	String.valueOf(location.getSpeed()),
            	String.valueOf(location.getAccuracy()),
            	String.valueOf(location.getBearing()),
            	String.valueOf(delta),
            	String.valueOf( meanBearing),
            	(drift)? "HOP" : "STOP",
            	provider
            	};
    	
		write(joinFields(fields), EventType.HOPS_STOPS);
	}
    
    public static void logProximity(String result, String provider) {
    	// The result is written as one field, so any commas it contains become extra columns in
    	// the row.
    	write(joinFields(new String[]{null, null, result, provider}), EventType.PROXIMITY);
	}



public static void logReflection(String methodLabel, String args, String callTrace, String status, String error) {

		// Each row builds its own time fields rather than going through joinFields, and
		// StringBuilder writes any null argument as the text "null".
		String date = String.valueOf(new Date().getTime());  
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		// Uses its own wider separator and writes the error before the status.
		String sep = "  ,  ";
		StringBuilder bld = new StringBuilder();
		bld.append(date)
		.append(sep)
		.append(time)
		.append(sep)
		.append(methodLabel)
		.append(sep)
		.append(args)
		.append(sep)
		.append(callTrace)
		.append(sep)
		.append(error)
		.append(sep)
		.append(status);
		write(bld.toString(), EventType.REFLECTION);
	}   



}

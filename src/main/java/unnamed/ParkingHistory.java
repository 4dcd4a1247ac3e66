package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class ParkingHistory {
	private static final int MAX_SIZE = 100; 
	private static final String ENTRY_SEP = ":";
	private static final String FIELD_SEP = ",";
	
	private Queue<GeoPoint> history;
	private SdkSettings storage;
	private static ParkingHistory instance = null;
	
	private ParkingHistory(){}
	
	/**
	 * Loaded once from storage. Later context arguments are ignored.
	 */
	public static synchronized ParkingHistory getInstance(Context context){
		if (instance==null){
			instance = new ParkingHistory();
			instance.load(context);
		}
		return instance;
	}
	
	/**
	 * Load the recent parking history
	 * @param context
	 */
	private void load(Context context){
		storage = SdkSettings.getInstance(context);
		history = deserialize(storage.getParkingHistory());
		// An empty or unparseable record starts an empty history.
		if (history == null) history = new LinkedList<>();
	}
	
	/**
	 * Add a geolocation to the parking history
	 * @param geo
	 */
	public void add(GeoPoint geo){
		
		// histories larger than MAX_SIZE entries are aged out
		while (history.size()>=MAX_SIZE) history.remove();
		history.add(geo);
		// Every add rewrites the whole serialized history.
		String record = serialize(history);
		Logger.logEvent("Parking "+history.size()+" added: "+geo.getLatitude()+ " , "+geo.getLongitude());
		storage.setParkingHistory(record);
	}
	
	/**
	 * Get the queue of locations
	 */
	public Queue<GeoPoint> getQueue(){
		return history;
	}
	
	public LinkedList<GeoPoint> getLinkedList(){
		// Holds because load only ever stores a LinkedList.
		return (LinkedList<GeoPoint>) history;
	}
	
    /**
     * Serialize a parking history queue
     * @param history
     * @return the serialized record, or null if history is null
     */
	private String serialize(Queue<GeoPoint> history){
		if (history==null) return null;
		// Only an initial capacity. The builder grows as needed.
		StringBuilder bldr = new StringBuilder(MAX_SIZE);
		int i=0;
		for (GeoPoint pnt : history){
			// Entries take the form lat,lon,time and are joined by ":". For example,
			// "52.1,4.3,1000:52.2,4.4,2000".
			bldr.append(pnt.getLatitude()+FIELD_SEP);
			bldr.append(pnt.getLongitude()+FIELD_SEP);
			bldr.append(pnt.getTime());
			// entry separator should not be added for last entry
			if (i!=history.size()-1) bldr.append(ENTRY_SEP);
			i++;
		}
		
		return bldr.toString();
		
	}
	
	/**
	 * Parse a serialized parking history
	 *    
	 * @param record
	 * @return the queue, or null if the record is empty or invalid
	 */
	private Queue<GeoPoint> deserialize(String record){
		// Any malformed entry makes the whole record yield null rather than a partial queue.
		try {
			if (record == null || record.equals("")) return null;
			
			String[] bits = record.split(ENTRY_SEP);
			
			if (bits == null) return null;
				
			Queue<GeoPoint> queue = new LinkedList<>();
			
			for (int i = 0; i < bits.length; i++ ){
				String[] values = bits[i].split(FIELD_SEP);
				if (values != null && !(values.equals("")))
					queue.add(new GeoPoint(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Long.parseLong(values[2])));
			}
			
			return queue;
		
		} catch (Exception e) {return null;}
	}
	
	public GeoPoint getLast(){
		LinkedList<GeoPoint> pHistory = (LinkedList<GeoPoint>) history;
		// Returns the most recently added point, or null when empty.
		if (pHistory.size()<=0) return null;
		else {
			return pHistory.get(pHistory.size()-1);
		}
	}
	
	public ArrayList<GeoPoint> getRecent(int size){
		LinkedList<GeoPoint> pHistory = (LinkedList<GeoPoint>) history;
		ArrayList<GeoPoint> points = new ArrayList<>(size);
		// Returns the size most recent entries, newest first, or all of them when there are fewer.
		// For example, 2 with 5 entries gives indices 4, 3. An empty history gives an empty list.
		if (size>pHistory.size()) size = pHistory.size();
		for(int i=pHistory.size()-1;i>=pHistory.size()-size;i--){
			points.add(pHistory.get(i));
		} return points;
	}
	
}

package unnamed;

import java.util.ArrayList;

/**
 * A list of LocationSample capped at maxSize. Every add goes through addSample.
 */
public class BearingWindow extends ArrayList<LocationSample> {
	/**
	 * A list of location samples with a fixed window size.
	 */
	private static final long serialVersionUID = 3984375476864582792L;
	int maxSize; // maximum values now to track
	final TripDetector owner; // trip detector that owns this window

	public BearingWindow(TripDetector owner, int maxSize) {
		this.owner = owner;
		this.maxSize = maxSize;
	}

	/**
	 * add new entry, dropping the oldest one when the window is full
	 * 
	 * @param track
	 *            the sample to add
	 */
	public boolean addSample(LocationSample track) {
		// The oldest entry at index 0 is dropped first, so the size never exceeds maxSize.
		if (size() >= maxSize) remove(0);
		return (super.add(track));
	}

	public double meanBearing() {
		double mean = 0f;
		int n = size();
		// Bearings are unwrapped across north before averaging. For example, 350 and 10 give run
		// 370 and world 720, so the mean of 360 becomes 0.
		if (n > 1) {

			LocationSample sample0 = get(0);
			double run = sample0.getLocation().getBearing();
			double world = run;
			// discontinuity correction
			for (int i = 1; i < n; i++) {
				LocationSample sampleI = get(i);
				double cor = sampleI.getLocation().getBearing() - run;
				// prevent jumps over the 0 = 360 axis
				if (cor < -180d) {
					run += cor + 360d;
				} else if (cor > 180d) {
					run += cor - 360d;
				} else {
					run += cor;
				}
				world += run;
			}

			mean = (world / n);
			// One turn is added or removed to bring the mean back to compass range.
			if (mean >= 360) {
				mean -= 360f;
			} else if (mean < 0f) {
				mean += 360f;
			}

		} else if (n > 0) {
			// A single sample returns its own bearing. An empty window returns 0.
			mean = get(n-1).getLocation().getBearing();
		}

		return mean;
	}

	/**
	 * 
	 * @return cumulative bearing on all values
	 */
	public double totalBearing() {
		// Sums the stored sample values, not the Location bearings.
		double totalBearing = 0;
		for (LocationSample s : this) {
			totalBearing += s.getBearing();
		}
		return totalBearing;
	}

	/**
	 * Replace the current bearings with the contents of the parameter
	 * 
	 * @param track
	 *            Newsample (containing at least one point)
	 */
	public void replaceWith(LocationSample track) {
		clear();
		addSample(track);
	}

	
	/**
	 * 
	 * @return average speed in km/h over the window size
	 * 
	 */
	public double averageSpeed() {
		double speed = 0;
		for (LocationSample s : this) {
			speed += s.getSpeedKmh();
		}
		
		// Divides by capacity, not by the current size. For example, one 30 km/h sample in a
		// window of 3 gives 10.
		speed /= maxSize;
		return speed;
	}

	@Override
	public boolean add(LocationSample track) {
		// Routes List.add through addSample so the size cap still holds.
		return (addSample(track));
	}

}

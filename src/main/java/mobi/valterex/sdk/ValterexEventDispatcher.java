package mobi.valterex.sdk;

import android.location.Location;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.Logger;
import unnamed.ParkingTracker;

/**
 * Delivers listener callbacks by looking methods up by name and signature through reflection. Each
 * call's label, arguments, status and error are kept in static fields for logging.
 */
public class ValterexEventDispatcher {

	private static String lastMethodLabel = "";
	private static String lastArgs = "";
	private static String callTrace = "";
	private static String lastStatus = "";
	private static String lastError = "";

    /**
     * Returns true whenever the method is found, even if the call itself threw. In that case
     * lastError holds the message while lastStatus is still "true".
     */
    private static boolean invokeNotify(Object target, String methodName, Object[] args,
                                        Class<?>[] parameterTypes){
		// This code prepares to log what we are about to execute
        try {
			lastMethodLabel = methodName + "()-> ";
			lastArgs = args.toString();
		}
		catch (Exception ex) {
			// We do not care about why the log failed, we just want
			// to continue
		}

		// Set default status to empty
		lastStatus = "";
		lastError = "";
		
		// Returns false only if the method cannot be looked up;
		// errors raised by the invocation itself are logged
		Method method = null;
		try {
			// getMethod finds only public methods, and parameterTypes must match exactly, e.g.
			// long.class rather than Long.class.
			method = target.getClass().getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException ex) {
			lastError = ex.getMessage();
			lastStatus = "false";

			logInvocation();
			ex.printStackTrace();
			return false;

		} catch (SecurityException ex) {
			lastError = ex.getMessage();
			lastStatus = "false";
			
			logInvocation();
			ex.printStackTrace();
			return false;
		}

		try {
			// Boxed arguments are unboxed to fit primitive parameters. An argument that does not
			// fit raises IllegalArgumentException, which is logged, not rethrown.
			method.invoke(target, args);
		} catch (IllegalAccessException e) {
			lastError = e.getMessage();
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			lastError = e.getMessage();
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			lastError = e.getTargetException().toString();
			e.printStackTrace();
		}

		lastStatus = "true";
		logInvocation();
		return true;
	}
    
    private static Object invokeForResult(Object target, String methodName, Object[] args,
                        Class<?>[] parameterTypes) {
        // This code prepares to log what we are about to execute
        try {
                lastMethodLabel = methodName + "()-> ";
                lastArgs = args.toString();
        }
        catch (Exception ex) {
                // We do not care about why the log failed, we just want
                // to continue
        }

        // Set default status to empty
        lastStatus = "";
        lastError = "";

        // Returns false if the method cannot be looked up, the result of the
        // call on success and null if the invocation fails
        Method method = null;
        try {
                method = target.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException ex) {
                lastError = ex.getMessage();
                lastStatus = "false";

                logInvocation();
                ex.printStackTrace();
                return false;

        } catch (SecurityException ex) {
                lastError = ex.getMessage();
                lastStatus = "false";

                logInvocation();
                ex.printStackTrace();
                return false;
        }

        try {
                Object result = method.invoke(target, args);
                lastError = "";
                try{
                        // A null result throws here, and the fallback text is recorded instead.
                        lastStatus = result.toString();
                }
                catch(Exception ex)
                {
                        lastStatus = "Unable to convert Return to String";
                        
                }

                logInvocation();
                return result;
        } catch (IllegalAccessException e) {
                lastError = e.getMessage();
                e.printStackTrace();
        } catch (IllegalArgumentException e) {
                lastError = e.getMessage();
                e.printStackTrace();
        } catch (InvocationTargetException e) {
                lastError = e.getTargetException().toString();
                e.printStackTrace();
        }

        lastStatus = "null";

        logInvocation();
        return null;
}

    /**
     * The values are read from the ParkingTracker singleton at call time, and the current clock is
     * the detection time.
     */
    public static boolean notifyVehicleParked(ValterexInterface listener) {
        ParkingTracker parkingTracker = ParkingTracker.getInstance();
        return invokeNotify(listener, "vehicleParked",
                new Object[]{parkingTracker.getEndLocation(),
                        parkingTracker.getLastSeenTime(),
                        System.currentTimeMillis()},
                new Class[]{Location.class, long.class, long.class});
    }

    public static boolean notifyLookingForParking(ValterexInterface listener, Location location) {
        return invokeNotify(listener, "lookingForParking",
                new Object[]{location},
                new Class[]{Location.class});
    }

    /**
     * The int reason is boxed and then unboxed by invoke to match int.class.
     */
    public static boolean notifyActivationFailed(ValterexInterface listener, int reason) {
        return invokeNotify(listener, "activationFailed",
                new Object[]{reason},
                new Class[]{int.class});
    }

    /**
     * The last-seen time fills the listener's detectionTime parameter.
     */
    public static boolean notifyVacatedParking(ValterexInterface listener) {
        ParkingTracker parkingTracker = ParkingTracker.getInstance();
        return invokeNotify(listener, "vacatedParking",
                new Object[]{parkingTracker.getStartLocation(),
                        parkingTracker.getLastSeenTime()},
                new Class[]{Location.class, long.class});
    }

    private static void logInvocation() {
        // Commas become dashes before logging, e.g. "a,b" is logged as "a-b".
        lastStatus = lastStatus.replaceAll(",", "-");
        lastError = lastError.replaceAll(",", "-");
        Logger.logReflection(lastMethodLabel, lastArgs, callTrace, lastStatus, lastError);
	}
}

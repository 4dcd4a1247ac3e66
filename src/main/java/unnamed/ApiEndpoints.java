/*
 * Builds backend request URLs by appending fixed path strings to one shared base URL. Each getter
 * reads baseUrl when it is called, so reassigning baseUrl changes every URL built afterwards.
 */
package unnamed;

public class ApiEndpoints {

    /**
     * Ends with "/". Not final, so runs and tests can point it at another server.
     */
    public static String baseUrl = "https://api.parking-backend.example/";

    public static final String authPath = "/v3/licenses/authenticate";
    public static final String eventsPath = "/v3/events";
    /**
     * Holds the same string as eventsPath, so eventsUrlAlt and eventsUrl return equal URLs.
     */
    public static final String eventsPathAlt = "/v3/events";
    /**
     * These paths rely on baseUrl's trailing slash to join: vacatedUrl gives the base followed by
     * v3/parkings/vacated.
     */
    public static final String vacatedPath = "v3/parkings/vacated";
    public static final String vacatingPath = "v3/parkings/vacating";
    public static final String parkedPath = "v3/parkings/parked";
    public static final String searchingPath = "v3/parkings/searching";

    public static String authUrl() {
        return baseUrl + authPath;
    }
    public static String eventsUrl() {
        return baseUrl + eventsPath;
    }
    public static String vacatedUrl() { return baseUrl + vacatedPath; }

    public static String vacatingUrl() {
        return baseUrl + vacatingPath;
    }

    public static String parkedUrl() {
        return baseUrl + parkedPath;
    }

    public static String searchingUrl() {
        return baseUrl + searchingPath;
    }

    public static String eventsUrlAlt() {
        return baseUrl + eventsPathAlt;
    }

}

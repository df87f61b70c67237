package ph.prinetix.shipmanpro;

/**
 * Compile-time configuration for the Principal build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APP_KIND = "principal";
    public static final String APPLICATION_ID = "ph.prinetix.shipmanpro.principal";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "principal";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    public static final String API_BASE_URL = "https://api.service.example/";
    public static final String FIREBASE_PROJECT_ID = "YOUR_FIREBASE_PROJECT_ID";
    public static final String FIREBASE_APP_ID = "YOUR_FIREBASE_APP_ID";
    public static final String FIREBASE_API_KEY = "";
    public static final String FIREBASE_SENDER_ID = "YOUR_FIREBASE_SENDER_ID";
    public static final boolean SECURE_SCREENS = true;
}

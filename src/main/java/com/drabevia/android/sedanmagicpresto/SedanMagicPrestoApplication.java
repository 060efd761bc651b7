/*
 * Acts as the process-wide Android Application object. The constructor publishes the instance
 * through a static accessor. onCreate then builds the database helper and job queue, queues
 * push-token registration and starts GPS listening. It also records the files directory and device
 * identifier, connects the location client, and sets debug, logging and crash-reporting flags from
 * the build's distribution type. Other code reaches the shared job manager, database helper,
 * preferences and server date formats through getInstance, and a static provider table answers
 * lookups by code. Two inner listeners turn GPS callbacks into event-bus posts.
 */
package com.drabevia.android.sedanmagicpresto;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.path.android.jobqueue.JobManager;
import com.drabevia.android.sedanmagicpresto.event.GpsLockEvent;
import com.drabevia.android.sedanmagicpresto.event.GpsUpdateEvent;
import com.drabevia.android.sedanmagicpresto.job.RegisterGcmJob;
import com.drabevia.android.sedanmagicpresto.model.Provider;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.persistence.DatabaseHelper;
import com.drabevia.android.sedanmagicpresto.persistence.SecurePreferences;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.GPSListener;
import com.drabevia.android.sedanmagicpresto.util.LocationHelper;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SedanMagicPrestoApplication extends Application {

    private static final String TAG = SedanMagicPrestoApplication.class.getCanonicalName();

    /**
     * Assigned in the constructor, so getInstance is non-null as soon as the framework constructs
     * the application. Fields filled in onCreate, such as jobManager and databaseHelper, stay null
     * until onCreate runs.
     */
    private static SedanMagicPrestoApplication instance;
    public static SedanMagicPrestoApplication getInstance() {
        return instance;
    }

    private DatabaseHelper databaseHelper;
    private GoogleCloudMessaging gcm;
    private JobManager jobManager;
    private Context appRootContext;
    /**
     * Starts at the shared message notification id and is replaced only through
     * setCurrentMessageGCMId.
     */
    private Integer currentMessageGCMId = Constants.NOTIFICATION_ID_MESSAGE;
    /**
     * Backed by a HashSet, so recording the same id twice leaves a single entry.
     */
    private Set<Integer> riderMessageGCMIds = new HashSet<Integer>();


    public SedanMagicPrestoApplication() {
        super();
        instance = this;
    }

    /**
     * @return SharedPreferences private to the application/package.
     */
    public SharedPreferences getSharedPreferences() {
        // This no-argument overload always opens the same file, "private_prefs", in MODE_PRIVATE,
        // so every caller shares one preference store.
        return getSharedPreferences("private_prefs", MODE_PRIVATE);
    }

    private SecurePreferences securePreferences;
    public SecurePreferences getSecurePreferences() {
        // Built on first call and reused afterwards. It receives this context, the file name
        // "secure-prefs", KEY turned into a new String, and a true flag whose meaning lies inside
        // SecurePreferences.
        if(securePreferences == null) {
            securePreferences = new SecurePreferences(this, "secure-prefs", new String(KEY), true);
        }
        return securePreferences;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Created before anything else in onCreate, so getDatabaseHelper returns a helper to
        // anything that runs after startup.
        databaseHelper = new DatabaseHelper(this);

        // Must exist before registerPushToken, which queues its job on this manager; reversing the
        // two steps would dereference a null jobManager.
        jobManager = new JobManager(this);


        // Register with GCM.
        registerPushToken();

        // Initialize and start listening for GPS location.
        setupGpsLockListener();

        // Stores the files directory and the device id in the AppProperties singleton; the id may
        // come from the ANDROID_ID fallback in getDeviceID.
        AppProperties appProperties = AppProperties.getInstance();
        appProperties.setFileDir(getFilesDir());
        appProperties.setDeviceID(this.getDeviceID());

        LocationHelper.getInstance().connectLocationClient(this);

        // Called once at startup for its effect; the returned user is not kept here.
        AppState.getInstance().getCurrentUser();

        // Reset to false at startup; setActivityVisible is the only other writer shown.
        this.activityVisible = false;

        ///////////////////////////////////////////
        // Configure app and logging settings
        ///////////////////////////////////////////
        if (BuildConfig.DISTRIBUTION_TYPE == SedanMagicPrestoApplication.DistributionType.PRODUCTION) {
            // A PRODUCTION build hides server errors and debug logging and turns crash and
            // analytics reporting on.
            AppProperties.setShowServerErrors(false);
            AppProperties.setCrashReporting(true);
            AppProperties.setDebugLog(false);
            AppProperties.setAnalyticsReporting(true);
        } else {
            AppProperties.setShowServerErrors(true);
            // Crash reporting is off only for LOCAL, so INTERNAL and VERIFICATION builds report
            // crashes. Analytics reporting is not touched on this branch and keeps whatever value
            // AppProperties already holds.
            AppProperties.setCrashReporting(BuildConfig.DISTRIBUTION_TYPE == SedanMagicPrestoApplication.DistributionType.LOCAL ? false : true);
            AppProperties.setDebugLog(true);
            AppProperties.getInstance().setDebugMode(true);
        }

        ///////////////////////////////////////////
        // Initialize crash reporting
        ///////////////////////////////////////////
        if (AppProperties.isCrashReporting() && !ACRA_INITED) {
            // Test key for non-release builds, production key for production and verification builds
            Mint.initAndStartSession(this,  getString((BuildConfig.DISTRIBUTION_TYPE != DistributionType.PRODUCTION
                    && BuildConfig.DISTRIBUTION_TYPE != DistributionType.VERIFICATION ? R.string.bugsense_key_test : R.string.bugsense_key_prod)));

            // The static flag makes the crash-reporting session start at most once per loaded
            // class. Key choice: PRODUCTION and VERIFICATION use the prod key, and INTERNAL uses
            // the test key. LOCAL never reaches this block because its crash reporting is false.
            ACRA_INITED = true;
        }
    }


    //////////////////////////////////////////////////////////
    // Support methods
    //////////////////////////////////////////////////////////
    private String getDeviceID() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // May be null, for example on devices without telephony, which the check below handles.
        String deviceId = telephonyManager.getDeviceId();
        // Falls back to ANDROID_ID when the telephony id is null, empty or made only of zeros. For
        // "000000000000000", removing every '0' leaves "", which matches. For "0123", "123"
        // remains, so the telephony id is kept.
        if (deviceId == null || deviceId.replace("0", "").equalsIgnoreCase("")) {
            deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Logged at info level each time the id is resolved, which happens once per onCreate.
        SmpLogger.i(TAG, "Device Identifier = " + deviceId);

        return deviceId;
    }

    private void registerPushToken() {

            // Keeps the GCM client for getGcm. The registration itself runs as a RegisterGcmJob on
            // the job queue with the sender id from resources, so onCreate does not wait on it.
            gcm = GoogleCloudMessaging.getInstance(this);
            jobManager.addJobInBackground(new RegisterGcmJob(getString(R.string.gcm_sender_id)));

    }

    /**
     * Records the GCM ID of a received rider message.
     * @param riderMessageGCMId
     */
    public void addRiderMessageGCMId(Integer riderMessageGCMId){
        // Null is accepted, and a repeated id leaves the set unchanged.
        this.riderMessageGCMIds.add(riderMessageGCMId);
    }

    public Integer getCurrentMessageGCMId() {
        return this.currentMessageGCMId;
    }

    public void setCurrentMessageGCMId(Integer id) {
        // No validation is done, so a null here replaces the starting notification id.
        this.currentMessageGCMId  = id;
    }


    public boolean isActivityVisible() {
        return activityVisible;
    }
    public void setActivityVisible(boolean activityVisible) {
        this.activityVisible = activityVisible;
    }

    /**
     * Declared after its accessors but set in onCreate before any other use shown.
     */
    private boolean activityVisible;
    public Context getAppRootContext() {
        return appRootContext;
    }

    /**
     * Stored as given and null until a caller sets it.
     */
    public void setAppRootContext(Context appRootContext) {
        this.appRootContext = appRootContext;
    }

    public JobManager getJobManager() {
        return jobManager;
    }
    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Compared with BuildConfig.DISTRIBUTION_TYPE in onCreate to choose logging, server-error
     * display and the crash-reporting key.
     */
    public enum DistributionType {
        LOCAL, INTERNAL, PRODUCTION, VERIFICATION
    }
    /**
     * Converted to a String only when SecurePreferences is first built.
     */
    private static  final  char[] KEY = {'R', 'E', 'P', 'L', 'A', 'C', 'E', '_', 'W', 'I', 'T', 'H', '_', 'K', 'E', 'Y'};

    /**
     * Static, so it keeps its value for as long as the class stays loaded, not per Application
     * instance.
     */
    private static boolean ACRA_INITED = false;


    /**
     * Public and mutable. Both lookup methods scan it in insertion order and return the first code
     * match, so moving entries changes which object a lookup returns.
     */
    public static ArrayList<Provider> PROVIDERS = new ArrayList<Provider>();
    static {

        // Each entry takes a display name, a lookup code and a number. Codes differ across all
        // entries, but display names and numbers repeat; for example the number 2 appears on four
        // entries. Only the code picks out one entry.
        PROVIDERS.add(new Provider("Sedan Magic Aleph"   ,"SMAleph"   ,1 ));
        PROVIDERS.add(new Provider("SKYLINE"             ,"SKYLI0027" ,27));
        PROVIDERS.add(new Provider("UTOG"                ,"UTOG0115"  ,115));
        PROVIDERS.add(new Provider("VITAL"               ,"VITAL0080" ,80));
        PROVIDERS.add(new Provider("ETG"                 ,"ETG002"  ,2));
        PROVIDERS.add(new Provider("CONCORD"             ,"CONC0102"  ,102));
        PROVIDERS.add(new Provider("SUNNYS"              ,"SUNNYS"  ,903));
        PROVIDERS.add(new Provider("Admire"              ,"ADMIR003"  ,3));
        PROVIDERS.add(new Provider("Euro Limo"              ,"EUR004"  ,4));
        PROVIDERS.add(new Provider("AllCity"              ,"ALLCI005"  ,5));
        PROVIDERS.add(new Provider("Carey"              ,"CAREY006"  ,6));
        PROVIDERS.add(new Provider("BostonCoach"              ,"BC007"  ,7));
        PROVIDERS.add(new Provider("TownCar"              ,"TOWNC008"  ,8));
        PROVIDERS.add(new Provider("CR"              ,"CR009"  ,9));
        PROVIDERS.add(new Provider("CTG"              ,"CTG0010"  ,10));
        PROVIDERS.add(new Provider("FTLLimo"              ,"FTLLIM0011"  ,11));
        PROVIDERS.add(new Provider("APEX"              ,"APEX0012"  ,12));
        PROVIDERS.add(new Provider("Intaboro"              ,"INTAB0014"  ,14));
        PROVIDERS.add(new Provider("BigApple"              ,"BIGAP0016"  ,16));
        PROVIDERS.add(new Provider("ETGPremium"              ,"ETGPR0017"  ,17));
        PROVIDERS.add(new Provider("FTLBlackcar"              ,"FTLBLC0018"  ,18));
        PROVIDERS.add(new Provider("Allen Car"              ,"ALLEN0019"  ,19));
        PROVIDERS.add(new Provider("Avalon"              ,"AVAL0020"  ,20));
        PROVIDERS.add(new Provider("Newport"              ,"NEWP0021"  ,21));
        PROVIDERS.add(new Provider("Love"              ,"LOVE0023"  ,23));
        PROVIDERS.add(new Provider("NYONE"              ,"NYONE0025"  ,25));
        PROVIDERS.add(new Provider("ACE"              ,"ACE0026"  ,26));
        PROVIDERS.add(new Provider("TKO"              ,"TK0028"  ,28));
        PROVIDERS.add(new Provider("TEST"              ,"TEST0029"  ,29));
        PROVIDERS.add(new Provider("DialCar"              ,"DIALC0031"  ,31));
        PROVIDERS.add(new Provider("Summit"              ,"SUMMI0033"  ,33));
        PROVIDERS.add(new Provider("Blueline"              ,"BLUE0035"  ,35));
        PROVIDERS.add(new Provider("Online"              ,"ONLINE0037"  ,37));
        PROVIDERS.add(new Provider("TWR"              ,"TWR0038"  ,38));
        PROVIDERS.add(new Provider("CITYWIDE"              ,"CITYW0045"  ,45));
        PROVIDERS.add(new Provider("Primetime"              ,"PT0047"  ,47));
        PROVIDERS.add(new Provider("PlatinumTwoWays"              ,"PLATTW0087"  ,87));
        PROVIDERS.add(new Provider("MTC"              ,"MTC0100"  ,100));
        PROVIDERS.add(new Provider("OZOCars"              ,"OZO0101"  ,101));
        PROVIDERS.add(new Provider("BaliLimo"              ,"BAL0103"  ,103));
        PROVIDERS.add(new Provider("Empire"              ,"EMPIR0104"  ,104));
        PROVIDERS.add(new Provider("CTS"              ,"CTS0105"  ,105));
        PROVIDERS.add(new Provider("XYZPresidential"              ,"XYZPR0112"  ,112));
        PROVIDERS.add(new Provider("XYZ"              ,"XYZ0113"  ,113));
        PROVIDERS.add(new Provider("FTLNational"              ,"FTLNA0114"  ,114));
        PROVIDERS.add(new Provider("Elite"              ,"ELITE0116"  ,116));
        PROVIDERS.add(new Provider("TelaCar"              ,"TELAC0117"  ,117));
        PROVIDERS.add(new Provider("NYCAristacar"              ,"NYCAR0118"  ,118));
        PROVIDERS.add(new Provider("Excelsior"              ,"EXCEL0119"  ,119));
        PROVIDERS.add(new Provider("MillenniumTeleCar"              ,"MILLE0122"  ,122));
        PROVIDERS.add(new Provider("CTG"              ,"CTG0123"  ,123));
        PROVIDERS.add(new Provider("UTOGNational"              ,"UTOGN0124"  ,124));
        PROVIDERS.add(new Provider("ETGNational"              ,"ETGNA0125"  ,125));
        PROVIDERS.add(new Provider("PTNational"              ,"PTNAT0126"  ,126));
        PROVIDERS.add(new Provider("CNRInternational"              ,"CNRIN0127"  ,127));
        PROVIDERS.add(new Provider("Elite National"              ,"ELITE0128"  ,128));
        PROVIDERS.add(new Provider("Communicar"              ,"COMM0129"  ,129));
        PROVIDERS.add(new Provider("CTGAllCounty"              ,"CTGAL0132"  ,132));
        PROVIDERS.add(new Provider("ConcordVIP"              ,"CONC0133"  ,133));
        PROVIDERS.add(new Provider("AllCity"              ,"ALLCITY0135"  ,135));
        PROVIDERS.add(new Provider("VelocityLimo"              ,"VELOC0138"  ,138));
        PROVIDERS.add(new Provider("BELL"              ,"BELL0140"  ,140));
        PROVIDERS.add(new Provider("OZONewCars"              ,"OZONEW0141"  ,141));
        PROVIDERS.add(new Provider("DavEl"              ,"DAVEL0142"  ,142));
        PROVIDERS.add(new Provider("RETAIL"              ,"Retail777"  ,777));
        PROVIDERS.add(new Provider("MinuteMen"              ,"MMEN1001"  ,1001));
        PROVIDERS.add(new Provider("NYBLACK"              ,"NYBC1002"  ,1002));


        // This block reuses numbers already used above (2, 27, 80, 102, 14, 100, 1001) with new
        // codes. Lookups by code are unaffected, but anything keyed on the number would see
        // several entries.
        PROVIDERS.add(new Provider("CBS"                 ,"CBS002"   ,2));
        PROVIDERS.add(new Provider("IPG"                 ,"IPG002"   ,2));
        PROVIDERS.add(new Provider("PROSKAUER"           ,"PRL002"   ,2));
        PROVIDERS.add(new Provider("FORTRESS"            ,"FORT0027" ,27));
        PROVIDERS.add(new Provider("MLB"                 ,"MLB0080"  ,80));
        PROVIDERS.add(new Provider("DLA PIPER"           ,"DLAP0102" ,102));
        PROVIDERS.add(new Provider("FED RES NY"          ,"FRBNY0014",14));
        PROVIDERS.add(new Provider("SWISS RE"            ,"SWISS100",100));
        PROVIDERS.add(new Provider("UNILEVER"            ,"UNIL0100",100));
        PROVIDERS.add(new Provider("VIACOM"              ,"VIAC1001",1001));
    }



    //////////////////////////////////////////////////////////
    // Some date format methods
    //////////////////////////////////////////////////////////

    private static final String SERVER_DATE_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Differs from the no-millis pattern only by the ".SSS" part. The trailing Z writes and parses
     * an offset such as +0000.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private SimpleDateFormat serverDateFormat;
    private SimpleDateFormat serverDateFormatNoMillis;


    /**
     * A null user or no matching code returns null. A user whose provider code is null also yields
     * null, because equalsIgnoreCase(null) is false. Matching ignores case, so "skyli0027" finds
     * the entry coded SKYLI0027.
     */
    public static Provider getUserProvider(User user) {

        if(user != null) {
            for (int idx = 0; idx < PROVIDERS.size(); ++idx) {
                if(PROVIDERS.get(idx).getCode().equalsIgnoreCase(user.getProviderCode())) {
                    return PROVIDERS.get(idx);
                }
            }
        }
        return null;
    }

    /**
     * Upper-cases both sides before comparing, so the match ignores case. The code argument must
     * not be null, since code.toUpperCase() is called on every pass through the loop.
     */
    public static Provider getProviderFromCode(String code) {

        for (Provider currProvider : PROVIDERS) {
            if(currProvider.getCode().toUpperCase().equals(code.toUpperCase())) {
                return currProvider;
            }
        }

        return null;
    }


    public DateFormat getServerDateFormat() {
        // Created on first use and then shared by every caller of this method.
        if(serverDateFormat == null) {
            serverDateFormat = new SimpleDateFormat(SERVER_DATE_FORMAT);
        }
        return serverDateFormat;
    }

    public DateFormat getServerDateFormatNoMillis() {
        if(serverDateFormatNoMillis == null) {
            serverDateFormatNoMillis = new SimpleDateFormat(SERVER_DATE_FORMAT_NO_MILLIS);
        }
        return serverDateFormatNoMillis;
    }




    //////////////////////////////////////////////////////////
    // Setup Location Listeners
    //////////////////////////////////////////////////////////
    private GPSListener gps;
    /**
     * Both listeners are kept in fields so FirstGpsLockListener can hand the same instances to
     * stopUsingGPS.
     */
    private GPSListener.FirstFixListener firstFixListener;
    private GPSListener.LocationUpdateListener locationUpdateListener;

    private void setupGpsLockListener() {

        // Fetched through GPSListener's own getInstance with this context, then started with both
        // listeners below.
        gps = GPSListener.getInstance(this);
        // this listener will quickly tell us if we have a lock yet and stops itself when we get one.
        firstFixListener = new FirstGpsLockListener();
        // this listener posts an update event whenever we get a new location.
        locationUpdateListener = new LocationUpdateListener();
        // Runs during onCreate, so GPS callbacks can start arriving any time after startup.
        gps.startUsingGPS(firstFixListener, locationUpdateListener);
    }

    /**
     * Plain flags with no logic of their own; they are read and written only through the accessors
     * below.
     */
    private boolean pushNotificationSent = false;
    private boolean receivedBookingCriteria = false;

    public boolean isPushNotificationSent() {
        return pushNotificationSent;
    }

    public void setPushNotificationSent(boolean pushNotificationSent) {
        this.pushNotificationSent = pushNotificationSent;
    }

    public boolean hasReceivedBookingCriteria() {
        return receivedBookingCriteria;
    }

    public void setReceivedBookingCriteria(boolean receivedBookingCriteria) {
        this.receivedBookingCriteria = receivedBookingCriteria;
    }
    /**
     * Null until onCreate has run registerPushToken.
     */
    public GoogleCloudMessaging getGcm() {
        return this.gcm;
    }




    /**
     * Reacts only when a fix is reported; a false value is ignored, so the listeners stay active
     * until the first true.
     */
    private class FirstGpsLockListener implements GPSListener.FirstFixListener {

        @Override
        public void onFirstFixChanged(boolean hasGPSfix) {
            if (hasGPSfix) {
                gps.getLocation();
                // The lock event is posted before the listeners are stopped, so subscribers hear
                // of the fix even though GPS use ends right after.
                EventBus.getDefault().post(new GpsLockEvent());
                // Clean up the listeners once the first fix has been reported.
                gps.stopUsingGPS(firstFixListener, locationUpdateListener);
            }
        }
    }

    private class LocationUpdateListener implements GPSListener.LocationUpdateListener {
        @Override
        public void onLocationChanged(Location location) {
            // The event is built without the Location, so subscribers must get the position some
            // other way.
            EventBus.getDefault().post(new GpsUpdateEvent());
        }
    }
}

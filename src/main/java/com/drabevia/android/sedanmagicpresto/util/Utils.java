/*
 * Static helpers for the app: string emptiness checks, day-boundary arithmetic in the default time
 * zone, an append-only log file on external storage that can be mailed through an email intent,
 * reverse geocoding and place lookups over HTTP whose JSON is mapped onto
 * android.location.Address, and phone-number, date and currency formatting. Every midnight helper
 * derives from getMidnightOnThisDay, and every log helper goes through getSDCardLogFile, so they
 * share one day rule and one file. Network methods block the calling thread while they read the
 * whole response and only then parse it. On failure most of them log and return a partial or
 * default object instead of throwing. The class has no mutable fields.
 */
package com.drabevia.android.sedanmagicpresto.util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Patterns;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.model.AutocompleteLocation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.splunk.mint.Mint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	/**
	 * The base, or the PLACES_API_URL property when set, is joined with a type segment and the
	 * output segment, giving the details or autocomplete JSON endpoint.
	 */
	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String TYPE_DETAILS = "/details";
	private static final String OUT_JSON = "/json";
	/**
	 * Appended to every Places request and replaced by "<key>" in the logged request text.
	 */
	private static final String API_KEY = "YOUR_GOOGLE_API_KEY";
	/**
	 * Tolerance shared by checkIfNullOrZero and doubleEqual, so 0.00000005 counts as zero and
	 * 1.00000005 equals 1.0.
	 */
	private static final double EPSILON = 0.0000001;
	/**
	 * Sent as the radius parameter, and only together with a location bias.
	 */
	private static final int RADIUS = 4828;

	/**
	 * Never returns null: null becomes "", whitespace is trimmed, and the literal word "null" in
	 * any case also becomes "", so " NULL " gives "".
	 */
	public static String checkEmpty(String value) {
		if (value == null) {
			value = "";
		}
		value = value.trim();
		if (value.equalsIgnoreCase("null")) {
			value = "";
		}
		return value;
	}

	/**
	 * True for null, blank and "null" text, because it tests the normalized value.
	 */
	public static boolean isEmpty(String string) {
		return checkEmpty(string).length() == 0;
	}

	/**
	 * The emptiness test runs first so a null never reaches the matcher. The pattern is matched
	 * against the untrimmed value, so surrounding spaces make it fail.
	 */
	public static boolean validateEmailAddress(String email) {
		return !Utils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static long getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		return cal.getTime().getTime();
	}

	/**
	 * The new GregorianCalendar gets only year, month and day, so hour, minute, second and
	 * milliseconds are zero in the default time zone; any instant during a day maps to 00:00 of
	 * that day.
	 */
	public static long getMidnightOnThisDay(long mills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mills);
		return new GregorianCalendar(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTime().getTime();
	}

	public static long getMidnightToday() {
		long currentTime = getCurrentTime();
		return getMidnightOnThisDay(currentTime);
	}

	/**
	 * Adds a fixed 86,400,000 ms to today's midnight instead of stepping one calendar day; the
	 * yesterday and next/previous variants below do the same.
	 */
	public static long getMidnightTomorrow() {
		return getMidnightToday() + android.text.format.DateUtils.DAY_IN_MILLIS;
	}

	public static long getNextMidnight(long mills) {
		return getMidnightOnThisDay(mills) + android.text.format.DateUtils.DAY_IN_MILLIS;
	}

	public static long getMidnightYesterday() {
		return getMidnightToday() - android.text.format.DateUtils.DAY_IN_MILLIS;
	}

	public static long getPreviousMidnight(long mills) {
		return getMidnightOnThisDay(mills) - android.text.format.DateUtils.DAY_IN_MILLIS;
	}

	/**
	 * True when time falls in the half-open window from the day's midnight up to 24 hours later:
	 * 23:59 on that day is inside, 00:00 on the next day is not.
	 */
	public static boolean isTimeOnThisDay(long time, long day) {
		long midNight = getMidnightOnThisDay(day);
		long diff = time - midNight;
		return (diff >= 0 && diff < android.text.format.DateUtils.DAY_IN_MILLIS);
	}

	public static boolean isTimeOnDayAfterThisDay(long time, long day) {
		// Passing the next midnight as the day shifts the window to the following day.
		long midNight = getNextMidnight(day);
		return isTimeOnThisDay(time, midNight);
	}

	/**
	 * The result of delete is ignored; any failure, including a null file, is caught and logged
	 * only when debug logging is on.
	 */
	public static void deleteSDCardLogs() {
		try {
			File tfile = getSDCardLogFile();
			tfile.delete();
		} catch (Throwable t) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "deleteSDCardLogs()", t);
			}
		}
	}

	/**
	 * Returns the file sdcard_log.txt at the root of external storage, or null when building the
	 * path throws.
	 */
	public static File getSDCardLogFile() {
		File tfile = null;

		try {
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			tfile = new File(extStorageDirectory, "sdcard_log.txt");
		} catch (Throwable t) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "getSDCardLogFile()", t);
			}
		}

		return tfile;
	}

	/**
	 * Both log writers are static synchronized, so they share the class lock and a timed line is
	 * appended as one unit. The line is the display time, "  -  ", the text and an optional CRLF.
	 */
	public static synchronized void doSDCardLogWithTime(String log, boolean appendLineFeed) {
		long curTime = System.currentTimeMillis();
		doSDCardLog(formatTimeToDisplayString(curTime) + "  -  " + log + (appendLineFeed ? "\r\n" : ""));
	}

	public static synchronized void doSDCardLog(String log) {
		try {
			File tfile = Utils.getSDCardLogFile();
			// Opens in append mode on each call and closes right after, so nothing stays open
			// between writes.
			FileWriter writer = new FileWriter(tfile, true);
			writer.append(log);
			writer.flush();
			writer.close();
		} catch (Throwable t) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "doSDCardLog()", t);
			}
		}
	}

	/**
	 * Reverse geocodes with a GET to the GEOCODE_API_URL property or the built-in default, sending
	 * latlng and sensor, and reads the body as UTF-8 one char at a time. Transport errors leave
	 * the body empty; the JSON parse then fails and the caller gets an address holding only the
	 * coordinates.
	 */
	public static Address getAddressFromLatLon(Double latitude, Double longitude) {
		final HttpGet httpGet = new HttpGet(
				AppProperties.getInstance().getAppProperty("GEOCODE_API_URL", "https://maps.google.com/maps/api/geocode/json") + "?latlng=" + latitude + "," + longitude
						+ "&sensor=true");
		final HttpClient client = new DefaultHttpClient();
		JSONObject jsonObject = new JSONObject();
		final StringBuilder stringBuilder = new StringBuilder();
		SmpLogger.d(TAG, "Request = " + httpGet.getURI());

		try {
			final HttpResponse response = client.execute(httpGet);
			final HttpEntity entity = response.getEntity();
			final InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
			stream.close();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Releases the client's connections whether or not the request worked.
		client.getConnectionManager().shutdown();
		jsonObject = new JSONObject();

		// Coordinates are set before parsing so they come back even when the response is unusable.
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
			SmpLogger.d(TAG, "Response = " + stringBuilder.toString());
			JSONArray resultsArray = jsonObject.getJSONArray("results");
			String status = jsonObject.getString("status");
			// ZERO_RESULTS or a blank status only logs a warning, and the address keeps just its
			// coordinates.
			if (Utils.isEmpty(status) || status.equals("ZERO_RESULTS") || resultsArray == null) {
				SmpLogger.w(TAG, String.format(
						"Failed to get address from lat/long call from maps.google.com! Status [%s] json [%s]",
						status, stringBuilder.toString()));
			} else {
				// Only the first result is used.
				JSONObject jsonAddressResults = resultsArray.getJSONObject(0);
				JSONArray addressComponents = jsonAddressResults.getJSONArray("address_components");

				String addr = jsonAddressResults.getString("formatted_address");
				int index = addr.indexOf(",");
				if (index > -1) {
					address.setAddressLine(0, addr.substring(0, index));
					address.setAddressLine(1, addr.substring(index + 1));
				} else {
					address.setAddressLine(0, addr);
				}

				for (int x = 0; x < addressComponents.length(); x++) {
					JSONObject job = addressComponents.getJSONObject(x);
					// Only the first type of each component decides where it goes, and components
					// whose first type is not listed are skipped. Country sets both long and short
					// names; the others set the short name.
					String type = (String) job.getJSONArray("types").get(0);
					if (type.equals("country")) {
						address.setCountryName(job.getString("long_name"));
						address.setCountryCode(job.getString("short_name"));
					} else if (type.equals("administrative_area_level_1")) {
						address.setAdminArea(job.getString("short_name"));
					} else if (type.equals("administrative_area_level_2")) {
						address.setSubAdminArea(job.getString("short_name"));
					} else if (type.equals("locality")) {
						address.setLocality(job.getString("short_name"));
					} else if (type.equals("postal_code")) {
						address.setPostalCode(job.getString("short_name"));
					}
				}
			}
		} catch (JSONException e) {
			SmpLogger.e(TAG, e.toString());
		}
		return address;
	}

	/**
	 * Tries the platform Geocoder first for one result, and falls back to the web lookup when it
	 * returns an empty list or throws IOException. A null point gives null.
	 */
	public static Address addressFromPoint(LatLng point, Geocoder geoCoder) {
		List<Address> addresses;
		Address address = null;
		try {
			if (point != null) {
				addresses = geoCoder.getFromLocation(point.latitude, point.longitude, 1);
				if (addresses.size() > 0) {
					address = addresses.get(0);
				} else {
					address = getAddressFromLatLon(point.latitude, point.longitude);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			address = getAddressFromLatLon(point.latitude, point.longitude);
		}
		return address;
	}

	/**
	 * Asks a web service for the store listing of this package. A missing version gives "0.0", and
	 * the "what's new" text comes from dialog.wbody rendered from HTML. When the JSON fails to
	 * parse, the version is "0.0" and the text is null.
	 */
	public static GooglePlayDetails getVersionInGooglePlay() {
		final HttpGet httpGet = new HttpGet(
				"https://androidquery.appspot.com/api/market?app=com.drabevia.android.sedanmagicpresto");
		final HttpClient client = new DefaultHttpClient();
		JSONObject jsonObject = new JSONObject();
		final StringBuilder stringBuilder = new StringBuilder();
		SmpLogger.d(TAG, "Request = " + httpGet.getURI());

		try {
			final HttpResponse response = client.execute(httpGet);
			final HttpEntity entity = response.getEntity();
			final InputStream stream = entity.getContent();
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
			stream.close();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		client.getConnectionManager().shutdown();
		jsonObject = new JSONObject();

		GooglePlayDetails details = null;
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
			SmpLogger.d(TAG, "Response = " + stringBuilder.toString());
			// optString and optJSONObject return defaults instead of throwing, so only an
			// unparseable body reaches the catch.
			String ver = jsonObject.optString("version", "0.0");
			JSONObject dialogElem = jsonObject.optJSONObject("dialog");
			String whatsNew = dialogElem == null ? "" : dialogElem.optString("wbody", "");
			details = new GooglePlayDetails(ver, Html.fromHtml(whatsNew));
		} catch (JSONException e) {
			e.printStackTrace();
			details = new GooglePlayDetails("0.0", null);
		}
		return details;
	}

	/**
	 * Weekday, month and two-digit day, with no year or time.
	 */
	public static String dateFormat() {
		return "EEE, MMM dd";
	}

	/**
	 * Always the full date form, never the "today" form.
	 */
	public static String formatTimeToDisplayString(long millis) {
		return formatTime(millis, false);
	}

	public static String formatTimeToDisplayString(String serverDateTime) {
		Date date = null;
		try {
			date = Utils.parseServerDateTime(serverDateTime);
		} catch (ParseException e) {
			SmpLogger.e(TAG, e);
		}
		// A string that does not parse is shown as it came.
		return date == null ? serverDateTime : formatTimeToDisplayString(date.getTime());
	}

	/**
	 * Without writeToday the result is weekday, month, day, year and 12-hour time with AM/PM in
	 * the default locale. With it, a date whose yyyyMMdd equals the current one becomes the
	 * localized "today" string followed by " at hh:mm aa".
	 */
	public static String formatTime(long millis, boolean writeToday) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy 'at' hh:mm aa");
		Date date = new Date(millis);
		if (writeToday) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			Calendar formatDate = Calendar.getInstance();
			formatDate.setTime(date);
			Calendar now = Calendar.getInstance();
			SimpleDateFormat timeOnly = new SimpleDateFormat(" 'at' hh:mm aa");

			if (fmt.format(now.getTime()).equals(fmt.format(formatDate.getTime()))) {
				return SedanMagicPrestoApplication.getInstance().getApplicationContext()
						.getString(R.string.today)
						+ timeOnly.format(formatDate.getTime());
			}
		}
		return format.format(date);
	}

	/**
	 * Reads the whole log, ending each line with CRLF. The email is launched in finally, so a
	 * missing or unreadable file still opens an email with whatever was read, possibly an empty
	 * body.
	 */
	public static void emailSDCardLogs(Context context) {
		StringBuilder contents = new StringBuilder();

		BufferedReader reader = null;

		try {
			File tfile = getSDCardLogFile();
			reader = new BufferedReader(new FileReader(tfile));

			String text = null;

			// repeat until all lines is read
			while ((text = reader.readLine()) != null) {
				contents.append(text).append("\r\n");
			}
		} catch (Throwable t) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "emailSDCardLogs()", t);
			}
		} finally {
			launchEmailApplication(context, "Logs", contents.toString(), null, null, null, null);
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs Uri.encode and then percent-escapes ! ' ( ) * . as well, so "a.b(c)" becomes
	 * "a%2Eb%28c%29".
	 */
	public static String urlEncode(String str) {
		String ret;

		ret = Uri.encode(str);

		// Uri.encode leaves these characters unescaped, so they are escaped here.

		String legalURLCharactersToBeEscaped = "!'()*.";
		// Matched to the character string by position through x, so both must keep the same order
		// and length.
		String[] legalURLCharactersEncoding = { "%21", "%27", "%28", "%29", "%2A", "%2E" };

		char[] chars = legalURLCharactersToBeEscaped.toCharArray();

		int x = 0;

		for (char c : chars) {
			Character ch = new Character(c);
			String enc = legalURLCharactersEncoding[x];

			// The backslash is needed because ., (, ) and * are regex metacharacters in
			// replaceAll.
			ret = ret.replaceAll("\\" + ch.toString(), enc);

			x++;
		}

		return ret;
	}

	/**
	 * Builds an ACTION_SEND intent; an empty MIME type becomes "plain/text", and subject, body and
	 * address lists are added only when present and non-empty. Returns true only when
	 * startActivity did not throw, so no app able to handle the intent gives false.
	 */
	public static boolean launchEmailApplication(Context context, String subject, String body,
			String mimeType, String[] toList, String[] ccList, String[] bccList) {
		boolean ret = false;

		try {
			String subjectText = checkEmpty(subject);
			String mime = checkEmpty(mimeType);
			if (mime.length() == 0) {
				mime = "plain/text";
			}

			final Intent intent = new Intent(Intent.ACTION_SEND);

			if (subjectText.length() > 0) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
			}

			if (body != null) {
				intent.putExtra(Intent.EXTRA_TEXT, body);
			}

			if (toList != null && toList.length > 0) {
				intent.putExtra(Intent.EXTRA_EMAIL, toList);
			}

			if (ccList != null && ccList.length > 0) {
				intent.putExtra(Intent.EXTRA_CC, ccList);
			}

			if (bccList != null && bccList.length > 0) {
				intent.putExtra(Intent.EXTRA_BCC, bccList);
			}

			intent.setType(mime);
			// NEW_TASK lets a non-Activity context, such as the application context, start the
			// chooser.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			ret = true;
		} catch (Throwable t) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "invokeEmailApplication()", t);
			}
		}

		return ret;
	}

	public static boolean checkIfNullOrZero(Double coordinate) {
		// True for null or any value within EPSILON of zero.
		return (coordinate == null || Math.abs(coordinate) <= EPSILON);
	}

	public static boolean doubleEqual(Double one, Double two) {
		boolean ret = true;

		// True when exactly one of the two is null; both null falls through and stays equal.
		if (one == null ? two != null : two == null) {
			ret = false;
		} else if (one != null) {
			// Reached only when both are non-null, so unboxing is safe here.
			ret = (Math.abs(one - two) <= EPSILON);
		}

		return ret;
	}

	/**
	 * A null marker or a null position gives false.
	 */
	public static boolean isValidMarkerLocation(Marker marker) {
		boolean is_valid = false;

		if (marker != null) {
			LatLng pos = marker.getPosition();
			if (pos != null) {
				is_valid = isValidLocation(pos.latitude, pos.longitude);
			}
		}

		return is_valid;
	}

	/**
	 * Valid when both values are present and at least one lies outside ±1.0: (0.5, 0.5) is
	 * invalid, (0.5, 30.0) is valid. The negated comparisons make NaN count as outside.
	 */
	public static boolean isValidLocation(Double latitude, Double longitude) {
		boolean is_valid = false;

		// Location data must exist and cannot lie within one degree of 0.0/0.0
		if (latitude != null && longitude != null && (!(Math.abs(latitude) <= 1.0) || !(Math.abs(longitude) <= 1.0))) {
			is_valid = true;
		}

		return is_valid;
	}

	/**
	 * Detection is by substrings of Build.MODEL only.
	 */
	public static boolean isCurrentDeviceEmulator() {
		return Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MODEL.contains("Full Android on x86 Emulator");
	}

	public static String onlyNumeric(String string) {
		// Removes every non-digit: "(555) 123-4567" gives "5551234567".
		return string.replaceAll("[^\\d]", "");
	}

	/**
	 * Formats a digits-only string in steps by length: 1 digit gives "+1 ", 2 to 4 give "+1 555",
	 * 5 to 7 give "+1 (555) 123", 8 or more give "+1 (555) 123-4567". For example "15551234567"
	 * becomes "+1 (555) 123-4567". An empty string is returned unchanged.
	 */
	public static String getFormattedPhoneNumber(String numericPhoneNumber) {
		final int country_code_length = 1;
		final int area_code_length = 3;
		final int city_code_length = 3;
		if (numericPhoneNumber.length() == country_code_length) {
			numericPhoneNumber = String.format("+%s ", numericPhoneNumber);
		} else if (numericPhoneNumber.length() > country_code_length && numericPhoneNumber.length() <= 4) {
			numericPhoneNumber = String.format(
					"+%s %s",
					getCountryCode(country_code_length, numericPhoneNumber),
					getAreaCode(country_code_length, area_code_length, numericPhoneNumber));
		} else if (numericPhoneNumber.length() > 4 && numericPhoneNumber.length() <= 7) {
			numericPhoneNumber = String.format(
					"+%s (%s) %s",
					getCountryCode(country_code_length, numericPhoneNumber),
					getAreaCode(country_code_length, area_code_length, numericPhoneNumber),
					getCityCode(country_code_length, area_code_length, city_code_length, numericPhoneNumber));
		} else if (numericPhoneNumber.length() > 7) {
			numericPhoneNumber = String.format(
					"+%s (%s) %s-%s",
					getCountryCode(country_code_length, numericPhoneNumber),
					getAreaCode(country_code_length, area_code_length, numericPhoneNumber),
					getCityCode(country_code_length, area_code_length, city_code_length, numericPhoneNumber),
					numericPhoneNumber.substring(country_code_length + area_code_length + city_code_length,
							numericPhoneNumber.length()));
		}
		return numericPhoneNumber;
	}

	private static CharSequence getCountryCode(int country_code_length, String numericPhoneNumber) {
		return numericPhoneNumber.subSequence(0, country_code_length);
	}

	/**
	 * Clips at the end of the string when it is shorter than the full prefix, so "155" gives "55".
	 */
	private static CharSequence getAreaCode(int country_code_length, int area_code_length,
			String numericPhoneNumber) {
		if (numericPhoneNumber.length() < country_code_length + area_code_length) {
			return numericPhoneNumber.substring(country_code_length, numericPhoneNumber.length());
		}
		return numericPhoneNumber.substring(country_code_length, country_code_length + area_code_length);
	}

	/**
	 * Same clipping: "15551" gives "1".
	 */
	private static CharSequence getCityCode(int country_code_length, int area_code_length,
			int city_code_length, String numericPhoneNumber) {
		if (numericPhoneNumber.length() < country_code_length + area_code_length + city_code_length) {
			return numericPhoneNumber.substring(country_code_length + area_code_length,
					numericPhoneNumber.length());
		}
		return numericPhoneNumber.substring(country_code_length + area_code_length,
				country_code_length + area_code_length + city_code_length);
	}

	/**
	 * Looks up place details by the autocomplete reference. Any connection or read error returns
	 * an empty SmpLocation. Because loc is replaced only after every field parses, any JSON error,
	 * such as a missing name or geometry, also yields the empty one.
	 */
	public static SmpLocation getFullLocationDetails(AutocompleteLocation autocompleteLocation) {
		SmpLocation loc = new SmpLocation();
		SmpLogger.v(TAG, "Google details request with reference " + autocompleteLocation.reference);
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(AppProperties.getInstance().getAppProperty("PLACES_API_URL", PLACES_API_BASE) + TYPE_DETAILS + OUT_JSON);
			sb.append("?reference=" + autocompleteLocation.reference);
			sb.append("&sensor=true&key=" + API_KEY);

			URL url = new URL(sb.toString());
			SmpLogger.v(TAG, "Request: " + sb.toString().replace(API_KEY, "<key>"));
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
			SmpLogger.v(TAG, "Response " + new String(buff));
		} catch (Exception e) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "Error processing Places API URL", e);
			}
			return loc;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			Address address = new Address(Locale.getDefault());
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONObject result = jsonObj.getJSONObject("result");
			JSONArray addressComponents = result.getJSONArray("address_components");
			for (int x = 0; x < addressComponents.length(); x++) {
				JSONObject job = addressComponents.getJSONObject(x);
				// Components with an empty types array are skipped; unlike reverse geocoding,
				// route and street_number are mapped too.
				if (job.getJSONArray("types").length() > 0) {
					String type = (String) job.getJSONArray("types").get(0);
					if (type.equals("country")) {
						address.setCountryName(job.getString("long_name"));
						address.setCountryCode(job.getString("short_name"));
					} else if (type.equals("administrative_area_level_1")) {
						address.setAdminArea(job.getString("short_name"));
					} else if (type.equals("administrative_area_level_2")) {
						address.setSubAdminArea(job.getString("short_name"));
					} else if (type.equals("locality")) {
						address.setLocality(job.getString("short_name"));
					} else if (type.equals("postal_code")) {
						address.setPostalCode(job.getString("short_name"));
					} else if (type.equals("route")) {
						address.setThoroughfare(job.getString("short_name"));
					} else if (type.equals("street_number")) {
						address.setSubThoroughfare(job.getString("short_name"));
					}
				}
			}

			String addr = result.getString("formatted_address");
			// Same first-comma split as in getAddressFromLatLon.
			int index = addr.indexOf(",");
			if (index > -1) {
				address.setAddressLine(0, addr.substring(0, index));
				address.setAddressLine(1, addr.substring(index + 1));
			} else {
				address.setAddressLine(0, addr);
			}

			address.setFeatureName(result.getString("name"));

			JSONObject geometry = result.getJSONObject("geometry");
			if (geometry != null) {
				JSONObject location = geometry.getJSONObject("location");
				Double lat = location.getDouble("lat");
				Double lon = location.getDouble("lng");
				address.setLatitude(lat);
				address.setLongitude(lon);
			}
			loc = new SmpLocation(address);
		} catch (JSONException e) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "Cannot process JSON results", e);
			}
		}
		return loc;
	}

	/**
	 * Queries Places autocomplete for input, limited to the current location's country when
	 * AppState has one, and biased to loc when both of its coordinates are non-zero. Returns null
	 * on URL or I/O errors and when the body has no predictions array.
	 */
	public static List<AutocompleteLocation> autocompleteSearch(String input, SmpLocation loc) {
		List<AutocompleteLocation> resultList = null;

		SmpLogger.v(TAG, "Google autocomplete with search term " + input);
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(AppProperties.getInstance().getAppProperty("PLACES_API_URL", PLACES_API_BASE) + TYPE_AUTOCOMPLETE + OUT_JSON);
			sb.append("?sensor=true&key=" + API_KEY);
			// checkEmpty makes a null, blank or "null" country code skip the filter.
			if (!Utils.checkEmpty(AppState.getInstance().getCurrentLocationCountryCode()).isEmpty()) {
				sb.append("&components=country:" + AppState.getInstance().getCurrentLocationCountryCode());
			}
			if (!checkIfNullOrZero(loc.getLatitude()) && !checkIfNullOrZero(loc.getLongitude())) {
				sb.append("&location=" + loc.getLatitude() + "," + loc.getLongitude());
				sb.append("&radius=" + RADIUS);
			}
			// URLEncoder turns spaces into "+".
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));

			URL url = new URL(sb.toString());
			SmpLogger.v(TAG, "Request: " + sb.toString().replace(API_KEY, "<key>"));
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
			SmpLogger.v(TAG, "Response " + new String(buff));
		} catch (MalformedURLException e) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "Error processing Places API URL", e);
			}
			return resultList;
		} catch (IOException e) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "Error connecting to Places API", e);
			}
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList<AutocompleteLocation>(predsJsonArray.length());
			// Each prediction must have description and reference; one missing ends the loop and
			// returns only the earlier entries.
			for (int i = 0; i < predsJsonArray.length(); i++) {
				resultList.add(new AutocompleteLocation(predsJsonArray.getJSONObject(i).getString(
						"description"), predsJsonArray.getJSONObject(i).getString("reference")));
			}
		} catch (JSONException e) {
			if (AppProperties.isDebugLog()) {
				SmpLogger.e(TAG, "Cannot process JSON results", e);
			}
		}

		return resultList;
	}

	public static boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Always two decimals and no currency symbol, so 3.5 gives "3.50"; the decimal separator
	 * follows the default locale.
	 */
	public static String formatDoubleToCurrency(double amount) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(amount);
	}

	/**
	 * Prefers the HTTP reason phrase, then the cause's message, then the cause's toString, and
	 * otherwise returns "".
	 */
	public static String getErrorString(RetrofitError error) {
		String message = "";
		if (error == null) {
			message = "";
			return message;
		}
		if (error.getResponse() != null) {
			message = error.getResponse().getReason();
		} else if (error.getCause() != null) {
			if (error.getCause().getMessage() != null) {
				message = error.getCause().getMessage();
			} else {
				message = error.getCause().toString();
			}
		}
		return message;
	}

	/**
	 * Text with a dot uses the application's millisecond format, so ".1234567" is shortened to
	 * ".123". Text without a dot uses the no-millis format. Both format objects come from the
	 * application instance.
	 */
	public static Date parseServerDateTime(String dateTime) throws ParseException {
		// The server's seven-digit fraction is cut to the milliseconds that the format reads.
		return (dateTime.contains(".")) ? SedanMagicPrestoApplication.getInstance()
				.getServerDateFormat().parse(dateTime.replaceFirst("(\\.\\d{3})\\d+", "$1")) : SedanMagicPrestoApplication
				.getInstance().getServerDateFormatNoMillis().parse(dateTime);
	}

	public static Map<String, String> generateMapFromJson(String jsonString) {
		// Text that is not JSON gives an empty map.
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			// Parse failures are also reported as a Mint event.
			Mint.logEvent(e.toString());
			SmpLogger.e(TAG, e);
		}
		return Utils.generateMapFromJson(json);
	}

	/**
	 * Stores each top-level value by its toString, so nested objects and arrays become their JSON
	 * text: {"a":1,"b":{"c":2}} gives a="1" and b="{\"c\":2}". The HashMap keeps no key order.
	 */
	public static Map<String, String> generateMapFromJson(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			try {
				map.put(key, json.get(key).toString());
			} catch (JSONException e) {
				Mint.logEvent(e.toString());
				SmpLogger.e(TAG, e);
			}

		}
		return map;
	}
}

package pl.tallatia.api.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

/**
 * The application's default SharedPreferences, shared by the payment SDK (phone, SMS code, test
 * flag) and the host application. Objects are kept per key as a Gson JSON array text, e.g.
 * [{"name":"a"},{"name":"b"}]; a key with nothing stored reads as "".
 */
public class StandardPrefs {

	private static final String KEY_PHONE = "upaidapi_phone";
	private static final String KEY_SMS_TOKEN = "upaidapi_sms_token";
	private static final String KEY_TEST_ENV = "upaidapi_test_env";

	private final SharedPreferences mPreferences;

	public StandardPrefs(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Appends the Gson form of item to the array stored under key.
	 */
	public void addAndStoreObject(Object item, String key) {
		Gson gson = new Gson();
		String data = loadObjectAsJson(key);
		JsonArray array = data.equals("") ? new JsonArray() : gson.fromJson(data, JsonArray.class);
		array.add(gson.toJsonTree(item));
		mPreferences.edit().putString(key, gson.toJson(array)).commit();
	}

	/**
	 * @return the JSON array text stored under key, or "" when nothing is stored
	 */
	public String loadObjectAsJson(String key) {
		return mPreferences.getString(key, "");
	}

	/**
	 * Stores items without the element at pos under key; when none is left the key is removed.
	 */
	public void deleteObjectAtPos(int pos, Object[] items, String key) {
		Gson gson = new Gson();
		JsonArray array = new JsonArray();
		for (int i = 0; i < items.length; i++) {
			if (i != pos) {
				array.add(gson.toJsonTree(items[i]));
			}
		}
		if (array.size() == 0) {
			mPreferences.edit().remove(key).commit();
		} else {
			mPreferences.edit().putString(key, gson.toJson(array)).commit();
		}
	}

	public void clear(String key) {
		mPreferences.edit().remove(key).commit();
	}

	/**
	 * The caller commits.
	 */
	public SharedPreferences.Editor edit() {
		return mPreferences.edit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	/**
	 * @return the phone number of the last login, "" when none
	 */
	public String getPhone() {
		return mPreferences.getString(KEY_PHONE, "");
	}

	public void setPhone(String phone) {
		mPreferences.edit().putString(KEY_PHONE, phone).commit();
	}

	/**
	 * @return the stored SMS code, null when none
	 */
	public String getSmsToken() {
		return mPreferences.getString(KEY_SMS_TOKEN, null);
	}

	/**
	 * @param smsToken the code to keep; null removes it
	 */
	public void setSmsToken(String smsToken) {
		if (smsToken == null) {
			mPreferences.edit().remove(KEY_SMS_TOKEN).commit();
		} else {
			mPreferences.edit().putString(KEY_SMS_TOKEN, smsToken).commit();
		}
	}

	/**
	 * @return whether the test environment is chosen; false unless stored
	 */
	public boolean getTestEnvPreference() {
		return mPreferences.getBoolean(KEY_TEST_ENV, false);
	}

}

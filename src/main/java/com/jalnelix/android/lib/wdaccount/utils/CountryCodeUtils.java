/*
 * Loads a table of dialing codes, each with a name and an index letter, and keeps it in static
 * collections for lookups. The table comes from a server call or, failing that, from a bundled
 * asset. loadCountryCodes picks a call variant, and on success, failure or a thrown error hands
 * the raw text to parseCountryCodes. That method fills a flat list, code/name maps in both
 * directions and per-letter groups, and fills them only once per process. getCountryName,
 * isKnownCode and indexOfCountryCode read those collections and return defaults while they are
 * still empty.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.ui.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

import melrelor.country.Country;

public class CountryCodeUtils {
    private static final String LOG_TAG = "ACZoneUtils";

    /**
     * Flat list of entries in input order, filled once by parseCountryCodes and scanned by
     * indexOfCountryCode.
     */
    public static List<Country> countryCodes = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the code as a decimal string, e.g. "86"; when a code appears twice, the first name
     * seen is kept.
     */
    public static Map<String, String> codeToName = new ConcurrentHashMap<>();
    /**
     * Maps each name back to its code string; a name repeated in the input keeps the last code.
     */
    public static Map<String, String> nameToCode = new ConcurrentHashMap<>();
    /**
     * One inner list per run of consecutive entries sharing an index letter, in input order; the
     * inner lists hold separate Country copies, not the objects stored in countryCodes.
     */
    public static List<List<Country>> groupedCountries = new CopyOnWriteArrayList<>();
    /**
     * Despite the name, keyed by index letter: the value is the position of that letter's group in
     * groupedCountries.
     */
    public static Map<String, Integer> indexByCode = new ConcurrentHashMap<>();
    /**
     * Set only after a response, a failure or a thrown error has been handled, so calls made while
     * a request is pending each start another request.
     */
    private static volatile boolean loaded = false;
    /**
     * Read and written only inside the synchronized parse method; set in its finally block, so
     * even a failed parse is not repeated by later calls.
     */
    private static boolean parsed = false;

    /**
     * Parses a JSON array of objects with int "c" (code), string "i" (index letter) and string "n"
     * (name). An empty server result, or one that is not a JSON array, falls back to the bundled
     * asset. Only the first run fills the static collections; later runs return at once.
     */
    private static synchronized void parseCountryCodes(Context context, String resultRaw) {
        if (parsed) {
            return;
        }
        List<Country> countryList = new ArrayList<>();
        InputStream codesStream = null;
        try {
            String result = resultRaw;
            // An empty argument is how the callers ask for the bundled asset; the stream is kept
            // so the finally block can close it.
            if (TextUtils.isEmpty(result)) {
                codesStream = context.getAssets().open("zh_zero_code.txt");
                result = FileUtils2.readStreamToString(codesStream);
            }
            if (!TextUtils.isEmpty(result)) {
                // A string that is not a JSON array throws here before any entry is stored, which
                // sends control to the outer catch and its asset retry.
                JSONArray array = new JSONArray(result);
                String lastCode = "";
                int index = 0;
                for (int i = 0; i < array.length(); i++) {
                    try {
                        Country country = new Country();
                        // A missing or mistyped field throws before countryCodes.add, so the inner
                        // catch skips a bad entry entirely instead of storing it half-filled.
                        country.code = array.getJSONObject(i).getInt("c");
                        country.indexLetter = array.getJSONObject(i).getString("i");
                        country.name = array.getJSONObject(i).getString("n");
                        countryCodes.add(country);
                        if (!codeToName.containsKey("" + country.code)) {
                            codeToName.put("" + country.code, country.name);
                        }
                        nameToCode.put(country.name, "" + country.code);
                        String indexLetter = array.getJSONObject(i).getString("i");
                        // Grouping assumes the input is sorted by letter, compared ignoring case.
                        // For letters A, A, B: the first A opens group 0 and records A=0, and the
                        // second A joins it. B then flushes [A, A] into groupedCountries, records
                        // B=1 and starts [B], which the step after the loop flushes. A letter that
                        // reappears later starts a new group and overwrites its earlier position.
                        if (lastCode.equalsIgnoreCase(indexLetter)) {
                            country = new Country();
                            country.indexLetter = lastCode;
                            country.code = array.getJSONObject(i).getInt("c");
                            country.name = array.getJSONObject(i).getString("n");
                            countryList.add(country);
                        } else {
                            indexByCode.put(indexLetter, index);
                            index++;
                            // The list is empty only before the first group opens, so no empty
                            // group is ever flushed.
                            if (countryList.size() > 0) {
                                groupedCountries.add(countryList);
                                countryList = new ArrayList<>();
                            }
                            country = new Country();
                            country.indexLetter = indexLetter;
                            country.code = array.getJSONObject(i).getInt("c");
                            country.name = array.getJSONObject(i).getString("n");
                            countryList.add(country);
                            lastCode = indexLetter;
                        }
                    } catch (Exception e) {
                        ACLogger.getInstance().e("load default category error", e);
                    }
                }
                // No later letter change closes the final group, so it is added after the loop.
                if (countryList.size() > 0) {
                    groupedCountries.add(countryList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Retries once from the asset when server text failed to parse. When the asset itself
            // failed, resultRaw is empty and no retry follows. The nested call runs before this
            // finally block sets parsed, and the lock is reentrant, so neither blocks it.
            if (!TextUtils.isEmpty(resultRaw)) {
                parseCountryCodes(context, "");
            }
        } finally {
            parsed = true;
            if (codesStream != null) {
                try {
                    codesStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts an asynchronous fetch of the table; every outcome ends in parseCountryCodes, where an
     * empty string selects the asset. Returns at once after the first completed load.
     */
    public static void loadCountryCodes(final Context context) {
        if (loaded) {
            return;
        }
        // Fast-app builds use the API variant declared with callbackOnUI = false; other builds use
        // the variant with the default delivery.
        if (ConfigMap.getDefault().isFastApp()) {
            try {
                ThorManager.getInstance().getService(CountryCodeApi.class).fetchCountryCodesBackground(
                        new ThorCallback<String>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, String s) {
                                handleCodes(thorStatus, s);
                            }

                            public void handleCodes(ThorStatus thorStatus, String s) {
                                // A successful call with an empty body also falls back to the
                                // asset, because parseCountryCodes treats empty text as a request
                                // for it.
                                parseCountryCodes(context, s);
                                loaded = true;
                            }

                            @Override
                            public void onFailure(ThorException thorException) {
                                parseCountryCodes(context, "");
                                loaded = true;
                            }
                        }
                );
            } catch (Exception e) {
                // If getting the service or issuing the call throws, the asset is parsed
                // synchronously on the calling thread.
                e.printStackTrace();
                loaded = true;
                parseCountryCodes(context, "");
            }
        } else {
            try {
                ThorManager.getInstance().getService(CountryCodeApi.class).fetchCountryCodes(new ThorCallback<String>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, String s) {
                        handleCodes(thorStatus, s);
                    }

                    public void handleCodes(ThorStatus thorStatus, String s) {
                        parseCountryCodes(context, s);
                        loaded = true;
                    }

                    @Override
                    public void onFailure(ThorException thorException) {
                        parseCountryCodes(context, "");
                        loaded = true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                loaded = true;
                parseCountryCodes(context, "");
            }
        }
    }

    /**
     * Four codes (1, 44, 39, 64) map to localized string resources before the table is consulted,
     * and a negative code yields a prompt to pick from the list. Any other code is looked up by
     * its decimal string, e.g. 86 becomes "86". An unknown code, or a table not yet loaded,
     * returns a fixed default name.
     */
    public static String getCountryName(Context context, int code) {
        if (code == 1) {
            return context.getString(R.string.ac_login_america);
        } else if (code == 44) {
            return context.getString(R.string.ac_login_england);
        } else if (code == 39) {
            return context.getString(R.string.ac_login_etaly);
        } else if (code == 64) {
            return context.getString(R.string.ac_login_newzealand);
        }
        if (code < 0) {
            return context.getString(R.string.ac_login_select_from_list);
        }
        return codeToName != null && codeToName.containsKey("" + code) ? codeToName.get("" + code) : "中国大陆";
    }

    /**
     * Expects the code as a decimal string, matching the keys of codeToName; returns false until a
     * load has filled the map.
     */
    public static boolean isKnownCode(String code) {
        return codeToName != null && codeToName.containsKey(code);
    }

    /**
     * Compares letters case-sensitively and returns the flat-list position of the first entry with
     * that letter, or -1 when none matches or nothing is loaded.
     */
    public static int indexOfCountryCode(String idx) {
        for (Country country : countryCodes) {
            if (country.indexLetter.equals(idx)) {
                return countryCodes.indexOf(country);
            }
        }
        return -1;
    }

    /**
     * Both methods call the same remote API and differ only in the callbackOnUI flag, which the
     * background variant turns off.
     */
    interface CountryCodeApi {
        /**
         * 获取国家码表
         */
        @ThorApi(name = "get.countrycodes", scope = "passport", version = "1.0")
        void fetchCountryCodes(ThorCallback<String> callback);

        @ThorApi(name = "get.countrycodes", scope = "passport", version = "1.0", callbackOnUI = false)
        void fetchCountryCodesBackground(ThorCallback<String> callback);
    }
}

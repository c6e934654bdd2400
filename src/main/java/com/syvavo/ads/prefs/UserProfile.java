package com.syvavo.ads.prefs;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Patterns;

import java.text.Normalizer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syvavo.ads.auth.ApiConfig;

public class UserProfile
{
    private static SharedPreferences prefs;
    private static Context context;

    private static String phoneNo;
    private static String handset;
    private static String manufacturer;
    private static String carrier;
    private static String email;
    private static String lastSeenWidget;
    private static String lastSeenLWP;
    private static String longitude;
    private static String latitude;
    private static String language;
    private static String locale;
    private static String country;
    private static String sdkVersionValue;
    private static boolean tablet;
    private static String sex;
    private static int age;

    public static void setSdkVersion(double oldSdkVersion)
    {
        String sdkVersion = Double.toString(oldSdkVersion);
        if (sdkVersion != null && !sdkVersion.equalsIgnoreCase(""))
        {
            prefs.edit().putString("sdkVersion", sdkVersion).commit();
            sdkVersionValue = sdkVersion;
        }
    }

    public static void setEmail(String email)
    {
        if (email != null && !email.equalsIgnoreCase(""))
        {
            prefs.edit().putString("email", email).commit();
            UserProfile.email = email;
        }
    }

    public static void setTablet(boolean tablet)
    {
        prefs.edit().putBoolean("isTablet", tablet).commit();
        UserProfile.tablet = tablet;
    }

    public static boolean init(Context context)
    {
        setContext(context);
        PackageManager pm = context.getPackageManager();

        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        if (pm.checkPermission(Manifest.permission.GET_ACCOUNTS, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
        {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager account = AccountManager.get(context);
            Account[] accounts = account.getAccounts();
            for (Account acc : accounts)
            {
                if (emailPattern.matcher(acc.name).matches())
                {
                    setEmail(acc.name);
                    break;
                }
            }
        }

        setLocale(context.getResources().getConfiguration().locale.toString());
        setHandset(android.os.Build.MODEL);
        setManufacturer(android.os.Build.MANUFACTURER);
        setLanguage(context.getResources().getConfiguration().locale.getISO3Language());
        setSdkVersion(2.0D);
        setTablet(context.getResources().getBoolean(
                ApiConfig.getResourceId(context, context.getPackageName(), "bool", "isTablet")));
        setCountry(context.getResources().getConfiguration().locale.getCountry());

        // Request a location if a provider and the matching permission are available
        boolean hasCoarseLocationPermission = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
            context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean hasFineLocationPermission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
            context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean hasNetworkFeature = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);

        boolean hasGpsFeature = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        boolean doSearch = false;

        if (hasNetworkFeature && (hasCoarseLocationPermission || hasFineLocationPermission))
        {
            doSearch = true;
        }

        if (hasGpsFeature && hasFineLocationPermission)
        {
            doSearch = true;
        }
        if (doSearch)
        {
            LocationHelper.requestLocation(context);
        }
        return true;
    }

    public static String getEmail(Context context)
    {
        if (context != null && (UserProfile.email == null || UserProfile.email.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.email = prefs.getString("email", "");
        }
        return UserProfile.email;
    }

    public static void setLanguage(String language)
    {
        if (language != null && !language.equalsIgnoreCase(""))
        {
            prefs.edit().putString("language", language).commit();
            UserProfile.language = language;
        }
    }

    public static String getLanguage(Context context)
    {
        if (context != null && (UserProfile.language == null || UserProfile.language.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.language = prefs.getString("language", "");
        }
        return UserProfile.language;
    }

    public static void setLocale(String locale)
    {
        if (locale != null && !locale.equalsIgnoreCase(""))
        {
            prefs.edit().putString("locale", locale).commit();
            UserProfile.locale = locale;
        }
    }

    public static String getLocale(Context context)
    {
        if (context != null && (UserProfile.locale == null || UserProfile.locale.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.locale = prefs.getString("locale", "");
        }
        return UserProfile.locale;
    }

    public static void setCountry(String country)
    {
        if (country != null && !country.equalsIgnoreCase(""))
        {
            prefs.edit().putString("country", country).commit();
            UserProfile.country = country;
        }
    }

    public static String getCountry(Context context)
    {
        if (context != null && (UserProfile.country == null || UserProfile.country.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.country = prefs.getString("country", "");
        }
        return UserProfile.country;
    }

    public static void setLatitude(String latitude)
    {
        if (latitude != null && !latitude.equalsIgnoreCase(""))
        {
            prefs.edit().putString("latitude", latitude).commit();
            UserProfile.latitude = latitude;
        }
    }

    public static String getLatitude(Context context)
    {
        if (context != null && (UserProfile.latitude == null || UserProfile.latitude.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.latitude = prefs.getString("latitude", "");
        }
        return UserProfile.latitude;
    }

    public static void setLongitude(String longitude)
    {
        if (longitude != null && !longitude.equalsIgnoreCase(""))
        {
            prefs.edit().putString("longitude", longitude).commit();
            UserProfile.longitude = longitude;
        }
    }

    public static String getLongitude(Context context)
    {
        if (context != null && (UserProfile.longitude == null || UserProfile.longitude.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.longitude = prefs.getString("longitude", "");
        }
        return UserProfile.longitude;
    }

    public static void setHandset(String handset)
    {
        if (handset != null && !handset.equalsIgnoreCase(""))
        {
            prefs.edit().putString("handset", handset).commit();
            UserProfile.handset = handset;
        }
    }

    public static String getHandset(Context context)
    {
        if (context != null && (UserProfile.handset == null || UserProfile.handset.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.handset = prefs.getString("handset", "");
        }
        return UserProfile.handset;
    }

    public static void setManufacturer(String manufacturer)
    {
        if (manufacturer != null && !manufacturer.equalsIgnoreCase(""))
        {
            prefs.edit().putString("manufacturer", manufacturer).commit();
            UserProfile.manufacturer = manufacturer;
        }
    }

    public static String getManufacturer(Context context)
    {
        if (context != null && (UserProfile.manufacturer == null || UserProfile.manufacturer.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.manufacturer = prefs.getString("manufacturer", "");
        }
        return UserProfile.manufacturer;
    }

    public static void setLastSeenLWP(String lastSeenLWP)
    {
        prefs.edit().putString("lastSeenLWP", lastSeenLWP).commit();
        UserProfile.lastSeenLWP = lastSeenLWP;
    }

    public static String getCarrier(Context context)
    {
        if (context != null && (UserProfile.carrier == null || UserProfile.carrier.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.carrier = prefs.getString("carrier", "");
        }
        return UserProfile.carrier;
    }

    public static void setLastSeenWidget(String lastSeenWidget)
    {
        prefs.edit().putString("lastSeenWidget", lastSeenWidget).commit();
        UserProfile.lastSeenWidget = lastSeenWidget;
    }

    public static String getPhoneNo(Context context)
    {
        if (context != null && (phoneNo == null || phoneNo.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            phoneNo = prefs.getString("phoneNo", "");
        }
        return phoneNo;
    }

    public static String getLastSeenLWP(Context context)
    {
        if (context != null)
        {
            SharedPreferences prefs = getPrefs(context);
            lastSeenLWP = prefs.getString("lastSeenLWP", "");
        }
        return lastSeenLWP;
    }

    public static String getLastSeenWidget(Context context)
    {
        if (context != null)
        {
            SharedPreferences prefs = getPrefs(context);
            lastSeenWidget = prefs.getString("lastSeenWidget", "");
        }
        return lastSeenWidget;
    }

    public static void setContext(Context context)
    {
        UserProfile.context = context;
    }

    public static String getSdkVersion(Context context)
    {
        if (context != null && (UserProfile.sdkVersionValue == null || UserProfile.sdkVersionValue.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.sdkVersionValue = prefs.getString("sdkVersion", "");
        }
        return UserProfile.sdkVersionValue;
    }

    public static boolean isTablet(Context context)
    {
        if (context != null)
        {
            SharedPreferences prefs = getPrefs(context);
            UserProfile.tablet = prefs.getBoolean("isTablet", false);
        }

        return UserProfile.tablet;
    }

    public static String getSex(Context context)
    {
        if (context != null && (sex == null || sex.equalsIgnoreCase("")))
        {
            SharedPreferences prefs = getPrefs(context);
            sex = prefs.getString("sex", "");
        }
        return sex;
    }

    public static int getAge(Context context)
    {
        if (context != null)
        {
            SharedPreferences prefs = getPrefs(context);
            age = prefs.getInt("age", -1);
        }
        return age;
    }

    public static String toJsonString(Context context)
    {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject attr = new JSONObject();
        try
        {
            String handset = getHandset(context);
            if (handset != null && !handset.equalsIgnoreCase(""))
            {
                String manufacturer = getManufacturer(context);
                attr.put("description", manufacturer != null && !manufacturer.equalsIgnoreCase("") ? manufacturer + "_"
                        + handset : handset);

            }

            String phoneNo = getPhoneNo(context);
            if (phoneNo != null && !phoneNo.equalsIgnoreCase(""))
            {
                attr.put("msisdn", phoneNo);
            }

            String carrier = getCarrier(context);
            if (carrier != null && !carrier.equalsIgnoreCase(""))
            {
                attr.put("carrierAbbrev", carrier);
            }

            String latitude = getLatitude(context);
            if (latitude != null && !latitude.equalsIgnoreCase(""))
            {
                attr.put("latitude", latitude);
            }

            String longitude = getLongitude(context);
            if (longitude != null && !longitude.equalsIgnoreCase(""))
            {
                attr.put("longitude", longitude);
            }
            String lang = getLanguage(context);
            if (lang != null && !lang.equalsIgnoreCase(""))
            {
                attr.put("language", lang);
            }
            String locale = getLocale(context);
            if (locale != null && !locale.equalsIgnoreCase(""))
            {
                attr.put("locale", locale);
            }
            String location = getCountry(context);
            if (location != null && !location.equalsIgnoreCase(""))
            {
                attr.put("location", location);
            }
            String email = getEmail(context);
            if (email != null && !email.equalsIgnoreCase(""))
            {
                attr.put("email", email);
            }
            String sdkVer = getSdkVersion(context);
            if (sdkVer != null && !sdkVer.equalsIgnoreCase(""))
            {
                attr.put("title", sdkVer);
            }
            String sex = getSex(context);
            if (sex != null && !sex.equalsIgnoreCase(""))
            {
                attr.put("sex", sex);
            }
            String age = Integer.toString(getAge(context));
            if (age != null && !age.equalsIgnoreCase("-1"))
            {
                attr.put("age", age);
            }
            if (isTablet(context))
            {
                attr.put("pageTemplateId", "0");
            }

            jsonArray.put(attr);

            jsonObject.put("attr", jsonArray);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return Normalizer.normalize(jsonObject.toString(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    private static SharedPreferences getPrefs(Context context)
    {
        if (UserProfile.prefs == null)
        {
            UserProfile.prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        }
        return UserProfile.prefs;
    }
}

/*
 * A lazily created, process-wide store of advertisements grouped into lists by their "kind"
 * string. Parsing appends to those lists and keeps the raw "data" array, so changeData can rebuild
 * the grouping for another team filter. Callers read a whole list, its last entry, or a rotating
 * entry whose position is kept per day in SharedPreferences, and checkEventNotification drops the
 * "main-popup" kind while a one-day hide is in effect.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JSONArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertiseManager implements JSONArrayList.JSONParser
{
    /**
     * volatile makes a fully built instance visible to threads doing the unlocked first check in
     * getInstance.
     */
    private static volatile AdvertiseManager _advertise = null;

    private HashMap<String, ArrayList<AdvertiseData>> mBanners;

    private AdvertiseManager()
    {
        mBanners = new HashMap<String, ArrayList<AdvertiseData>>();
    }

    public static AdvertiseManager getInstance()
    {
        // Double-checked locking: the second check inside the lock keeps two racing threads from
        // each creating a manager.
        if (_advertise == null)
            synchronized (AdvertiseManager.class)
            {
                if (_advertise == null)
                    _advertise = new AdvertiseManager();
            }
        return _advertise;
    }

    public static void releaseInstance()
    {
        // The next getInstance builds a fresh, empty manager; references obtained earlier keep the
        // old one.
        _advertise = null;
    }

    public void checkEventNotification(Context ctx)
    {
        // 숨김 설정된 메인 팝업 배너를 하루 동안 제거한다.
        if (existBanners("main-popup"))
        {
            ArrayList<AdvertiseData> banner = getBanners("main-popup");
            // The popup is the last banner of the "main-popup" kind.
            AdvertiseData popupBanner = banner.get(banner.size() - 1);
            SharedPreferences pref = ctx.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);
            String unVisibleID = pref.getString("event_unvisible_id", "none");
            long unVisibleTime = pref.getLong("event_unvisible_time", 0L);
            if (unVisibleID.equals(popupBanner.mEventID))
            {
                // 하루가 지나지 않았으면 팝업 배너를 제거하고, 지났으면 숨김 설정을 초기화한다.
                if (System.currentTimeMillis() - unVisibleTime < 1000 * 60 * 60 * 24)
                    removeBanners("main-popup");
                else
                {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("event_unvisible_id", "");
                    editor.putLong("event_unvisible_time", 0L);
                    editor.commit();
                }
            }
        }
    }

    public void removeBanners(String kind)
    {
        mBanners.remove(kind);
    }

    public boolean existBanners(String kind)
    {
        // A missing kind and an empty list both count as no banners.
        boolean exists = false;
        if (mBanners.containsKey(kind))
        {
            ArrayList<AdvertiseData> list = mBanners.get(kind);
            if (list.size() != 0)
            {
                exists = true;
            }
        }

        return exists;
    }

    public AdvertiseData lastBaner(String kind)
    {
        AdvertiseData data = null;
        if (mBanners.containsKey(kind))
        {
            ArrayList<AdvertiseData> list = mBanners.get(kind);
            if (list.size() != 0)
                data = list.get(list.size() - 1);
        }

        // null when the kind is missing or its list is empty.
        return data;
    }

    public AdvertiseData nextBanner(Context ctx, String kind)
    {
        AdvertiseData data = null;
        if (mBanners.containsKey(kind))
        {
            ArrayList<AdvertiseData> list = mBanners.get(kind);
            if (list.size() != 0)
            {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

                String dateString = sdf.format(date);
                SharedPreferences pref = ctx.getSharedPreferences("kr.co.telrira.redss.app", Context.MODE_PRIVATE);

                int count = 0;
                // On the first call of a calendar day the index starts at 0; later calls advance
                // it and wrap. With 3 banners the stored count goes 0, 1, 2, 0; a stored count at
                // or past the last index, for example after the list shrank, resets to 0. One
                // BANNER_COUNT key is shared by every kind.
                if (!pref.getString("BANNER_DATE", "").equals(dateString))
                {
                    count = 0;
                }
                else
                {
                    count = pref.getInt("BANNER_COUNT", 0);
                    if (count < (list.size() - 1))
                        count++;
                    else
                        count = 0;
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("BANNER_DATE", dateString);
                editor.putInt("BANNER_COUNT", count);
                editor.commit();

                data = list.get(count);
            }
        }

        return data;
    }

    public ArrayList<AdvertiseData> getBanners(String kind)
    {
        // A missing kind gets a new empty list that is not stored in the map, so adding to it
        // registers nothing.
        return mBanners.containsKey(kind) ? mBanners.get(kind) : new ArrayList<AdvertiseData>();
    }

    public void clear()
    {
        mBanners.clear();
    }

    private JSONArray datas;

    public void parseFromData(String favorTeam, JSONObject obj)
    {
        // The array is kept so changeData can refilter it later; banners are appended, not
        // replaced, so parsing twice without clear duplicates them.
        datas = JKJSONExtension.optJSONArray(obj, "data");

        for (int i = 0; i < datas.length(); i++)
        {
            JSONObject item = datas.optJSONObject(i);
            String targetTeam = JKJSONExtension.optString(item, "teams");

            // The filter is a substring test on the "teams" string, so an empty favorTeam matches
            // every item.
            if (targetTeam.contains(favorTeam))
            {
                String kind = JKJSONExtension.optString(item, "kind");

                AdvertiseData adData = new AdvertiseData();
                adData.parseFromData(item);

                ArrayList<AdvertiseData> banners = arrayListWithKind(kind);
                banners.add(adData);
            }
        }
    }

    @Override
    public void parseFromData(JSONObject obj)
    {
        // Unlike the team version, every item is grouped with no team filter.
        datas = JKJSONExtension.optJSONArray(obj, "data");

        for (int i = 0; i < datas.length(); i++)
        {
            JSONObject item = datas.optJSONObject(i);
            String kind = JKJSONExtension.optString(item, "kind");

            AdvertiseData adData = new AdvertiseData();
            adData.parseFromData(item);

            ArrayList<AdvertiseData> banners = arrayListWithKind(kind);
            banners.add(adData);
        }
    }

    public void changeData(String favorTeam)
    {
        // If nothing has been parsed yet the current banners are left untouched; otherwise they
        // are cleared first so the refilter does not duplicate entries.
        if (datas != null)
        {
            mBanners.clear();
            for (int i = 0; i < datas.length(); i++)
            {
                JSONObject item = datas.optJSONObject(i);
                String targetTeam = JKJSONExtension.optString(item, "teams");
                if (targetTeam.contains(favorTeam))
                {
                    String kind = JKJSONExtension.optString(item, "kind");

                    AdvertiseData adData = new AdvertiseData();
                    adData.parseFromData(item);

                    ArrayList<AdvertiseData> banners = arrayListWithKind(kind);
                    banners.add(adData);
                }
            }
        }
    }

    @Override
    public JSONObject encodeData()
    {
        return null;
    }

    private ArrayList<AdvertiseData> arrayListWithKind(String kind)
    {
        ArrayList<AdvertiseData> result;
        // A list is created and registered on the first use of a kind, so later adds for that kind
        // land in the same list.
        if (mBanners.containsKey(kind) == false)
        {
            result = new ArrayList<AdvertiseData>();
            mBanners.put(kind, result);
        }
        else
            result = mBanners.get(kind);

        return result;
    }

}

/*
 * Shows one of three child screens inside a single FrameLayout: a start screen, a nearby list, or
 * a location-terms screen. Which one is chosen depends on login state, whether the location terms
 * are agreed, and whether a shared MapDataManager data set exists. The fragment forwards its
 * lifecycle, click, activity-result and top-menu calls to the current child. updateLayout rebuilds
 * the child only when checkViewType disagrees with mCurrentView; it runs on resume, when the page
 * becomes visible, on a logout notification and after enterLocation succeeds. The list child reads
 * and changes the shared map data and rebuilds its adapter after each server reply.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.MapDataAdapter;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.constant.KBOThrowable;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.MemberMapData;
import kr.co.telrira.redss.app.data.ShopCategory;
import kr.co.telrira.redss.app.data.StoreData;
import kr.co.telrira.redss.app.data.StoreMapData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.helper.JKAnimationHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;
import kr.co.telrira.redss.app.helper.MyLocationHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;

/**
 * Registers for the logout notification in onCreateView and unregisters in onDestroy. The top menu
 * passed to onUpdateTopMenu is cached so that a child built later by reloadLayout can be handed
 * the same menu.
 */
public class LocationFragment extends Fragment implements View.OnClickListener, MainActivity.OnTopMenuListener, JKNotificationCenter.JKNotificationObserver
{
    /**
     * View-type codes returned by checkViewType and kept in mCurrentView; reloadLayout has one
     * case for each code.
     */
    public final static int LOCATION_VIEW_START = 1;
    public final static int LOCATION_VIEW_LIST = 2;
    public final static int LOCATION_VIEW_TERM = 3;

    FrameLayout root_fl;
    /**
     * Only reloadLayout reads this value to pick a child, so it must be updated before
     * reloadLayout is called, as updateLayout does.
     */
    int mCurrentView = LOCATION_VIEW_START;
    /**
     * Replaced by reloadLayout; after onCreateView it is the child whose view sits inside root_fl,
     * and every forwarded callback goes to it.
     */
    LocationChild mCurrentChild = new LocationStart();

    /**
     * Kept from the last onUpdateTopMenu call; both stay null until MainActivity first calls it,
     * and reloadLayout skips the top-menu step until then.
     */
    private ViewGroup mTopMenuLayout;
    private JKActionMenu mTopActionMenu;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Container that holds only the current child's view; reloadLayout empties and refills it.
        root_fl = (FrameLayout) inflater.inflate(R.layout.fragment_location, container, false);

        // Builds the child for the stored mCurrentView, which is START on first creation, instead
        // of calling checkViewType; onResume then switches screens if the real state differs.
        reloadLayout();

        // onNotification does not check the code it receives, so this single registration is the
        // only thing that limits rebuilds to logout.
        JKNotificationCenter.getInstance().addObserver(C.Notification.LogOut, this);

        return root_fl;
    }

    @Override public void onResume()
    {
        super.onResume();

        // The page-view event is sent only while this page is the visible one; setUserVisibleHint
        // sends the same event when the page becomes visible.
        if (getUserVisibleHint())
        {
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00004");
        }

        // If the state changed while paused, for example after a login started from the start
        // screen, the child is rebuilt, and reloadLayout posts its onResume. Otherwise the
        // existing child is resumed directly, so each path resumes the child once.
        if (checkViewType() != mCurrentView)
        {
            updateLayout();
        }
        else
        {
            mCurrentChild.onResume();
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreateView; the root_fl check keeps updateLayout and
        // reloadLayout from using the container before it exists.
        if (isVisibleToUser && root_fl != null)
        {
            KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00004");
            updateLayout();
        }
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // For the child built in onCreateView, this is a second onViewCreated call: reloadLayout
        // already called it with the child's own root, and here it receives the fragment root,
        // which contains that view.
        if (mCurrentChild != null)
        {
            mCurrentChild.onViewCreated(view, savedInstanceState);
        }
    }

    @Override public void onClick(View v)
    {
        if (mCurrentChild != null)
        {
            mCurrentChild.onClick(v);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The child handles the result first. Requests started from inner child classes go through
        // this fragment's startActivityForResult, so their results arrive here.
        if (mCurrentChild != null)
        {
            mCurrentChild.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onDestroy()
    {
        // Matches the addObserver in onCreateView; without it the notification center would keep
        // calling a destroyed fragment.
        JKNotificationCenter.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu)
    {
        // Cached before forwarding so that a child created later by reloadLayout can receive the
        // same layout and menu.
        mTopMenuLayout = layout;
        mTopActionMenu = actionMenu;
        if (mCurrentChild != null)
        {
            mCurrentChild.onUpdateTopMenu(layout, actionMenu);
        }
    }

    @Override public void onNotification(int notificationCode, Object sender, HashMap<String, Object> notificationData)
    {
        // Releases the shared map data, then lets updateLayout pick the screen again. After logout
        // isLogin is false, so checkViewType returns START and the list is replaced.
        MapDataManager.releaseMapDatas();
        updateLayout();
    }

    public void updateLayout()
    {
        // Rebuilds only on a real change. For example, LIST → LIST does nothing, while LIST →
        // START resets mCurrentView and replaces the child.
        if (checkViewType() != mCurrentView)
        {
            mCurrentView = checkViewType();
            reloadLayout();
        }
    }

    public int checkViewType()
    {
        // The checks run in order, so a logged-in user who has not agreed to the terms gets TERM
        // even when map data exists. A logged-out user always gets START.
        int newViewType = LOCATION_VIEW_START;

        // 추적 화면은 뭐따로 저장할필요없이
        // 이용약관이 OFF이면 약관화면
        // MapData가 있을때만 List화면
        if (UserInformation.getInstance().isLogin() && !UserInformation.getInstance().agreeLocationTerm())
        {
            newViewType = LOCATION_VIEW_TERM;
        }
        else if (UserInformation.getInstance().isLogin() && MapDataManager.getCurrentMapDatas() != null)
        {
            newViewType = LOCATION_VIEW_LIST;
        }
        else
        {
            newViewType = LOCATION_VIEW_START;
        }
        return newViewType;
    }

    public void reloadLayout()
    {
        // The old child's view is removed before the new one is inflated, so root_fl never holds
        // two screens.
        root_fl.removeAllViews();
        // There is no default case; checkViewType and the initial value only ever produce these
        // three codes.
        switch (mCurrentView)
        {
        case LOCATION_VIEW_START:
            mCurrentChild = new LocationStart();
            break;
        case LOCATION_VIEW_LIST:
            mCurrentChild = new LocationList();
            break;
        case LOCATION_VIEW_TERM:
            mCurrentChild = new LocationTerm();
            break;
        }

        // Inflated with attach set to false and then added by hand, so the view returned is the
        // child's own root. That root is also what onViewCreated receives.
        View root = mCurrentChild.onCreateView(LayoutInflater.from(getActivity()), root_fl, null);
        root_fl.addView(root);

        mCurrentChild.onViewCreated(root, null);

        // The new child gets the top menu only while this page is visible. Otherwise it waits for
        // MainActivity to call onUpdateTopMenu again.
        if (getUserVisibleHint())
        {
            if (mTopMenuLayout != null && mTopActionMenu != null)
            {
                mCurrentChild.onUpdateTopMenu(mTopMenuLayout, mTopActionMenu);
            }
        }

        // A Handler created here uses the current thread's looper, so the child's onResume runs
        // after this method and the calling lifecycle method return, not in the middle of them.
        new Handler().post(new Runnable()
        {
            @Override public void run()
            {
                mCurrentChild.onResume();
            }
        });
    }

    /**
     * A base class whose methods do nothing; each screen overrides only what it needs. It is an
     * inner class, so subclasses call this fragment's getActivity, startActivity and
     * startActivityForResult. onCreateView must be overridden because reloadLayout adds its result
     * to root_fl.
     */
    public class LocationChild implements View.OnClickListener, MainActivity.OnTopMenuListener
    {
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return null;
        }

        public void onResume()
        {

        }

        public void onViewCreated(View view, Bundle savedInstanceState)
        {

        }

        @Override public void onClick(View v)
        {
        }

        @Override public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu)
        {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {

        }
    }

    public class LocationStart extends LocationChild
    {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View root = inflater.inflate(R.layout.inflate_location_start, container, false);

            root.findViewById(R.id.enter_ib).setOnClickListener(this);
            // The location helper is initialised when this screen is built, before any tap on
            // enter_ib can reach enterLocation, which reads getCurrentLocation.
            MyLocationHelper.getInstance().init(getActivity());

            return root;
        }

        @Override public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu)
        {
        }

        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.enter_ib:
                startLocation();
                break;
            }
        }

        /**
         * A logged-out user is sent to LoginActivity; on return, onResume re-checks the view type,
         * which can change to TERM when the terms are not yet agreed. A logged-in user goes
         * straight to enterLocation.
         */
        public void startLocation()
        {
            if (!UserInformation.getInstance().isLogin())
            {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            else
            {
                enterLocation();
            }
        }
    }

    /**
     * Flow: show the indicator, build the shared map data with data type 1, then send the device's
     * current coordinates to the server. When that update succeeds, updateLayout runs; the map
     * data now exists, so checkViewType returns LIST for a user who has agreed to the terms. This
     * is a fragment method, not a child method, so it keeps working after the child that called it
     * has been replaced.
     */
    public void enterLocation()
    {
        JKIndicator.showDialog(getActivity());
        MapDataManager.createMapDatas(getActivity(), 1, null, new KBOHttpResponseHandler_old(false) {
            @Override public void onResult(int statusCode, Throwable throwable, boolean fail)
            {
                if (fail)
                {
                    // On failure the indicator is hidden here. A KBOThrowable message goes to
                    // Utils.checkGPSError, and any other error goes to a plain notice dialog.
                    JKIndicator.hideDialog();

                    if (throwable instanceof KBOThrowable)
                    {
                        Utils.checkGPSError(getActivity(), throwable.getMessage());
                    }
                    else
                    {
                        Utils.noticeDialog(getActivity(), throwable.getMessage());
                    }

                    // The shared map data is released, the same call used on logout, so
                    // checkViewType does not treat this failed attempt as a list.
                    MapDataManager.releaseMapDatas();
                }
                else
                {
                    WifiManager wifimanager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (!wifimanager.isWifiEnabled())
                    {
                        // Only a hint; loading continues whether or not Wi-Fi is on.
                        Toast.makeText(getActivity(), "wifi를 켜시면 좀 더 정확한 위치확인이 가능합니다.", 2000).show();
                    }

                    Location loc = MyLocationHelper.getInstance().getCurrentLocation();
                    // With no location fix, the update request is never sent, the indicator is
                    // hidden and updateLayout is not called, so the screen stays where it was.
                    if (loc == null) {
                        JKIndicator.hideDialog();
                        Utils.noticeDialog(getActivity(),"위치정보를 가져오는데 실패하였습니다.");
                    }else {
                        KBONetwork_old.nonBlockNetwork().updateMyLocation(loc.getLatitude(), loc.getLongitude(), false, new KBOHttpResponseHandler_old(true) {
                            @Override
                            public void onResult(int statusCode, Throwable throwable, boolean fail) {
                                if (fail) {
                                    Utils.noticeDialog(getActivity(), throwable.getMessage());
                                } else {
                                    // The view switches only after the server has accepted the new
                                    // position.
                                    updateLayout();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The list screen. It shows the shared map data through an adapter built by the data's current
     * controller. It offers filtering by the user's favourite club, a shop category, a search
     * radius, a switch between data types 1 and 2, and a nickname search. Its view fields are
     * public, and updateUI passes this object to the controller's updateListUI.
     */
    public class LocationList extends LocationChild
    {
        public LinearLayout map_ll;

        public ImageButton member_ib;

        public LinearLayout favor_ll;
        public ImageView favor_iv;

        public LinearLayout nofavor_ll;

        public LinearLayout category_ll;
        public Button category_bt;

        public ImageButton search_ib;

        public LinearLayout message_ll;
        public ImageButton message_ib;

        public ImageButton map_ib;

        public Button radius_bt;

        public PullToRefreshListView list_plv;

        public ImageView empty_iv;

        public MapDataAdapter mAdapter;

        /**
         * Data key of the map data the current adapter was built from; onResume passes it to
         * isNewData to decide whether to rebuild the adapter.
         */
        private double mCurrentDataKey = 0;

        /**
         * Toggled by search_ib and cleared by cancel_ib; updateSearchBar and updateUI show or hide
         * searchbar_rl from it.
         */
        private boolean isShowSearchBar = false;
        public RelativeLayout searchbar_rl;
        public EditText search_et;
        public ImageButton cancel_ib;
        public ImageButton search_start_ib;

        /**
         * Club code that updateUI last drew the favourite logo for. It starts empty, so the first
         * visible onResume with a non-empty club code resets the filter through searchData("").
         */
        private String selectedTeam = "";

        /**
         * updateUI animates this view only when it is not null.
         */
        public RelativeLayout top_search_rl;

        /**
         * True while the list is filtered to the user's club. updateUI uses it to switch the logo
         * between full colour and grayscale.
         */
        private boolean isShowFavorTeam = false;

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View root = inflater.inflate(R.layout.inflate_location_list, container, false);

            // Every view is looked up from this child's own root; clicks on the buttons and
            // layouts bound below all go to the onClick method of this class.
            member_ib = (ImageButton) root.findViewById(R.id.member_ib);
            map_ll = (LinearLayout) root.findViewById(R.id.map_ll);
            map_ib = (ImageButton) root.findViewById(R.id.map_ib);
            favor_ll = (LinearLayout) root.findViewById(R.id.favor_ll);
            favor_iv = (ImageView) root.findViewById(R.id.favor_iv);
            nofavor_ll = (LinearLayout) root.findViewById(R.id.nofavor_ll);
            category_ll = (LinearLayout) root.findViewById(R.id.category_ll);
            category_bt = (Button) root.findViewById(R.id.category_bt);
            search_ib = (ImageButton) root.findViewById(R.id.search_ib);
            message_ll = (LinearLayout) root.findViewById(R.id.message_ll);
            message_ib = (ImageButton) root.findViewById(R.id.message_ib);
            empty_iv = (ImageView) root.findViewById(R.id.empty_iv);
            radius_bt = (Button) root.findViewById(R.id.radius_bt);
            list_plv = (PullToRefreshListView) root.findViewById(R.id.list_plv);
            searchbar_rl = (RelativeLayout) root.findViewById(R.id.searchbar_rl);
            search_et = (EditText) root.findViewById(R.id.search_et);
            cancel_ib = (ImageButton) root.findViewById(R.id.cancel_ib);
            search_start_ib = (ImageButton) root.findViewById(R.id.search_start_ib);

            member_ib.setOnClickListener(this);
            map_ib.setOnClickListener(this);
            category_bt.setOnClickListener(this);
            radius_bt.setOnClickListener(this);
            search_ib.setOnClickListener(this);
            message_ib.setOnClickListener(this);
            cancel_ib.setOnClickListener(this);
            search_start_ib.setOnClickListener(this);
            favor_ll.setOnClickListener(this);
            favor_iv.setOnClickListener(this);
            nofavor_ll.setOnClickListener(this);

            search_et.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // IME_NULL covers the Enter key from a hardware keyboard, so both that and the
                    // search action run searchMember. Returning true consumes the event.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL))
                    {
                        searchMember();
                        return true;
                    }
                    return false;
                }
            });

            return root;
        }

        /**
         * Captured once, when this child object is constructed, so onResume rebuilds the adapter
         * whenever the user data has changed since the list screen was built.
         */
        double mUserDataKey = UserInformation.getInstance().getDataKey();
        @Override public void onResume()
        {
            // When the club code differs from the one last drawn, the favourite filter is cleared
            // and the full list is reloaded through searchData(""). Otherwise only the widgets are
            // refreshed.
            if (getUserVisibleHint()) {
                if (!selectedTeam.equals(UserInformation.getInstance().getMyClubCode())) {
                    isShowFavorTeam = false;
                    searchData("");
                } else {
                    updateUI();
                }
            }

            // The mAdapter check skips the rebuild until changeListAdapter has run once. After
            // that, a newer map data set or newer user data replaces the adapter.
            if (mAdapter != null && (MapDataManager.getCurrentMapDatas().isNewData(mCurrentDataKey) || UserInformation.getInstance().isNewData(mUserDataKey)))
            {
                changeListAdapter();
            }
        }

        @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);

            // Looked up through the view passed in, which is this child's view or a parent of it.
            list_plv = (PullToRefreshListView) view.findViewById(R.id.list_plv);
            // A pull gesture always drops the favourite filter before reloading; the spinner stops
            // in reloadData's callback.
            list_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
            {
                @Override public void onRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    isShowFavorTeam = false;
                    reloadData();
                }
            });

            list_plv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, final long id)
                {
                    // The row id, cast to int, is the index passed to the adapter; only store and
                    // member items react to a tap.
                    KBOMapData data = mAdapter.getItem((int) id);

                    if (data instanceof StoreMapData)
                    {
                        final StoreData storeData = ((StoreMapData) data).mStoreData;

                        // Store details are fetched first and parsed into the same StoreData
                        // object the list item holds. Only the store id is passed on to
                        // StoreDetailActivity.
                        KBONetwork_old.blockNetwork(getActivity()).getStoreDetailInfo(storeData.mStoreID, new KBOHttpResponseHandler_old(true)
                        {
                            @Override public void onResult(int statusCode, Throwable throwable, boolean fail)
                            {
                                if (fail)
                                {
                                    Utils.noticeDialog(getActivity(), throwable.getMessage());
                                }
                                else
                                {
                                    JSONObject data = getResult().optJSONObject("data");

                                    storeData.parseFromData(data);

                                    Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                                    intent.putExtra("store_id", storeData.mStoreID);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    else if (data instanceof MemberMapData)
                    {
                        MemberData memberData = ((MemberMapData) data).mMemberData;
                        // The fragment itself is passed, so any result from the popup returns
                        // through the fragment's onActivityResult to the current child.
                        IntentHelper.showProfilePopup(LocationFragment.this, memberData);
                    }
                }
            });

            // Builds the first adapter as soon as the list widget and its listeners are set up.
            changeListAdapter();
        }

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            switch (requestCode)
            {
            case C.RequestCode.MAP_SEARCH_RANGE:
                if (resultCode == Activity.RESULT_OK)
                {
                    // Falls back to 5 when the extra is missing. The list reloads only on a real
                    // change; for example, current 5 and selected 10 gives the label "10km", saves
                    // 10, shows the refresh spinner and calls reloadData. Selecting 5 again does
                    // nothing.
                    int selRange = data.getIntExtra("search_range", 5);
                    int currentRange = MyLocationHelper.getInstance().getSearchRange();
                    if (selRange != currentRange)
                    {
                        radius_bt.setText(selRange + "km");
                        MyLocationHelper.getInstance().setSearchRange(getActivity(), selRange);

                        list_plv.setRefreshing(true);
                        reloadData();
                    }
                }
                break;

            case C.RequestCode.Club_select:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The new club code is saved, advertising data switches to that club, and
                    // listeners are told the banner changed. updateUI then redraws the logo in
                    // grayscale and records the new code in selectedTeam.
                    UserInformation.getInstance().setMyClubCode(getActivity(), data.getStringExtra("club_code"));
                    AdvertiseManager.getInstance().changeData(UserInformation.getInstance().getMyClubCodeForAd(getActivity()));
                    JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_banner, null, null);
                    isShowFavorTeam = false;
                    updateUI();
                }
                break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        public void changeListAdapter()
        {
            // Does nothing when there is no map data. Otherwise it stops any refresh spinner,
            // records the data key for onResume, and installs a fresh adapter from the current
            // controller.
            if (MapDataManager.getCurrentMapDatas() != null)
            {
                list_plv.onRefreshComplete();
                mCurrentDataKey = MapDataManager.getCurrentMapDatas().getDataKey();
                mAdapter = MapDataManager.getCurrentMapDatas().getCurrentController().getListAdapter(getActivity());
                list_plv.setAdapter(mAdapter);
            }
        }

        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.message_ib:
                MessageNetworkHelper.enterNest(getActivity(), null, null, false);
                break;

            case R.id.category_bt:
                requestCategoryMenu();
                break;

            // The chosen radius comes back in onActivityResult under MAP_SEARCH_RANGE.
            case R.id.radius_bt:
            {
                Intent intent = new Intent(getActivity(), SearchRangeActivity.class);
                startActivityForResult(intent, C.RequestCode.MAP_SEARCH_RANGE);
            }
            break;

            case R.id.favor_ll:
            case R.id.favor_iv:
                // Each tap flips the filter: the first tap narrows the list to the user's club
                // code, and the next passes "" to show all items again.
                if (isShowFavorTeam) {
                    isShowFavorTeam = false;
                    searchData("");
                } else {
                    isShowFavorTeam = true;
                    searchData(UserInformation.getInstance().getMyClubCode());
                }
                break;

            case R.id.member_ib:
            {
                // Toggles between the two data types: 1 becomes 2, and any other value becomes 1.
                // The request itself is made in changeDataType.
                int currentType = MapDataManager.getCurrentMapDatas().getCurrentDataType();
                if (currentType == 1) {
                    changeDataType(2);
                } else {
                    changeDataType(1);
                }
            }
            break;

            case R.id.map_ib:
            {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.nofavor_ll:
            {
                // The current club code is sent so the picker can start from it; the reply is
                // handled under Club_select.
                Intent intent = new Intent(getActivity(), ClubSelectActivity.class);
                intent.putExtra("club_code", UserInformation.getInstance().getMyClubCode());
                startActivityForResult(intent, C.RequestCode.Club_select);
            }
            break;

            case R.id.search_ib:
                isShowSearchBar = !isShowSearchBar;
                updateSearchBar();
                break;

            case R.id.cancel_ib:
                // Cancel also empties the field, unlike search_ib, which only toggles the bar.
                search_et.setText("");
                isShowSearchBar = false;
                updateSearchBar();
                break;

            case R.id.search_start_ib:
                searchMember();
                break;
            }
        }

        /**
         * Refreshes every widget from the shared state: the favourite area, the radius label, the
         * search bar, the empty-list image and the controller's own widgets. It must only run
         * after onCreateView has bound the fields, and while map data exists.
         */
        public void updateUI()
        {
            UserInformation user = UserInformation.getInstance();

            // With no login or no club code, the pick-a-club area replaces the favourite logo, and
            // selectedTeam is left unchanged.
            if (!user.isLogin() || user.getMyClubCode() == null || user.getMyClubCode().length() == 0)
            {
                favor_ll.setVisibility(View.GONE);
                nofavor_ll.setVisibility(View.VISIBLE);
            }
            else
            {
                favor_ll.setVisibility(View.VISIBLE);
                nofavor_ll.setVisibility(View.GONE);

                TeamDataManager teamManager = TeamDataManager.getInstance();
                // Finds the team whose origin_code matches the user's club code and shows the logo
                // at that team's mLogoIndex.
                TeamDataManager.TeamData teamData = teamManager.mAllTeams.get(teamManager.getIndexFromCode(user.getMyClubCode(), "origin_code"));
                favor_iv.setImageDrawable(KBOHelper.getClubLogos(getActivity()).getDrawable(teamData.mLogoIndex));
                // A grayscale logo means the favourite filter is off; clearing the color filter
                // and invalidating redraws it in full colour.
                if (! isShowFavorTeam) {
                    setGrayScale(favor_iv);
                } else {
                    favor_iv.clearColorFilter();
                    favor_iv.invalidate();
                }

                selectedTeam = user.getMyClubCode();
            }

            radius_bt.setText(MyLocationHelper.getInstance().getSearchRange() + "km");

            if (isShowSearchBar)
            {
                searchbar_rl.setVisibility(View.VISIBLE);
            }
            else
            {
                searchbar_rl.setVisibility(View.GONE);
            }

            MapDataManager dataMgr = MapDataManager.getCurrentMapDatas();
            // The empty image is shown when the current map data holds zero items.
            if (dataMgr.getMapDatas().size() == 0)
            {
                empty_iv.setVisibility(View.VISIBLE);
            }
            else
            {
                empty_iv.setVisibility(View.GONE);
            }

            // The controller receives this child, and with it direct access to the public view
            // fields, so it can adjust its own part of the screen.
            dataMgr.getCurrentController().updateListUI(this);

            if (top_search_rl != null)
            {
                top_search_rl.clearAnimation();
                // The top search area is shown with an animation for data type 1 and hidden for
                // any other type.
                if (dataMgr.getCurrentDataType() == 1)
                {
                    JKAnimationHelper.visibleAnimation(top_search_rl);
                }
                else
                {
                    JKAnimationHelper.goneAnimation(top_search_rl);
                }
            }
        }

        public void setGrayScale(ImageView v)
        {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 removes all colour, so the filter draws the image in gray tones.
            matrix.setSaturation(0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            v.setColorFilter(cf);
        }

        public void reloadData()
        {
            // Reloads the current map data set in place rather than creating a new one.
            MapDataManager.getCurrentMapDatas().reloadData(getActivity(), new KBOHttpResponseHandler_old(false)
            {
                @Override public void onResult(int statusCode, Throwable throwable, boolean fail)
                {
                    if (fail)
                    {
                        // A reply can arrive after the fragment has detached; the error dialog is
                        // skipped in that case.
                        if (getActivity() != null)
                        {
                            Utils.noticeDialog(getActivity(), throwable.getMessage());
                        }
                    }
                    else
                    {
                        changeListAdapter();
                        updateUI();
                    }

                    // Runs on both outcomes, so the pull spinner never stays on after a failure.
                    list_plv.onRefreshComplete();
                }
            });
        }

        public void changeDataType(int dataType)
        {
            // The indicator is shown before the request; the handler is built with true, as in the
            // other requests that show it.
            JKIndicator.showDialog(getActivity());
            MapDataManager.getCurrentMapDatas().updateData(getActivity(), dataType, null, new KBOHttpResponseHandler_old(true)
            {
                @Override public void onResult(int statusCode, Throwable throwable, boolean fail)
                {
                    if (fail)
                    {
                        Utils.noticeDialog(getActivity(), throwable.getMessage());
                    }
                    else
                    {
                        changeListAdapter();
                        updateUI();
                    }
                }
            });
        }

        public void updateSearchBar()
        {
            if (isShowSearchBar)
            {
                searchbar_rl.setVisibility(View.VISIBLE);
            }
            else
            {
                searchbar_rl.setVisibility(View.GONE);
                // Hiding the bar also closes the soft keyboard, using the search field's window
                // token. Showing the bar does not request focus or open the keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
            }
        }

        public void searchMember()
        {
            String nickName = search_et.getText().toString();

            // Two checks run before any request: an empty nickname and the user's own nickname
            // each produce a notice dialog instead.
            if (nickName.length() == 0)
            {
                Utils.noticeDialog(getActivity(), "닉네임을 입력해주세요.");
            }
            else if (nickName.equals(UserInformation.getInstance().getNickName()))
            {
                Utils.noticeDialog(getActivity(), "자신의 닉네임은 검색하실 수 없습니다.");
            }
            else
            {
                KBONetwork_old.blockNetwork(getActivity()).searchNickName(nickName, new KBOHttpResponseHandler_old(true)
                {
                    @Override public void onResult(int statusCode, Throwable throwable, boolean fail)
                    {
                        if (fail)
                        {
                            Utils.noticeDialog(getActivity(), throwable.getMessage());
                        }
                        else
                        {
                            JSONObject obj = getResult();
                            // A reply without a data object means no such member, and the user
                            // gets a not-found notice instead of a new screen.
                            if (obj.has("data"))
                            {
                                MemberData data = new MemberData();
                                JSONObject jsonData = obj.optJSONObject("data");
                                data.parseFromData(jsonData);

                                Intent intent = new Intent(getActivity(), MemberSearchActivity.class);
                                intent.putExtra("memberdata", data);
                                startActivity(intent);
                            }
                            else
                            {
                                Utils.noticeDialog(getActivity(), "존재하지 않는 닉네임입니다.");
                            }
                        }
                    }
                });
            }
        }

        public void searchData(String team)
        {
            // The team code selects the filter, and "" clears it. updateUI runs first so the logo
            // state matches, then the adapter is rebuilt from the filtered data.
            MapDataManager.getCurrentMapDatas().searchData(team);
            updateUI();
            changeListAdapter();
        }

        private void requestCategoryMenu()
        {
            MapDataManager.selectCategoryList(getActivity(), null, new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    // which is the index of the tapped entry, and it is read from the same list
                    // returned by getCategoryList.
                    ShopCategory category = (ShopCategory) MapDataManager.getCategoryList().get(which);
                    requestChangeCategory(category);
                }
            });
        }

        private void requestChangeCategory(ShopCategory category)
        {
            ShopCategory currentCategory = MapDataManager.getCurrentMapDatas().getCurrentCategory();
            // A request is sent only when no category is set yet or the code differs; for example,
            // choosing the current category again does nothing. The current data type is kept and
            // only the category changes.
            if (currentCategory == null || (!currentCategory.mCategoryCode.equals(category.mCategoryCode)))
            {
                int datatype = MapDataManager.getCurrentMapDatas().getCurrentDataType();

                JKIndicator.showDialog(getActivity());
                MapDataManager.getCurrentMapDatas().updateData(getActivity(), datatype, category, new KBOHttpResponseHandler_old(true)
                {
                    @Override public void onResult(int statusCode, Throwable throwable, boolean fail)
                    {
                        if (fail)
                        {
                            Utils.noticeDialog(getActivity(), throwable.getMessage());
                        }
                        else
                        {
                            changeListAdapter();
                            updateUI();
                        }
                    }
                });
            }
        }

        @Override public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu)
        {
            // On this screen the top search and menu buttons are hidden and the message button is
            // shown; the other children leave the top menu as it is.
            JKAnimationHelper.goneAnimation(layout.findViewById(R.id.top_search_ib));
            JKAnimationHelper.goneAnimation(layout.findViewById(R.id.topmenu_ib));

            JKAnimationHelper.visibleAnimation(layout.findViewById(R.id.message_rl));

            updateUI();
        }
    }

    /**
     * Shown to a logged-in user who has not agreed to the location terms. It opens the terms page
     * and, once it is accepted, starts the same entry flow as the start screen.
     */
    public class LocationTerm extends LocationChild
    {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View root = inflater.inflate(R.layout.inflate_location_term, container, false);

            root.findViewById(R.id.enter_ib).setOnClickListener(this);

            return root;
        }

        @Override public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu)
        {
        }

        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.enter_ib:
                Intent intent = new Intent(getActivity(), LocationTermActivity.class);
                intent.putExtra("web_url", "https://app.example/terms/loc_agreement.html");
                intent.putExtra("top_title", getResources().getString(R.string.term_title));
                // Started through the fragment, so the result reaches this child through the
                // fragment's onActivityResult.
                startActivityForResult(intent, C.RequestCode.Location_Term);
                break;
            }
        }

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            if (requestCode == C.RequestCode.Location_Term)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // updateLayout below runs first and can replace this child; for example, if
                    // the agreement is now recorded and no map data exists, the start screen is
                    // built. The posted enterLocation runs afterwards; it belongs to the fragment,
                    // so it still works, and on success its own updateLayout switches to the list.
                    new Handler().post(new Runnable()
                    {
                        @Override public void run()
                        {
                            enterLocation();
                        }
                    });

                    updateLayout();
                }
            }
        }
    }
}

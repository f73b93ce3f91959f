/*
 * Holds one advertisement parsed from a JSON object and knows how to show it and follow its link.
 * mContent carries a prefix that picks the rendering: "img:" for an image URL, "htmltext:" for
 * inline HTML, and anything else is taken as a plain URL. The showContent overloads dispatch on
 * view type: WebViews get generated or inline HTML, while ImageViews and other views get the image
 * through Universal Image Loader. activeLink routes mLink to an in-app web screen, a scene
 * activity named by the link's host, or an external browsable intent, and page views and hits are
 * reported with the device ID and mPageCode.
 */
package kr.co.telrira.redss.app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Set;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.scene.KBOWebActivity;
import kr.co.telrira.redss.app.scene.WebActivity;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JSONArrayList;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;

/**
 * 이 클래스는 광고을 위한 Data클래스이다.
 * 
 */
public class AdvertiseData implements JSONArrayList.JSONParser
{
    // 이벤트 ID
    public String   mEventID;

    // 참여학 팀code
    public String[] mTeamCode;

    // 광고의 내용(이미지URL, 텍스트내용)가 저장된다.
    public String   mContent;

    // content의 내용이 이미지일때 이미지를 누를때 처리되는 링크
    public String   mLink;

    // 페지의 Page_code
    public String   mPageCode;

    /**
     * Fields map to JSON keys: "idx" to the event ID, "action_url" to the link and the "teams"
     * array to the team codes.
     */
    @Override
    public void parseFromData(JSONObject obj)
    {
        mEventID = JKJSONExtension.optString(obj, "idx");
        mContent = JKJSONExtension.optString(obj, "content");
        mLink = JKJSONExtension.optString(obj, "action_url");
        mTeamCode = JKJSONExtension.optStringArray(obj, "teams");
        mPageCode = JKJSONExtension.optString(obj, "page_code");
    }

    @Override
    public JSONObject encodeData()
    {
        // Encoding is not supported; callers get null.
        return null;
    }

    /**
     * 광고에서 사용하는 링크에 대한 존재여부 검사
     * 
     * @return 존재여부
     */
    public boolean existLink()
    {
        // A null link and an empty link both count as having no link.
        return mLink != null && mLink.length() > 0;
    }

    /**
     * 광고에서 사용하는 내용이 이미지의 url로 되어있으면 그 url을 돌려 주는 method
     * 
     * @return 이미지URL 또는 empty문자렬
     */
    public String getImageContentUrl()
    {
        String contentUrl = null;
        if (mContent.startsWith("img:"))
        {
            contentUrl = mContent.substring("img:".length(), mContent.length());
        }
        else if (mContent.startsWith("htmltext:"))
        {
            // Inline HTML has no image URL, so an empty string is returned.
            contentUrl = "";
        }
        else
        {
            contentUrl = mContent;
        }

        return contentUrl;
    }

    /**
     * 광고에서 사용하는 내용을 임의의 View위에 현시해주는 method
     * 
     * @param targetView
     */
    public void showContent(View targetView)
    {
        // Overload resolution uses the static type View, so the runtime type is tested here to
        // reach the WebView and ImageView versions.
        if (targetView instanceof WebView)
            showContent((WebView) targetView);
        else if (targetView instanceof ImageView)
            showContent((ImageView) targetView);
        else
        {
            // With "htmltext:" content this URL is empty, so no image is requested for a real URL.
            String imageUrl = getImageContentUrl();
            ViewAware viewAware = new ViewAware(targetView) {

                @Override
                protected void setImageDrawableInto(Drawable drawable, View view)
                {
                    // Both overrides put the loaded image into the view's background instead of an
                    // image source, which lets any View type receive it.
                    getWrappedView().setBackground(drawable);
                }

                @Override
                protected void setImageBitmapInto(Bitmap bitmap, View view)
                {
                    getWrappedView().setBackground(new BitmapDrawable(view.getResources(), bitmap));
                }
            };
            // The listener's callbacks are all empty, so plain views get no load-state tag, unlike
            // the ImageView version.
            ImageLoader.getInstance().displayImage(imageUrl, viewAware, AUILHelper.getDisplayOption(0, true, true), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                }
            });
        }
    }

    /**
     * 광고에서 사용하는 내용을 ImageView위에 현시해주는 method
     * 
     * @param imageView
     */
    public void showContent(ImageView imageView)
    {
        // Each loader callback replaces the view's tag with a C.ImageLoadState value, so other
        // code can read the load state from the tag.
        String imageUrl = getImageContentUrl();
        ImageLoader.getInstance().displayImage(imageUrl, imageView, AUILHelper.getDisplayOption(0, true, true), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                view.setTag(C.ImageLoadState.Loading);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                view.setTag(C.ImageLoadState.Fail);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                view.setTag(C.ImageLoadState.Loaded);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                // The view is null-checked before tagging only on cancel.
                if (view != null)
                {
                    view.setTag(C.ImageLoadState.Cancel);
                }
            }
        });
    }

    /**
     * 광고에서 사용하는 내용을 WebView위에 현시해주는 method
     * 
     * @param webView
     */
    public void showContent(WebView webView)
    {
        // Density turns pixel width into dp; for example a 1080 px wide view at density 3.0 gives
        // an img width of 360.0, since the division is done in float.
        float displayDensity = webView.getResources().getDisplayMetrics().density;
        if (mContent.startsWith("img:"))
        {
            String imgUrl = mContent.substring("img:".length(), mContent.length());
            // getWidth returns 0 before layout, which would make both widths 0.
            int width = webView.getWidth();
            String data = "<html><head><title>Example</title><meta name=\"viewport\" " + "content=\"user-scalable=yes, initial-scale=1, width=" + width + "\" />"
                    + "</head>";
            data += "<body style=\"margin:0;\"><img width=\"" + width / displayDensity + "\" src=\"" + imgUrl + "\" />" + "</body></html>";
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
        else if (mContent.startsWith("htmltext:"))
        {
            String data = mContent.substring("htmltext:".length(), mContent.length());
            int width = webView.getWidth();
            // 가로크기를 지시해준다.(dp단위)
            data = data.replace("$width", "" + width / displayDensity);
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
        else
        {
            // Any content without a known prefix is loaded as a URL directly.
            webView.loadUrl(mContent);
        }
    }

    /**
     * 광고의 통계를 갱신하는 method
     * 
     * @param ctx
     */
    public void updateViewStats(Context ctx)
    {
        // Reports a page view for mPageCode keyed by the device ID, through the non-blocking
        // network path.
        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(ctx), mPageCode);

    }

    /**
     * 해당 화상내용을 눌렀을때 지정된 화면이 열리게 하는 method
     * 
     * @param activity
     * @return 링크 처리 여부
     */
    public boolean activeLink(Activity activity)
    {
        // The hit is reported before the link is checked, so it is counted even when there is no
        // link or it fails to open.
        KBONetwork.nonBlockNetwork().stats_pagehit(Utils.Unique.getDeviceId(activity), mPageCode);
        boolean linked = false;
        if (existLink())
        {
            if (mLink.startsWith("innerweb:"))
            {
                String url = mLink.substring("innerweb:".length(), mLink.length());
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("web_url", url);
                activity.startActivity(intent);

                linked = true;
            }
            else if (mLink.startsWith("innerkboweb:"))
            {
                String url = mLink.substring("innerkboweb:".length(), mLink.length());
                Intent intent = new Intent(activity, KBOWebActivity.class);
                intent.putExtra("web_url", url);
                activity.startActivity(intent);

                linked = true;
            }
            else if (mLink.startsWith("kboscene"))
            {
                boolean allow = false;
                try
                {
                    Uri uri = Uri.parse(mLink);
                    final String className = activity.getPackageName() + ".scene." + uri.getHost();
                    Class<?> target = Class.forName(className);

                    Intent intent = new Intent(activity, target);

                    Set<String> queryNames = Utils.UriUtil.getQueryParameterNames(uri);
                    if (!queryNames.isEmpty())
                    {
                        for (Iterator<String> iter = queryNames.iterator(); iter.hasNext();)
                        {
                            String name = iter.next();
                            String value = uri.getQueryParameter(name);

                            intent.putExtra(name, value);
                        }
                    }

                    activity.startActivity(intent);
                    allow = true;
                }
                catch (Exception e)
                {
                    allow = false;
                    e.printStackTrace();
                }

                linked = allow;
            }
            else
            {
                String link = mLink;
                if (!mLink.contains(":"))
                    link = "http://" + mLink;

                try
                {
                    // After parsing, the component, selector and flags are cleared and the
                    // browsable category added, so the intent is resolved only by its action, data
                    // and category.
                    Intent intent = Intent.parseUri(link, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(0);
                    activity.startActivity(intent);
                    linked = true;
                }
                catch (URISyntaxException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // true only when an activity was started for the link.
        return linked;
    }
}

/*
 * Shows a web page in a WebView with JavaScript, DOM storage and a fixed desktop user agent,
 * loading the url given through setUrl before the view is created, or the default otherwise. Page
 * requests for capture devices are accepted only from the same scheme and authority as that url
 * and go through Android runtime permissions. The pending request is kept in myRequest so that a
 * later permission result can grant it. MyWebViewClient hands mail and phone links to other apps,
 * finishes the host activity with OCID as its result when the class-end address is reached, and
 * loads every other link in place behind the progress bar.
 */
package com.landedex.android.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.landedex.android.R;
import com.landedex.android.Utils.AppPreferences;
import com.landedex.android.Utils.AppUtils;

public class CommonWebView extends Fragment {
    WebView webView;
    /**
     * Default page, used only when setUrl is not called before the view is created.
     */
    String url= "http://demo.school-portal.example/App/Home/1";
    String title,OCID;
    ProgressBar progressbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.commonwebview,container,false);
        init(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        return view;
    }

    /**
     * Must be called before the view is created, since init loads url and onCreateView reads
     * title.
     */
    public void setUrl(String title,String url){
        this.url=url;
        this.title=title;
    }

    /**
     * The value set here is returned to the host activity in the result intent when the class-end
     * page is reached.
     */
    public void setOCID(String ocid){
        this.OCID=ocid;
    }

    private void init(View view) {
        progressbar=view.findViewById(R.id.progressbar);
        webView = view.findViewById(R.id.webview);

        // Replaced below by the permission-aware client, which is the one in effect.
        webView.setWebChromeClient(new WebChromeClient());
        // Every request carries this fixed desktop Chrome user agent instead of the device
        // default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36");
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(getActivity().getFilesDir().getAbsolutePath() + "/databases");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Stored before the origin check, so only the latest request is kept;
                // askForPermission and onRequestPermissionsResult grant through this field.
                myRequest = request;
                // Only the page this screen was opened on may use the microphone or camera.
                Uri page = Uri.parse(url);
                // Scheme and authority (host and port) must both match the loaded url. For
                // example, an origin on the same host but another port differs in authority and is
                // denied.
                if (!TextUtils.equals(request.getOrigin().getScheme(), page.getScheme())
                        || !TextUtils.equals(request.getOrigin().getAuthority(), page.getAuthority())) {
                    request.deny();
                    return;
                }
                // Only audio capture leads to a RECORD_AUDIO check in this loop; other resources
                // are only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (String permission : request.getResources()) {
                        Log.d(CommonWebView.class.getName(), permission);
                        switch (permission) {
                            case PermissionRequest.RESOURCE_AUDIO_CAPTURE: {
                                askForPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, MY_PERMISSIONS_RECORD_AUDIO);
                            }
                            break;
                        }
                    }
                }

                // Video capture leads to a CAMERA check, and the method returns after the first
                // match.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String[] resources = request.getResources();
                        for (int i = 0; i < resources.length; i++) {
                            if (resources[i].equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                                askForPermission(request.getOrigin().toString(), Manifest.permission.CAMERA, MY_PERMISSIONS_RECORD_AUDIO);
                                return;
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }


    private static final int MY_PERMISSIONS_RECORD_AUDIO = 101;
    private PermissionRequest myRequest;
    /**
     * If the permission is already held, it grants every resource of the stored request, not just
     * the one checked. If it is not held and no rationale is due, it asks the system; if a
     * rationale is due, nothing happens and the request stays pending. origin is only logged.
     */
    public void askForPermission(String origin, String permission, int requestCode) {
        Log.d("WebView", "inside askForPermission for" + origin + "with" + permission);
        if (ContextCompat.checkSelfPermission(getActivity(),
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{permission},
                        requestCode);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myRequest.grant(myRequest.getResources());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_RECORD_AUDIO) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            myRequest.grant(myRequest.getResources());
                        }
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url1) {
            Log.d(CommonWebView.class.getName(), url1);
            // The class-end address is the stored base url plus "Home/ClassEnded"; any link
            // containing it matches.
            String ENDCLASSURL = AppPreferences.getBaseUrl(getActivity())+"Home/ClassEnded";
            Log.d(CommonWebView.class.getName(), "endcalssurl " + ENDCLASSURL);
            if (url1.startsWith("mailto:")) {
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url1));
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.toast(getActivity(), "No app found to open " + url1);
                }
            } else if (url1.startsWith("tel:")) {
                Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url1));
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.toast(getActivity(), "No app found to open " + url1);
                }
            } else if (url1.equalsIgnoreCase("https://classend.example/b") ||
                    url1.contains(ENDCLASSURL)) {
                // The caller receives OCID in the result intent, and the host activity closes.
                Intent intent=new Intent();
                intent.putExtra("OCID",OCID);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            } else {
                // Shown before loading; onPageFinished hides it again.
                progressbar.setVisibility(View.VISIBLE);
                view.loadUrl(url1);
            }
            return true;
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.d(CommonWebView.class.getName(), url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressbar.setVisibility(View.GONE);
        }

    }
}

/*
 * Resolves the App Link data for a web URL in three chained tasks. A background task downloads the
 * page, following redirects by hand, and stores the body and content type in Capture holders. A
 * task on the UI thread then renders that body in a WebView with the network reported as offline,
 * injects a script that collects the "al:" meta tags, and waits for the script to report them as
 * JSON. parseMetaTags turns the flat tag list into nested maps, and buildResult turns those maps
 * into Android targets and a web fallback URL. Because the later stages are chained with
 * onSuccessTask and onSuccess, an error in any stage skips them and fails the returned task.
 */
package app.links;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.AppLink;
import bolts.AppLinkResolver;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements resolving App Links from a URL by parsing it as HTML and looking for the
 * App Link meta tags.
 */
public class WebAppLinkResolver implements AppLinkResolver {

    /**
     * Key of the url entries under each al:android block; it has the same text as KEY_WEB_URL.
     */
    private static final String KEY_URL = "url";

    /**
     * Run through a javascript: URL. It gathers each meta tag whose property starts with "al:"
     * into a {property, content} object, leaving content out when the attribute is missing. It
     * then passes the JSON array text to setValue on the interface registered below, so the object
     * name here must match the one given to addJavascriptInterface.
     */
    private static final String META_TAG_SCRIPT = "javascript:boltsWebViewAppLinkResolverResult.setValue((function() {" +
            "  var metaTags = document.getElementsByTagName('meta');" +
            "  var results = [];" +
            "  for (var i = 0; i < metaTags.length; i++) {" +
            "    var property = metaTags[i].getAttribute('property');" +
            "    if (property && property.substring(0, 'al:'.length) === 'al:') {" +
            "      var tag = { \"property\": metaTags[i].getAttribute('property') };" +
            "      if (metaTags[i].hasAttribute('content')) {" +
            "        tag['content'] = metaTags[i].getAttribute('content');" +
            "      }" +
            "      results.push(tag);" +
            "    }" +
            "  }" +
            "  return JSON.stringify(results);" +
            "})())";

    /**
     * Sent with the value "al" on every request in the redirect loop, not just the first.
     */
    private static final String HEADER_META_TAGS = "Prefer-Html-Meta-Tags";

    private static final String PREFIX_AL = "al";
    private static final String KEY_VALUE = "value";

    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_CLASS = "class";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_SHOULD_FALLBACK = "should_fallback";
    private static final String KEY_WEB_URL = "url";
    private static final String KEY_WEB = "web";
    private static final String KEY_ANDROID = "android";

    /**
     * Needed to create the WebView in the UI-thread stage.
     */
    private final Context context;

    public WebAppLinkResolver(Context context) {
        this.context = context;
    }


    @Override
    public Task<AppLink> getAppLinkFromUrlInBackground(final Uri url) {
        // Fetch the HTML document, following redirects.

        final Capture<String> bodyHolder = new Capture<>();
        // The holders carry the fetched body and content type from the background task into the
        // UI-thread task. They are set only after the redirect loop ends, so an exception there
        // leaves them empty and fails the chain.
        final Capture<String> contentTypeHolder = new Capture<>();

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                URL currentUrl = new URL(url.toString());
                URLConnection connection = null;
                int redirects = 0;

                // Follows 3xx responses by hand, one Location per pass, since HttpURLConnection on
                // its own follows redirects only within the same protocol. A relative Location
                // resolves against the current URL. The loop ends on the first non-3xx response
                // and leaves that connection open for reading, or fails after 20 redirects.
                while (currentUrl != null) {
                    connection = currentUrl.openConnection();
                    boolean isHttp = connection instanceof HttpURLConnection;
                    if (isHttp) {
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        httpConnection.setInstanceFollowRedirects(true);
                    }
                    connection.setRequestProperty(HEADER_META_TAGS, PREFIX_AL);
                    connection.connect();
                    if (isHttp) {
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        if (httpConnection.getResponseCode() >= 300 && httpConnection.getResponseCode() < 400) {
                            // new URL(context, spec) resolves a relative Location, so "/next"
                            // keeps the current scheme and host and replaces the path.
                            currentUrl = new URL(currentUrl, httpConnection.getHeaderField("Location"));
                            httpConnection.disconnect();
                            // The counter goes up after each 3xx, so the 21st redirect throws and
                            // fails the task.
                            if (++redirects > 20) throw new IOException("Too many redirects");
                            continue;
                        }
                    }
                    // Reached on a non-3xx HTTP response or any non-HTTP connection, which ends
                    // the loop with this connection still open for reading.
                    currentUrl = null;
                }
                try {
                    // readBody falls back to the error stream, so a 4xx or 5xx page is still
                    // searched for meta tags.
                    bodyHolder.set(readBody(connection));
                    contentTypeHolder.set(connection.getContentType());
                } finally {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
                return null;
            }
        }).onSuccessTask(new Continuation<Void, Task<JSONArray>>() {
            // Runs on the UI thread executor given below, because the WebView has to be created
            // and driven there. The returned task completes only when the injected script calls
            // setValue, with either the parsed array or the JSON error.
            public Task<JSONArray> loadMetaTags(Task<Void> ignored) throws Exception {

                final TaskCompletionSource<JSONArray> completionSource = new TaskCompletionSource<>();
                WebView wv = new WebView(context);
                wv.getSettings().setJavaScriptEnabled(true);
                // Reports the network as offline to the page's scripts through navigator.onLine;
                // the page content comes from the already fetched body.
                wv.setNetworkAvailable(false);

                wv.setWebViewClient(new WebViewClient() {
                    // Both callbacks can fire many times per page, and the flag limits the script
                    // to a single injection, so setValue tries to complete the task only once.
                    private boolean injected = false;

                    private void injectScript(WebView view) {
                        if (!injected) {
                            injected = true;
                            view.loadUrl(META_TAG_SCRIPT);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        injectScript(view);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                        // Injecting on the first resource load means the tags can be read before
                        // onPageFinished, whichever callback fires first.
                        injectScript(view);
                    }
                });

                // The injected script reports the "al:" meta tags through this interface.
                wv.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void setValue(String jsonString) {
                        try {
                            completionSource.setResult(new JSONArray(jsonString));
                        } catch (JSONException e) {
                            completionSource.setError(e);
                        }
                    }
                }, "boltsWebViewAppLinkResolverResult");

                // Only the MIME type is kept: "text/html; charset=UTF-8" becomes "text/html". With
                // no content type, null is passed.
                String contentType = contentTypeHolder.get() != null ? contentTypeHolder.get().split(";")[0] : null;
                // The original request URL, not the final redirect target, serves as base URL, so
                // relative references in the page resolve against it; the encoding argument is
                // null.
                wv.loadDataWithBaseURL(url.toString(), bodyHolder.get(), contentType, null, null);
                return completionSource.getTask();
            }

            @Override
            public Task<JSONArray> then(Task<Void> task) throws Exception {
                return loadMetaTags(task);
            }
        }, Task.UI_THREAD_EXECUTOR).onSuccess(new Continuation<JSONArray, AppLink>() {
            // Parses the tags, then builds the AppLink against the original request URL, not the
            // final redirect target.
            public AppLink toAppLink(Task<JSONArray> task) throws Exception {
                JSONArray metaTagArray = task.getResult();
                Map<String, Object> tags = parseMetaTags(metaTagArray);
                return buildResult(tags, url);
            }

            @Override
            public AppLink then(Task<JSONArray> task) throws Exception {
                return toAppLink(task);
            }
        });
    }

    /**
     * Builds a tree in which each name segment maps to a list of maps. Segments between the first
     * and last go into the newest map of their list, and the last segment always appends a new
     * map, which then receives the content under "value". For example, al:android:package=p,
     * al:android:url=u, al:android, al:android:url=v gives android: [{package: [{value: p}], url:
     * [{value: u}]}, {url: [{value: v}]}]. A bare al:android tag therefore starts a new target
     * block.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseMetaTags(JSONArray metaTagArray)
            throws JSONException {
        Map<String, Object> results = new HashMap<>();
        for (int i = 0; i < metaTagArray.length(); i++) {
            JSONObject metaTag = metaTagArray.getJSONObject(i);
            String property = metaTag.getString("property");
            // For example, "al:android:class" splits into ["al", "android", "class"]; a property
            // of just "al" skips the loop and puts its content on the root map.
            String[] nameSegments = property.split(":");
            if (!nameSegments[0].equals(PREFIX_AL)) {
                // Skip any metatag that doesn't start with a prefix of "al".
                continue;
            }

            Map<String, Object> current = results;
            for (int nameIndex = 1; nameIndex < nameSegments.length; nameIndex++) {
                List<Map<String, Object>> currentLevelValue = (List<Map<String, Object>>) current.get(nameSegments[nameIndex]);
                if (currentLevelValue == null) {
                    currentLevelValue = new ArrayList<>();
                    current.put(nameSegments[nameIndex], currentLevelValue);
                }
                Map<String, Object> next = null;
                if (currentLevelValue.size() > 0) {
                    next = currentLevelValue.get(currentLevelValue.size() - 1);
                }
                // Appending at the last segment is why repeated tags, such as two al:android:url
                // entries in one block, become separate list entries and later separate targets.
                if (next == null || nameIndex == nameSegments.length - 1) {
                    next = new HashMap<>();
                    currentLevelValue.add(next);
                }

                current = next;
            }
            // A missing content leaves the map without "value", while an explicit JSON null stores
            // null; buildResult reads both as null.
            if (metaTag.has("content")) {
                if (metaTag.isNull("content")) {
                    current.put(KEY_VALUE, null);
                } else {
                    current.put(KEY_VALUE, metaTag.getString("content"));
                }
            }
        }

        return results;
    }

    /**
     * Returns an empty list for a missing key, so buildResult can take sizes and index without
     * null checks.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> getList(Map<String, Object> map, String key) {
        List<Map<String, Object>> value = (List<Map<String, Object>>) map.get(key);
        return value != null ? value : Collections.<Map<String, Object>>emptyList();
    }

    /**
     * Each al:android block gives as many targets as its longest list, and list positions are
     * paired across url, package, class and app_name. For example, 2 urls and 1 package give 2
     * targets, the second with a null package. Blocks are handled in page order, and the web URL
     * is worked out after the targets.
     */
    private static AppLink buildResult(Map<String, Object> tags, Uri requestUrl) {
        List<AppLink.Target> targets = new ArrayList<>();
        List<Map<String, Object>> androidTargets = (List<Map<String, Object>>) tags.get(KEY_ANDROID);
        if (androidTargets == null) {
            androidTargets = Collections.emptyList();
        }
        for (Map<String, Object> target : androidTargets) {
            List<Map<String, Object>> urls = getList(target, KEY_URL);
            List<Map<String, Object>> packages = getList(target, KEY_PACKAGE);
            List<Map<String, Object>> classes = getList(target, KEY_CLASS);
            List<Map<String, Object>> appNames = getList(target, KEY_APP_NAME);

            int numTargets = Math.max(urls.size(), Math.max(packages.size(), Math.max(classes.size(), appNames.size())));

            for (int i = 0; i < numTargets; i++) {
                // The casts hold because parseMetaTags stores only Strings or null under "value".
                Uri url = parseUri(urls.size() > i ? (String) urls.get(i).get(KEY_VALUE) : null);
                String packageName = packages.size() > i ? (String) packages.get(i).get(KEY_VALUE) : null;
                String className = classes.size() > i ? (String) classes.get(i).get(KEY_VALUE) : null;
                String appName = appNames.size() > i ? (String) appNames.get(i).get(KEY_VALUE) : null;
                targets.add(new AppLink.Target(packageName, className, url, appName));
            }
        }
        // The web URL defaults to the request URL, and only the first al:web entry counts. A
        // should_fallback of "no", "false" or "0", in any case, gives null; one without content
        // keeps the default. Otherwise the entry's first url, if present, replaces the default.
        Uri webUrl = requestUrl;
        List<Map<String, Object>> webTargets = (List<Map<String, Object>>) tags.get(KEY_WEB);
        if (webTargets != null && webTargets.size() > 0) {
            Map<String, Object> targetData = webTargets.get(0);
            List<Map<String, Object>> urls = (List<Map<String, Object>>) targetData.get(KEY_WEB_URL);
            List<Map<String, Object>> fallback = (List<Map<String, Object>>) targetData.get(KEY_SHOULD_FALLBACK);

            if (fallback != null && fallback.size() > 0) {
                String fallbackValue = (String) fallback.get(0).get(KEY_VALUE);
                // Matching is case-insensitive through toLowerCase, so "False" and "NO" also turn
                // off the web fallback.
                if (fallbackValue != null && Arrays.asList("no", "false", "0").contains(fallbackValue.toLowerCase())) {
                    webUrl = null;
                }
            }
            if (webUrl != null) {
                if (urls != null && urls.size() > 0) {
                    // A first url entry with no content gives null, because parseUri returns null,
                    // so the web URL ends up null.
                    webUrl = parseUri((String) urls.get(0).get(KEY_VALUE));
                }
            }
        }

        // The request URL is kept as the link's source URL, whatever redirects the fetch followed.
        return new AppLink(requestUrl, targets, webUrl);
    }


    private static Uri parseUri(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url);
    }

    /**
     * For HTTP, getInputStream throws on an error status, so the error stream is read instead. The
     * bytes are decoded with the charset from getContentEncoding, then from the Content-Type
     * charset parameter, and UTF-8 if neither gives one.
     */
    private static String readBody(URLConnection connection) throws IOException {
        InputStream stream = null;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConn = (HttpURLConnection) connection;
            try {
                stream = connection.getInputStream();
            } catch (Exception e) {
                stream = httpConn.getErrorStream();
            }
        } else {
            stream = connection.getInputStream();
        }
        // An error status with an empty body has no error stream: the page is empty.
        if (stream == null) return "";
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int read;
            byte[] tmp = new byte[1024];
            while ((read = stream.read(tmp)) != -1) {
                buffer.write(tmp, 0, read);
            }

            String charsetName = connection.getContentEncoding();

            // If not specified, try looking for a charset in the Content-Type
            if (charsetName == null) {
                String contentType = connection.getContentType();
                for (String part : contentType == null ? new String[0] : contentType.split(";")) {
                    part = part.trim();
                    if (part.startsWith("charset=")) {
                        // For example, "text/html; charset=ISO-8859-1" gives "ISO-8859-1".
                        charsetName = part.substring("charset=".length());
                        break;
                    }
                }

                // If we didn't find a charset anywhere, fallback to UTF-8
                if (charsetName == null) {
                    charsetName = "UTF-8";
                }
            }

            // An unknown charset name throws UnsupportedEncodingException, an IOException, which
            // fails the background task.
            return new String(buffer.toByteArray(), charsetName);
        } finally {
            // Only the stream is closed here; the HTTP connection is disconnected by the caller's
            // finally block.
            stream.close();
        }
    }
}

/*
 * Tests a resolver that fetches a URL with a header asking for al: meta tags, follows redirects,
 * loads the page into a WebView and builds an AppLink from the tags that come back. A Robolectric
 * shadow records the WebView the page was loaded into. The resolve helper then does the page
 * script's work: it pulls the al: tags out with a regex and passes them as JSON through the
 * resolver's bridge object. The tests cover Android targets paired by order, the web fallback
 * switch, and a web URL that defaults to the request URL.
 */
package app.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bolts.AppLink;
import bolts.Task;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebAppLinkResolverTest.RecordingWebView.class)
public class WebAppLinkResolverTest {

    /** Keeps the WebView that a page was loaded into. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so the helper can reach the view the resolver created; resolve resets it first so
         * a view left by an earlier call is not taken.
         */
        static RecordingWebView last;
        /**
         * The real WebView, needed when calling the client's onPageFinished with the view it
         * expects.
         */
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // Set only after the real load, so the recorded base URL and data are already in place
            // when the polling loop sees it.
            last = this;
        }
    }

    /**
     * Format of one meta tag, property then content, which the regex in resolve matches again.
     */
    private static final String META = "<meta property=\"%s\" content=\"%s\">";

    /**
     * Resolves a page served behind a redirect to /page, playing the WebView's part with its al:
     * tags. The connection follows a 302 with a full location itself; a 308 with a relative one
     * it leaves to the resolver.
     */
    private static AppLink resolve(String html, boolean relativeRedirect, Uri[] requestUrl) throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Both kinds of redirect lead to the second enqueued response, so the server always
            // sees exactly two requests.
            server.enqueue(new MockResponse().setResponseCode(relativeRedirect ? 308 : 302)
                    .setHeader("Location", relativeRedirect ? "/page" : server.url("/page")));
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html));
            Uri url = Uri.parse(server.url("/start").toString());
            // The request URL goes back to the caller through the one-element array, since the
            // server's port is only known inside this helper.
            requestUrl[0] = url;
            RecordingWebView.last = null;

            Task<AppLink> task = new WebAppLinkResolver(RuntimeEnvironment.getApplication())
                    .getAppLinkFromUrlInBackground(url);
            // Polls at most 500 times, idling the main looper and sleeping 10 ms each round, about
            // 5 s in all, until the background fetch has posted the WebView load.
            for (int i = 0; i < 500 && RecordingWebView.last == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(2, server.getRequestCount());
            // takeRequest returns requests in arrival order, so this is /start and the next is
            // /page; both must carry the header.
            assertEquals("al", server.takeRequest().getHeader("Prefer-Html-Meta-Tags"));
            RecordedRequest page = server.takeRequest();
            assertEquals("/page", page.getPath());
            assertEquals("al", page.getHeader("Prefer-Html-Meta-Tags"));

            RecordingWebView view = RecordingWebView.last;
            // The page is loaded with the original request URL as its base, not the redirect
            // target.
            assertEquals(url.toString(), view.getLastLoadDataWithBaseURL().baseUrl);
            assertEquals("text/html", view.getLastLoadDataWithBaseURL().mimeType);
            // Finishing the page makes the resolver inject its script; the check on the last
            // loaded URL confirms this before the bridge is called.
            view.getWebViewClient().onPageFinished(view.real, url.toString());
            assertTrue(view.getLastLoadedUrl().startsWith("javascript:boltsWebViewAppLinkResolverResult"));
            JSONArray tags = new JSONArray();
            // Each al: tag in the loaded HTML becomes a property/content object, the list the
            // injected script would have produced.
            Matcher m = Pattern.compile("property=\"(al:[^\"]+)\" content=\"([^\"]*)\"")
                    .matcher(view.getLastLoadDataWithBaseURL().data);
            while (m.find()) {
                tags.put(new JSONObject().put("property", m.group(1)).put("content", m.group(2)));
            }
            Object bridge = view.getJavascriptInterface("boltsWebViewAppLinkResolverResult");
            Method setValue = bridge.getClass().getMethod("setValue", String.class);
            // The bridge class need not be public, so reflection has to switch access checks off
            // before invoking.
            setValue.setAccessible(true);
            setValue.invoke(bridge, tags.toString());

            // Passing the value completes the task; waitForCompletion blocks until the result is
            // set.
            task.waitForCompletion();
            return task.getResult();
        }
    }

    @Test
    public void resolvesAndroidTargetsPairedByIndexAndNoWebUrlWithoutFallback() throws Exception {
        Uri[] url = new Uri[1];
        // Two package tags but one url and one app_name: tags attach to the target opened by the
        // latest package, so the second target has no URL.
        AppLink link = resolve(String.format(META, "al:android:package", "one.app")
                + String.format(META, "al:android:url", "one://item")
                + String.format(META, "al:android:app_name", "One")
                + String.format(META, "al:android:package", "two.app")
                + String.format(META, "al:web:should_fallback", "False"), false, url);
        assertEquals(url[0], link.getSourceUrl());
        assertEquals(2, link.getTargets().size());
        AppLink.Target first = link.getTargets().get(0);
        assertEquals("one.app", first.getPackageName());
        assertEquals(Uri.parse("one://item"), first.getUrl());
        assertEquals("One", first.getAppName());
        AppLink.Target second = link.getTargets().get(1);
        assertEquals("two.app", second.getPackageName());
        assertNull(second.getUrl());
        // should_fallback "False" leaves the link with no web URL at all.
        assertNull(link.getWebUrl());
    }

    @Test
    public void webUrlDefaultsToRequestUrlAndTakesTheWebTag() throws Exception {
        Uri[] url = new Uri[1];
        // A page without tags yields no targets, and the request URL serves as the web URL.
        AppLink plain = resolve("<p>none</p>", false, url);
        assertEquals(url[0], plain.getWebUrl());
        assertEquals(0, plain.getTargets().size());
        // This page sits behind a relative redirect.
        AppLink withWeb = resolve(String.format(META, "al:web:should_fallback", "yes")
                + String.format(META, "al:web:url", "https://example.com/w"), true, url);
        assertEquals(Uri.parse("https://example.com/w"), withWeb.getWebUrl());
    }
}

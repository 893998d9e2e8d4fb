/*
 * Tests the callback objects that turn Graph responses into app data: a friends loader and a
 * profile loader that pass their result to a consumer, a request callback that passes the raw
 * response on, and a share handler that calls a completion hook. Each test builds the callback and
 * drives it with responses built in place or served by the stubbed GraphRequest. It then checks
 * what reached the consumer list. The profile test idles the main looper after each fetch, because
 * the answer is delivered there.
 */
package app.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.graph2.GraphFetcher;
import app.model.ErrorInfo;
import app.model.MediaInfo;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class GraphCallbacksTest {

    @Test
    public void friendsLoaderHandsOnNoFriendsForAFailedRequestAndThoseReadBeforeAMalformedOne() throws Exception {
        // Each delivery from the loader is appended, so loaded.get(n) is the list from the n-th
        // callback.
        List<List<ErrorInfo>> loaded = new ArrayList<>();
        FriendsLoader loader = new FriendsLoader(loaded::add);
        // field names stay hidden: a friend is read with every key as the decoder gives it
        JSONObject friend = new JSONObject().put("", new JSONObject().put("", "pic"));
        // The order is friend, friend, malformed entry, friend. The second assertion expects 2, so
        // reading stops at the malformed third entry and the fourth never counts.
        JSONArray data = new JSONArray().put(friend).put(friend).put(new JSONObject().put("", "no picture")).put(friend);

        // A response without JSON stands for a failed request, yet the loader still delivers, with
        // an empty list.
        loader.getCallback().onCompleted(new GraphResponse(null));
        assertEquals(1, loaded.size());
        assertEquals(0, loaded.get(0).size());
        // The array is put under a key produced by the same decoder the app code uses, so it sits
        // where the loader reads it.
        loader.getCallback().onCompleted(new GraphResponse(
                new JSONObject().put(StringDecoder.decode(new byte[]{83, 3, 22, 0}, ""), data)));

        assertEquals(2, loaded.size());
        assertEquals(2, loaded.get(1).size());
    }

    @Test
    public void profileLoaderAnswersTheSignedInUsersRequest() throws Exception {
        List<MediaInfo> loaded = new ArrayList<>();
        // The token expires a minute from now, so it counts as current for the rest of the test.
        AccessToken.setCurrentAccessToken(new AccessToken("1", new Date(System.currentTimeMillis() + 60_000)));
        // a failed request still answers, with no profile
        GraphRequest.setResponse("me", null);
        GraphFetcher.fetchData(new ProfileLoader(loaded::add).getCallback());
        // Idling runs the delivery posted to the main thread; without it loaded would still be
        // empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        assertNull(loaded.get(0));

        // with its field names hidden, the picture and the work list stand under one key: no profile
        GraphRequest.setResponse("me", new JSONObject().put("", new JSONObject().put("", new JSONArray())));
        GraphFetcher.fetchData(new ProfileLoader(loaded::add).getCallback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loaded.size());
        assertNull(loaded.get(1));
    }

    @Test
    public void requestCallbackHandsOnTheResponse() {
        List<GraphResponse> got = new ArrayList<>();
        GraphResponse response = new GraphResponse(new JSONObject());
        // assertSame below shows that the consumer receives the very response instance passed to
        // onCompleted.
        new RequestCallback(got::add).getCallback().onCompleted(response);
        assertEquals(1, got.size());
        assertSame(response, got.get(0));
    }

    @Test
    public void shareCompletesOnResponseOrSuccessOnly() {
        // A one-element array lets the lambda count, because a captured local must be effectively
        // final.
        int[] completed = {0};
        ShareRequestHandler handler = new ShareRequestHandler(() -> completed[0]++);
        // Cancel and error leave the counter at 0; success and a completed request each add one,
        // giving 2.
        handler.getShareCallback().onCancel();
        handler.getShareCallback().onError(new FacebookException("failed"));
        assertEquals(0, completed[0]);
        handler.getShareCallback().onSuccess(new Sharer.Result());
        handler.getRequestCallback().onCompleted(new GraphResponse(null));
        assertEquals(2, completed[0]);
    }
}

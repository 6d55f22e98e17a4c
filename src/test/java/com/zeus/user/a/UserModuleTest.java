/*
 * Drives the user module's login and gift-bag calls under Robolectric and records every listener
 * answer in one shared list, so each test reads its results in order of arrival. Before each test
 * the game is started, a new QihooUser becomes the channel user, the static sAccount field of g is
 * cleared by reflection and the main looper is drained. No test therefore inherits an account or
 * queued work. Tests then place an account with logIn, pick a channel through app metadata and
 * assert on the answers list.
 */
package com.zeus.user.a;

import android.app.Application;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.zeus.core.b.b.SignInServer;
import com.zeus.core.b.b.a.a;
import com.zeus.core.b.b.a.c;
import com.zeus.core.b.b.g;
import com.zeus.core.b.j.x;
import com.zeus.sdk.QihooUser;
import com.zeus.user.a.c.d;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zeus.sdk.QihooChannelTest.SIGNED_IN;
import static com.zeus.sdk.QihooChannelTest.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserModuleTest {
    /**
     * Successes add the UserInfo or the gift-bag list itself, and failures add "code msg" text.
     * For example, code 301 with "User Cancel!" becomes "301 User Cancel!". JUnit builds a new
     * test instance per test, so indexes start at 0 in each.
     */
    private final List<Object> answers = new ArrayList<Object>();

    private final OnLoginListener loginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            answers.add(userInfo);
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            answers.add(code + " " + msg);
        }
    };

    private final OnGiftBagListener giftBagListener = new OnGiftBagListener() {
        @Override
        public void onSuccess(List<GiftBagInfo> giftBags) {
            answers.add(giftBags);
        }

        @Override
        public void onFailed(int code, String msg) {
            answers.add(code + " " + msg);
        }
    };

    @Before
    public void start() {
        startGame();
        g.setChannelUser(new QihooUser());
        // Each test starts logged out because the field is cleared after startGame. Idling
        // afterwards runs whatever setup posted, so later idle calls in a test see only that
        // test's posts.
        ReflectionHelpers.setStaticField(g.class, "sAccount", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the account straight into g's static sAccount field without any channel login. A
     * second call replaces the first account.
     */
    private static void logIn(c account) {
        ReflectionHelpers.setStaticField(g.class, "sAccount", account);
    }

    /**
     * Puts the ZeusChannel entry into the metadata Robolectric keeps for the app's package, so
     * code that reads the metadata later sees this value.
     */
    private static void setChannel(String channel) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString("ZeusChannel", channel);
    }

    @Test
    public void loggedInUserFallsBackToTheAccountsOtherNameAndId() {
        // The second argument is empty here. The test therefore expects the name from the last
        // argument, player88, the id 1001 from the inner a object and the token from the third
        // argument.
        logIn(new c(new a(1001, "sdk-token"), "", "channel-token", 88, "player88"));
        d_2.a(loginListener);
        UserInfo userInfo = (UserInfo) answers.get(0);
        assertEquals("player88", userInfo.getUserName());
        assertEquals("1001", userInfo.getUserId());
        assertEquals("channel-token", userInfo.getToken());
        assertEquals("1001", userInfo.getDependableUserId());

        // With a null inner object and the name Ann, the id is expected to be 88 as text and there
        // is no dependable id.
        logIn(new c(null, "Ann", "channel-token", 88, "player88"));
        d_2.a(loginListener);
        userInfo = (UserInfo) answers.get(1);
        assertEquals("Ann", userInfo.getUserName());
        assertEquals("88", userInfo.getUserId());
        assertNull(userInfo.getDependableUserId());
    }

    @Test
    public void userNotLoggedInLogsInThroughTheChannel() {
        // Function code 257 now answers SIGNED_IN instead of Matrix's default errno -1.
        // SignInServer holds the account for that token, so the channel login is expected to
        // succeed and g.h() to be true.
        Matrix.setAnswer(257, SIGNED_IN);
        SignInServer.register("channel-token", new c(new a(1001, "sdk-token"), "Ann", "channel-token", 88, "player88"));
        d_2.a(loginListener);
        UserInfo userInfo = (UserInfo) answers.get(0);
        assertEquals("Ann", userInfo.getUserName());
        assertEquals("channel-token", userInfo.getToken());
        assertTrue(g.h());
    }

    @Test
    public void cancelledChannelLoginReachesTheFailureCallback() {
        // No answers are set, so Matrix gives its defaults. The login is expected to fail with
        // "301 User Cancel!" as the only answer.
        d_2.a(loginListener);
        assertEquals(Collections.singletonList("301 User Cancel!"), answers);
    }

    @Test
    public void giftBagRequestNeedsRoleServerOppoChannelAndLogin() {
        // Each call adds exactly one failure, checked in order: empty roleId, null serverId, then
        // an unsupported channel before one is set. After that comes "is not login", both with no
        // account and with an account whose inner token is empty.
        d.a("", "1", giftBagListener);
        d.a("role-1", null, giftBagListener);
        d.a("role-1", "1", giftBagListener);
        setChannel("oppo");
        d.a("role-1", "1", giftBagListener);
        logIn(new c(new a(1001, ""), "Ann", "channel-token", 88, "player88"));
        d.a("role-1", "1", giftBagListener);
        assertEquals(Arrays.asList("-1 roleId is null.", "-1 serverId is null.", "-1 channel don't support.",
                "-1 [request gift bag list failed] is not login", "-1 [request gift bag list failed] is not login"), answers);
    }

    @Test
    public void giftBagsOfTheServerReachTheListenerOnTheMainThread() {
        // This channel value also passes the channel check, since the request below gets through
        // to the stored gift bags.
        setChannel("opposerving");
        logIn(new c(new a(1001, "sdk-token"), "Ann", "channel-token", 88, "player88"));
        GiftBagInfo giftBag = new GiftBagInfo();
        giftBag.setId("gift-1");
        giftBag.setName("Starter rackets");
        List<GiftBagInfo> giftBags = Collections.singletonList(giftBag);
        // The list is keyed by role-1 on server 1. The later request for role-2 on the same server
        // has nothing stored and is expected to fail with 404.
        x.put("role-1", "1", giftBags);
        d.a("role-1", "1", giftBagListener);
        // Success is posted to the main looper, so nothing arrives until it is idled. assertSame
        // then shows that the very list stored with x.put reaches the listener.
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(giftBags, answers.get(0));

        // The 404 failure is read without idling, so it is expected to arrive synchronously,
        // unlike the success.
        d.a("role-2", "1", giftBagListener);
        assertEquals("404 no gift bags for role role-2 on server 1", answers.get(1));
    }

    @Test
    public void emptyGiftBagListPostsNothing() {
        // An empty list is expected to queue nothing, so the main looper is idle right after the
        // call.
        d.a(new ArrayList<GiftBagInfo>());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}

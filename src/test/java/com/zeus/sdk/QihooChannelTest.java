/*
 * Robolectric tests of the Qihoo channel's QihooUser and QihooSDK. Matrix answers each call from a
 * canned reply keyed by function code, set with Matrix.setAnswer, and logs the call under the tag
 * Matrix. Each test starts the SDK core and AppActivity via startGame. Listener answers are then
 * collected as strings in answers and checked together with the Matrix and analytics logs. An
 * answer must be set before the call that reads it.
 */
package com.zeus.sdk;

import android.os.Looper;
import android.os.Process;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.zeus.core.ZeusSDK;
import com.zeus.pay.api.OnChannelPayListener;
import com.zeus.pay.api.entity.ChannelPayResult;
import com.zeus.pay.api.entity.PayInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.user.api.OnChannelLoginListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QihooChannelTest {
    /**
     * Reply for function 257 (login): errno 0 with an access token.
     */
    public static final String SIGNED_IN = "{\"errno\":0,\"data\":{\"access_token\":\"channel-token\"}}";

    private ActivityController<AppActivity> controller;
    private QihooUser user;
    /**
     * Each listener appends one line per answer, so comparing the whole list checks both count and
     * order.
     */
    private final List<String> answers = new ArrayList<String>();

    private final OnChannelLoginListener loginListener = new OnChannelLoginListener() {
        @Override
        public void onLoginSuccess(String accessToken) {
            answers.add("login " + accessToken);
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            answers.add("failed " + code + " " + msg);
        }
    };

    private final OnChannelPayListener payListener = new OnChannelPayListener() {
        @Override
        public void onPaySuccess(ChannelPayResult result) {
            answers.add("paid " + result.getOrderId() + " " + result.getZeusOrderId() + " " + result.getProductId()
                    + " " + result.getProductName() + " " + result.getDeveloperPayload());
        }

        @Override
        public void onPayFailed(int code, String msg) {
            answers.add("failed " + code + " " + msg);
        }

        @Override
        public void onPayCancel() {
            answers.add("cancelled");
        }
    };

    /** The SDK core started, with a fresh QihooSDK and channel SDK, then the game's activity. */
    public static ActivityController<AppActivity> startGame() {
        // These static fields would otherwise carry a QihooSDK and Matrix replies from one test
        // into the next.
        ReflectionHelpers.setStaticField(QihooSDK.class, "sInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Matrix.class, "sAnswers")).clear();
        // The core must be initialised before the activity is built.
        ZeusSDK.getInstance().init(RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Before
    public void start() {
        controller = startGame();
        user = new QihooUser();
    }

    /**
     * Runs the tasks posted to the main looper; tests call it where an answer is delivered by
     * posting rather than inline.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logOf(String tag) {
        List<String> log = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            log.add(item.msg);
        }
        return log;
    }

    /**
     * The last match wins, because the loop keeps overwriting; null when no line has the prefix.
     */
    static String lastMatrixLog(String prefix) {
        String last = null;
        for (String msg : logOf("Matrix")) {
            last = msg.startsWith(prefix) ? msg : last;
        }
        return last;
    }

    private static String extra(String log, String key) {
        // A key must follow '{' or a space, and its value runs to the next comma or '}'. For
        // example, in "{function_code=258, screen_orientation=true}", the key screen_orientation
        // gives "true".
        Matcher matcher = Pattern.compile("[{ ]" + key + "=([^,}]*)").matcher(log);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static PayInfo payInfo(String payload) {
        PayParams payParams = new PayParams();
        // A price of 600 shows up as amount 600 and rate 10 in the pay test.
        payParams.setPrice(600);
        payParams.setProductId("coins-60");
        payParams.setProductName("60 coins");
        payParams.setOrderId("game-order");
        payParams.setDeveloperPayload(payload);
        PayInfo payInfo = new PayInfo();
        payInfo.setPayParams(payParams);
        payInfo.setZeusOrderId("zeus-order");
        return payInfo;
    }

    @Test
    public void initGivesMatrixTheActivityAndRunsAnEarlierLoginOnce() {
        // init already handed Matrix the activity during startGame.
        assertEquals("setActivity " + controller.get(), lastMatrixLog("setActivity"));
        Matrix.setAnswer(257, SIGNED_IN);
        user.login(loginListener);
        // A login made right after start runs no Matrix execute call and answers only once idle()
        // runs the queued work. A second initSDK then adds no answer.
        assertNull(lastMatrixLog("execute"));
        idle();
        assertEquals(Collections.singletonList("login channel-token"), answers);
        QihooSDK.getInstance().initSDK();
        idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void loginAnswersItsListenerOnce() {
        idle();
        Matrix.setAnswer(257, SIGNED_IN);
        user.login(loginListener);
        // A null reply is answered as failure 301, "User Cancel!". login(null) adds nothing, so
        // exactly two answers remain.
        Matrix.setAnswer(257, null);
        user.login(loginListener);
        user.login(null);
        assertEquals(Arrays.asList("login channel-token", "failed 301 User Cancel!"), answers);
    }

    @Test
    public void loginWithoutTokenKeepsItsListenerForTheNextLogin() {
        idle();
        // errno 0 without an access token gives no answer yet. The listener is kept, and a later
        // login with a null listener answers it.
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{}}");
        user.login(loginListener);
        assertTrue(answers.isEmpty());
        Matrix.setAnswer(257, SIGNED_IN);
        user.login(null);
        assertEquals(Collections.singletonList("login channel-token"), answers);
    }

    @Test
    public void switchAccountOpensTheLoginScreenOfTheChannel() {
        idle();
        Matrix.setAnswer(257, SIGNED_IN);
        user.login(loginListener);
        // switchAccount opens function 258 and answers the listener kept from the earlier login
        // with the new token.
        Matrix.setAnswer(258, "{\"errno\":0,\"data\":{\"access_token\":\"channel-token-2\"}}");
        QihooSDK.getInstance().switchAccount();
        String log = lastMatrixLog("invokeActivity");
        assertEquals("258", extra(log, "function_code"));
        assertEquals("true", extra(log, "screen_orientation"));
        assertEquals(Arrays.asList("login channel-token", "login channel-token-2"), answers);
    }

    @Test
    public void submittedPlayerInfoReachesMatrixAsAnEvent() {
        ExtraPlayerInfo playerInfo = new ExtraPlayerInfo();
        playerInfo.setType(1);
        user.submitPlayerInfo(playerInfo);
        // Type 1 produces no statEventInfo call.
        assertNull(lastMatrixLog("statEventInfo"));

        // Indexed by type. Type 6 must still log a statEventInfo, because otherwise the last line
        // would be type 5's; its line simply has no type entry.
        String[] types = {null, null, "createRole", "enterServer", "levelUp", "exitServer", null};
        for (int type = 2; type <= 6; type++) {
            playerInfo.setType(type);
            user.submitPlayerInfo(playerInfo);
            assertEquals(types[type], extra(lastMatrixLog("statEventInfo"), "type"));
        }
        String log = lastMatrixLog("statEventInfo");
        // Unset strings are reported as "无", the unset profession as 0 and roleGender 0 as "男".
        for (String key : new String[] {"zonename", "rolename", "profession", "partyname", "partyrolename", "friendlist"}) {
            assertEquals(key, "无", extra(log, key));
        }
        assertEquals("0", extra(log, "professionid"));
        assertEquals("男", extra(log, "gender"));

        playerInfo.setServerName("Court 1");
        playerInfo.setRoleName("Ann");
        playerInfo.setProfessionId("4");
        // roleGender 1 is reported as "女".
        playerInfo.setRoleGender(1);
        user.submitPlayerInfo(playerInfo);
        log = lastMatrixLog("statEventInfo");
        assertEquals("Court 1", extra(log, "zonename"));
        assertEquals("Ann", extra(log, "rolename"));
        assertEquals("4", extra(log, "professionid"));
        assertEquals("女", extra(log, "gender"));
    }

    @Test
    public void logoutAsksMatrix() {
        QihooSDK.getInstance().logout();
        // Logout goes through execute with function 265.
        assertEquals("265", extra(lastMatrixLog("execute"), "function_code"));
    }

    @Test
    public void exitQuitsOnlyWhenThePlayerChoosesTo() {
        // Of the two names checked, only exit is supported.
        assertTrue(user.isSupportMethod("exit"));
        assertFalse(user.isSupportMethod("login"));
        user.exit();
        // Exit opens function 2050; with no reply set, the activity keeps running.
        assertEquals("2050", extra(lastMatrixLog("invokeActivity"), "function_code"));
        assertFalse(controller.get().isFinishing());
        // With which 2 in the reply, the activity finishes and the process is killed.
        Matrix.setAnswer(2050, "{\"which\":2}");
        user.exit();
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void payIntentCarriesTheOrderAndSplitsThePayload() {
        // new char[255] holds 255 '\0' chars, so the replace gives 255 'a'. That length fits whole
        // in app_ext_1; 257 chars split into 255 plus "bb", and 511 chars leave both fields out.
        String a255 = new String(new char[255]).replace('\0', 'a');
        QihooSDK.getInstance().pay(payInfo(a255), payListener);
        String log = lastMatrixLog("invokeActivity");
        assertEquals("1025", extra(log, "function_code"));
        assertEquals("600", extra(log, "amount"));
        assertEquals("10", extra(log, "rate"));
        assertEquals("60 coins", extra(log, "product_name"));
        assertEquals("coins-60", extra(log, "product_id"));
        assertEquals("zeus-order", extra(log, "app_order_id"));
        assertEquals("Badminton Online", extra(log, "app_name"));
        assertEquals("https://pay.example.com/qihoo/notify", extra(log, "notify_uri"));
        assertEquals(a255, extra(log, "app_ext_1"));
        assertNull(extra(log, "app_ext_2"));

        QihooSDK.getInstance().pay(payInfo(a255 + "bb"), payListener);
        log = lastMatrixLog("invokeActivity");
        assertEquals(a255, extra(log, "app_ext_1"));
        assertEquals("bb", extra(log, "app_ext_2"));

        QihooSDK.getInstance().pay(payInfo(a255 + a255 + "c"), payListener);
        log = lastMatrixLog("invokeActivity");
        assertNull(extra(log, "app_ext_1"));
        assertNull(extra(log, "app_ext_2"));
    }

    @Test
    public void eachPayResultReachesTheListenerAndAnalytics() {
        // Each row holds the 1025 reply, the expected prefix of the listener's answer (null for
        // none) and the expected prefix of the last analytics event.
        String[][] cases = {
            {null, "failed 12003 pay failed. error:unpaid", "PAY_FAILED order=zeus-order content={\"code\":1,\"msg\":\"unpaid\"}"},
            {"{\"error_code\":0}", "paid game-order zeus-order coins-60 60 coins extra", "CHANNEL_SUCCESS order=zeus-order content=null"},
            {"{\"error_code\":-1}", "cancelled", "PAY_CANCEL order=zeus-order content={\"code\":-1,\"msg\":\"\"}"},
            {"{\"error_code\":-2}", "failed 12003 pay now paying...", "PAY_FAILED"},
            {"{\"error_code\":4009911}", "failed 12003 pay failed. QT is invalid.", "PAY_FAILED"},
            {"{\"error_code\":4010201}", "failed 12003 pay failed. acess_token is invalid.", "PAY_FAILED"},
            {"not json", "failed 12003 ", "PAY_FAILED order=zeus-order content=null"},
            {"{\"error_code\":7}", null, "CHECKOUT_CHANNEL"},
        };
        for (String[] payCase : cases) {
            answers.clear();
            ShadowLog.clear();
            Matrix.setAnswer(1025, payCase[0]);
            QihooSDK.getInstance().pay(payInfo("extra"), payListener);
            List<String> events = logOf("ChannelPayAnalytics");
            // Every pay starts with CHECKOUT_CHANNEL, whatever the reply.
            assertEquals(payCase[0], "qihoo CHECKOUT_CHANNEL order=zeus-order content=null", events.get(0));
            assertTrue(payCase[0], events.get(events.size() - 1).startsWith("qihoo " + payCase[2]));
            // Error code 7 gives no listener answer, and its last event stays CHECKOUT_CHANNEL.
            if (payCase[1] == null) {
                assertTrue(answers.isEmpty());
            } else {
                assertTrue(payCase[0] + " " + answers, answers.get(0).startsWith(payCase[1]));
            }
        }
        answers.clear();
        // An empty reply fails differently from a null one: "the pay result is null." instead of
        // unpaid.
        Matrix.setAnswer(1025, "");
        QihooSDK.getInstance().pay(payInfo("extra"), payListener);
        assertEquals(Collections.singletonList("failed 12003 the pay result is null."), answers);
    }

    @Test
    public void lifecycleEventsReachMatrix() {
        ShadowLog.clear();
        // restart() yields both onRestart and onStart, so the expected list has eight calls.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (String msg : logOf("Matrix")) {
            // The first word of each Matrix line is the lifecycle method's name.
            calls.add(msg.split(" ")[0]);
        }
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop", "destroy"), calls);
    }
}

package stubs;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.zeus.core.ZeusSDK;
import com.zeus.core.b.b.SignInServer;
import com.zeus.core.b.b.a.a;
import com.zeus.core.b.b.a.c;
import com.zeus.core.b.b.g;
import com.zeus.pay.api.OnChannelPayListener;
import com.zeus.pay.api.entity.ChannelPayResult;
import com.zeus.pay.api.entity.PayInfo;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.sdk.QihooSDK;
import com.zeus.sdk.QihooUser;
import com.zeus.user.a.d_2;
import com.zeus.user.a.c.d;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the SDK core's part as a host, under Robolectric: it starts the core with the game's
 * AppActivity as the current activity, creates the channel plug-in QihooUser, and then logs in,
 * submits player info, pays (the channel SDK stand-in answers unpaid), switches account, logs out,
 * asks for gift bags and exits, printing each answer. Run through surefire, not a test:
 * mvn -B -q test -Dtest=ChannelExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ZeusSDK.getInstance().init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(AppActivity.class).setup();
        QihooUser user = new QihooUser();
        g.setChannelUser(user);
        shadowOf(Looper.getMainLooper()).idle();

        // The player signs in on the channel's screen, and the SDK's server knows the account.
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{\"access_token\":\"channel-token-1\"}}");
        SignInServer.register("channel-token-1", new c(new a(1001, "sdk-token-1"), "", "channel-token-1", 88, "player88"));
        d_2.a(new OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                System.out.println("login -> " + userInfo.getUserName() + " id=" + userInfo.getUserId()
                        + " token=" + userInfo.getToken() + " dependable id=" + userInfo.getDependableUserId());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                System.out.println("login -> failed " + code + " " + msg);
            }
        });

        ExtraPlayerInfo playerInfo = new ExtraPlayerInfo();
        playerInfo.setType(3);
        playerInfo.setServerId("1");
        playerInfo.setRoleId("role-1");
        playerInfo.setRoleName("Ann");
        playerInfo.setRoleLevel(12);
        user.submitPlayerInfo(playerInfo);

        PayParams payParams = new PayParams();
        payParams.setPrice(600);
        payParams.setProductId("coins-60");
        payParams.setProductName("60 coins");
        payParams.setOrderId("game-order-1");
        PayInfo payInfo = new PayInfo();
        payInfo.setPayParams(payParams);
        payInfo.setZeusOrderId("zeus-order-1");
        QihooSDK.getInstance().pay(payInfo, new OnChannelPayListener() {
            @Override
            public void onPaySuccess(ChannelPayResult result) {
                System.out.println("pay -> paid " + result.getOrderId());
            }

            @Override
            public void onPayFailed(int code, String msg) {
                System.out.println("pay -> failed " + code + " " + msg);
            }

            @Override
            public void onPayCancel() {
                System.out.println("pay -> cancelled");
            }
        });

        // The player switches to a second account on the channel's screen.
        Matrix.setAnswer(258, "{\"errno\":0,\"data\":{\"access_token\":\"channel-token-2\"}}");
        SignInServer.register("channel-token-2", new c(new a(1002, "sdk-token-2"), "", "channel-token-2", 89, "player89"));
        QihooSDK.getInstance().switchAccount();
        QihooSDK.getInstance().logout();
        d.a("role-1", "1", new OnGiftBagListener() {
            @Override
            public void onSuccess(List<GiftBagInfo> giftBags) {
                System.out.println("gift bags -> " + giftBags.size());
            }

            @Override
            public void onFailed(int code, String msg) {
                System.out.println("gift bags -> failed " + code + " " + msg);
            }
        });
        System.out.println("exit supported -> " + user.isSupportMethod("exit"));
        user.exit();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

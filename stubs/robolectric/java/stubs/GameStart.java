package stubs;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NetVersus.AppActivityNetVersusDelegate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start under Robolectric, its host here: AppActivity starts on a phone whose Wi-Fi
 * Direct is on, then the ccj* calls of -Dccj run one by one as native code makes them, each answer
 * printed by NativeSide. Calls are separated by ';', arguments by spaces; "sleep MS" waits, for the
 * ping's answers. Run through surefire, not a test:
 * mvn -B -q test -Dtest=GameStart -Dccj="ccjIsShowingP2pPlayers true; ccjDiscoverP2pPeers"
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Object delegate = AppActivityNetVersusDelegate.ccjGetActivity();
        for (String call : System.getProperty("ccj", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].equals("sleep")) {
                Thread.sleep(Long.parseLong(words[1]));
            } else if (!words[0].isEmpty()) {
                System.out.println("ccj -> " + call.trim());
                invoke(delegate, words);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A ping left running would outlive the run.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    private static void invoke(Object delegate, String[] words) throws Exception {
        for (Method method : delegate.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == float.class ? Float.valueOf(word)
                            : types[i] == boolean.class ? Boolean.valueOf(word) : word;
                }
                method.invoke(delegate, args);
                return;
            }
        }
        System.out.println("ccj -> no " + words[0] + " with " + (words.length - 1) + " arguments");
    }
}

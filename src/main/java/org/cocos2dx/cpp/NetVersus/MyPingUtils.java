/*
 * Measures round-trip time by running the system ping on a background thread and turning each
 * reply's "time=" value into a float passed to a callback. pingWithHostAdressString starts a
 * thread that reruns pingInnerUse while a shared volatile flag stays true. Each run starts a ping
 * process, reads its output line by line, and destroys the process when output ends or the flag is
 * found false. stopPing clears the flag and destroys the latest process, which ends its output so
 * the reading loop finishes. The interval, timeout and count arguments only appear in the logs.
 */
package org.cocos2dx.cpp.NetVersus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// Android 用 ping 命令 来 获取 链路质量信息, rtt 往返延时
public class MyPingUtils {

    private static final String PingTag = "MyPingUtilsTAG";
    public interface MyPingUtilsCallback {
        void OnPingRttAvailable(float inRtt);
    }

    // ========================================
    // 工具函数
    // ========================================

    private static String getTime(String log) {
        // Keeps the first space-separated token after "time=" on the last line that has one; for
        // "64 bytes from h: icmp_seq=1 ttl=64 time=3.21 ms" it returns "3.21", and it returns null
        // when no line contains "time=".
        String time = null;
        String[] logs = log.split("\n");
        for (String tmp : logs) {
            if (tmp.contains("time=")) {
                time = tmp.substring(tmp.indexOf("time=") + 5);
                DebugUtils.myDebugLog("getTime="+time);
                String[] times=time.split(" ");
                if (times.length>0) {
                    time = times[0];
                    DebugUtils.myDebugLog("getTime without ms ="+time);
                }
            }
        }
        return time;
    }

    // ========================================
    // api
    // ========================================
    //仅仅内部使用，不保证健壮，一次用于一个ping流程
    private static void pingInnerUse(String hostAdressString, float pingIntervalMs, float pingTimeOutMs, int pingCount, MyPingUtilsCallback pingCallbackFunction) {
        // Runs on the caller's thread and blocks until the process output ends or a reply is read
        // after the stop flag is cleared.
        DebugUtils.myDebugLog("pingInnerUse=>hostAdressString="+hostAdressString+", pingIntervalMs="+pingIntervalMs+", pingTimeOutMs="+pingTimeOutMs+" pingCount="+pingCount);
        Process process = null;
        BufferedReader successReader = null;
        try {
            // only logged; the executed command is the plain "ping <host>"
            String command = "ping " + hostAdressString + " -i " + pingIntervalMs / 1000.0 + " -W " + pingTimeOutMs;
            // Without a count option the ping keeps running, so this run ends only when the
            // process ends or is destroyed.
            process = Runtime.getRuntime().exec("ping " + hostAdressString);
            // Published so stopPing, on another thread, can destroy this process and unblock
            // readLine.
            s_process = process;
            DebugUtils.myDebugLog("EXE ==> ping ==> "+command);

            // 获取命令执行后的结果,通过输入流来获取
            if (process == null) {
                DebugUtils.myDebugLog("ping fail:process is null.");
                throw new Exception("MyCustom:Process is null exception!");
            }
            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            String timePingACK = null;
            while (true) {
                line = successReader.readLine();
                if (line == null) {
                    DebugUtils.myDebugLog("exec finished.");
                    break;
                }
                DebugUtils.myDebugLog("successReader.readLine() ==> line="+line);
                // Lines without "time=" return null and are skipped, so headers and summary lines
                // never reach the callback.
                timePingACK = getTime(line);
                if (timePingACK != null) {
                    // The stop flag is checked when a reply line arrives; with no replies,
                    // stopPing ends the process and so its output.
                    if (!s_threadShouldRun) {
                        DebugUtils.myDebugLog("pingInnerUse==>s_threadShouldRun = "+s_threadShouldRun);
                        // Returning here still runs the finally block, which destroys the process
                        // and closes the reader.
                        return;
                    }
                    // The -100 default makes an unparsable token fail the check below, so only
                    // parsed values of zero or more are reported.
                    float timePingACKFloat = -100;
                    try {
                        timePingACKFloat = Float.valueOf(timePingACK);
                    } catch (NumberFormatException e) {
                        DebugUtils.myDebugLog(" ==> NumberFormatException="+e);
                    }
                    if (timePingACKFloat >= 0) {
                        if (pingCallbackFunction != null ) {
                            pingCallbackFunction.OnPingRttAvailable(timePingACKFloat);
                        }
                    }
                }
            }
        } catch (IOException e) {
            DebugUtils.myDebugLog(String.valueOf(e));

        } catch (Exception e) {
            DebugUtils.myDebugLog(String.valueOf(e));
        } finally {
            DebugUtils.myDebugLog("finally ping exit.");
            // Destroying the process here keeps a ping from outliving the run that started it.
            if (process != null) {
                process.destroy();
            }
            if (successReader != null) {
                try {
                    successReader.close();
                } catch (IOException e) {
                    DebugUtils.myDebugLog("successReader.close() ==> exception="+e);
                }
            }
        }
        DebugUtils.myDebugLog("pingInnerUse=>END");
    }

    //目前设计为连续ping，不做ping 次数 上限
    //异步执行，立即返回
    //使用 底层 ping tool 就只能 线程隔离 了，
    //仅仅内部使用，不保证健壮
    //pingCallbackFunction 运行在 新的线程，UI 更新需自行管理
    public static void pingWithHostAdressString(final String hostAdressString, final float pingIntervalMs, final float pingTimeOutMs, final int pingCount, final MyPingUtilsCallback pingCallbackFunction) {
        // The flag is shared by all threads, so calling this twice starts two loops that a single
        // stopPing ends together.
        s_threadShouldRun = true;
        new Thread() {
            @Override
            public void run() {
                DebugUtils.myDebugLog("pingWithHostAdressString==> RUN =>START");
                try {
                    // When a ping process exits on its own, a new one starts against the same host
                    // until the flag is cleared.
                    while (s_threadShouldRun) {
                        // Counts runs for logging only; it is not volatile and may be updated from
                        // more than one ping thread.
                        s_pingTimes++;
                        DebugUtils.myDebugLog("pingInnerUse ==> s_pingTimes="+s_pingTimes+", IP="+hostAdressString);
                        pingInnerUse(hostAdressString, pingIntervalMs, pingTimeOutMs, pingCount, pingCallbackFunction);
                    }
                    DebugUtils.myDebugLog("pingWithHostAdressString==>s_threadShouldRun = "+s_threadShouldRun);

                } catch (Exception e) {
                    DebugUtils.myDebugLog("pingWithHostAdressString=>exception="+e);
                    DebugUtils.myDebugLog("pingWithHostAdressString==> RUN =>END");
                }
            }
        }.start();
    }

    // 手动停止 ping 的连续循环性
    public static void stopPing() {
        DebugUtils.myDebugLog("stopPing()=>START");
        try {
            if (s_threadShouldRun) {
                DebugUtils.myDebugLog("stopPing() => s_threadShouldRun == true");
                s_threadShouldRun = false;
            }
            // Only the most recently started process is held, so with two loops running the other
            // loop's ping is not destroyed here and ends when that loop next reads a reply or its
            // output ends.
            if (s_process != null) {
                s_process.destroy();
            }
        } catch (Exception e) {
            DebugUtils.myDebugLog("stopPing()=>exception="+e);

        } finally {
            DebugUtils.myDebugLog("stopPing()=>finally ");
        }
        DebugUtils.myDebugLog("stopPing()=>END");
    }

    /**
     * Shared by all ping threads, so stopPing stops every running loop.
     */
    static private volatile boolean s_threadShouldRun = true;

    // The latest ping started; stopPing ends it, as a ping that gets no replies never ends itself.
    static private volatile Process s_process = null;

    /**
     * Never reset, so the count keeps growing across separate pingWithHostAdressString calls.
     */
    static private int s_pingTimes = 0;
}

/*
 * Gathers separate signs that the app runs in an emulator: a missing light sensor, build strings
 * with known emulator markers, and an Intel or AMD vendor name in /proc/cpuinfo. It also finds the
 * current process name. Each check is independent and keeps no state, and the caller combines the
 * results. The CPU check reads the whole cpuinfo file on each call, and a failed read yields an
 * empty string, so that check then reports false.
 */
package com.sp.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 模拟器检测等设备判断, 任一方法返回 true 即视为模拟器
 */
public class XDevicesUtil {

    /**
     * 没有光线传感器
     */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager counts the same as a missing light sensor, so both cases return
        // true.
        return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /**
     * 系统构建信息带有模拟器特征
     */
    public static boolean hasEmulatorFeatures() {
        // The fingerprint tests other than the first are case-insensitive; the model,
        // manufacturer, brand, device and product tests match case exactly.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase(Locale.US).contains("vbox")
                || Build.FINGERPRINT.toLowerCase(Locale.US).contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * CPU 信息是 Intel/AMD(x86 模拟器)
     */
    public static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo().toLowerCase(Locale.US);
        // Plain substring matching on the lowercased text: any occurrence of "intel" or "amd"
        // anywhere in the file gives true.
        return cpuInfo.contains("intel") || cpuInfo.contains("amd");
    }

    private static String readCpuInfo() {
        StringBuilder sb = new StringBuilder();
        // try-with-resources closes the reader even if a read fails partway; the text read up to
        // then is still returned.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            LogUtil.e("XDevicesUtil", "read /proc/cpuinfo failed: " + e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 当前进程名, 取不到返回 null
     */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Compares this process's pid with each running process and returns the name of the first
        // match, or null if none matches.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}

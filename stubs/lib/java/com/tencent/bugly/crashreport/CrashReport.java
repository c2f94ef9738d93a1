/*
 * Stand-in for the Bugly crash-report service: it only logs how it is set up.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        // Only logs its arguments in this stub, whereas the Bugly library's initCrashReport sets
        // up crash capture and reporting.
        Log.i(TAG, "initCrashReport: appId=" + appId + ", debug=" + isDebug + ", " + strategy);
    }

    public static class UserStrategy {
        private String appPackageName;
        private String appVersion;
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        @Override
        public String toString() {
            return "UserStrategy{package=" + appPackageName + ", version=" + appVersion
                    + ", uploadProcess=" + uploadProcess + "}";
        }
    }
}

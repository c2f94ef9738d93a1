package com.sp.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the short game: runs ExamplePlay under Robolectric and prints what happened.
 */
public class ExampleRunner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExamplePlay.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "example finished" : "example failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

package com.fenvolin.compat;

/**
 * The application type the modules look for: a BaseApplication, which tracks the launched
 * activities (top activity, list, count) and the app's foreground state. Apps extend it and give
 * their version and first-start answers.
 */
public class KDApplication extends BaseApplication {
}

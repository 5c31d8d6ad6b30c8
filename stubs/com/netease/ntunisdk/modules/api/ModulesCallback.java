/*
 * Stand-in for the UniSDK framework's module callback (see ModulesManager): what a module hears
 * back from another module it asked.
 */
package com.netease.ntunisdk.modules.api;

public interface ModulesCallback {
    void extendFuncCallback(String source, String target, String msg);
}

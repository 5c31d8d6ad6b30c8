/*
 * Stand-in for the UniSDK framework's module manager (com.netease.ntunisdk.modules.api.ModulesManager),
 * which a game links and through which its modules (webview, deviceInfo, permission, ...) call each
 * other. The framework is a host program, not part of this project, and no registry serves it.
 * This plain stand-in records every call, hands extendFunc to a module a driver registered under
 * the target's name (none: ""), and delivers callback(source, target, msg) to the ModulesCallback
 * that target added for source.
 */
package com.netease.ntunisdk.modules.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModulesManager {

    /** A module a driver plays (e.g. deviceInfo, permission). */
    public interface Module {
        String extendFunc(String source, String json);
    }

    private static final ModulesManager INST = new ModulesManager();

    /** Every call, in order: { "extendFunc" or "callback", source, target, json }. */
    public final List<String[]> calls = new ArrayList<>();
    private final Map<String, Module> modules = new HashMap<>();
    private final Map<String, ModulesCallback> callbacks = new HashMap<>();

    public static ModulesManager getInst() {
        return INST;
    }

    public void registerModule(String name, Module module) {
        modules.put(name, module);
    }

    /** Forgets the calls, modules and callbacks. */
    public void reset() {
        calls.clear();
        modules.clear();
        callbacks.clear();
    }

    public String extendFunc(String source, String target, String json) {
        calls.add(new String[]{"extendFunc", source, target, json});
        Module module = modules.get(target);
        return module == null ? "" : module.extendFunc(source, json);
    }

    public void callback(String source, String target, String json) {
        calls.add(new String[]{"callback", source, target, json});
        ModulesCallback callback = callbacks.get(target + "/" + source);
        if (callback != null) {
            callback.extendFuncCallback(source, target, json);
        }
    }

    public void addModuleCallback(String source, String target, ModulesCallback callback) {
        callbacks.put(source + "/" + target, callback);
    }

    public void onDestroy() {
        callbacks.clear();
    }
}

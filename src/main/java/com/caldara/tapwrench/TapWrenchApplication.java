/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it and the ModuleConfig it holds. getInstance returns null until onCreate has run.
 */
package com.caldara.tapwrench;

import android.app.Application;

import com.caldara.tapwrench.util.ModuleConfig;

public class TapWrenchApplication extends Application {
    private static TapWrenchApplication instance;

    public static TapWrenchApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private ModuleConfig currentModule;

    public ModuleConfig getCurrentModule() {
        return currentModule;
    }

    public void setCurrentModule(ModuleConfig currentModule) {
        this.currentModule = currentModule;
    }
}

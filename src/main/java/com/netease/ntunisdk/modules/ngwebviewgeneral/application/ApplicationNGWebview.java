/*
 * Declares an Android Application subclass that adds nothing to its base class.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.application;

import android.app.Application;

public class ApplicationNGWebview extends Application {
}

package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

/**
 * The activity Ngwebview starts in single-process mode. Being a NgWebviewActivity, the shown one
 * is the one NgWebviewActivity.getInstance() returns.
 */
public class NgWebviewActivityEx extends NgWebviewActivity {
}

/*
 * Stand-in for the Tencent XG push SDK, which no package registry serves. Only the members the app
 * calls; written from the app's use of them.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}

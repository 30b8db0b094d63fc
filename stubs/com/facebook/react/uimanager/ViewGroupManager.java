// Stand-in for React Native's ViewGroupManager (the JS engine cannot run on this JVM): the base of managers whose views hold children.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

/**
 * Lacks React Native's addView and removeViewAt.
 */
public abstract class ViewGroupManager<T extends ViewGroup> extends BaseViewManager<T> {
}

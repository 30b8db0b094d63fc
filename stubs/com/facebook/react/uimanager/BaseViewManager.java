// Stand-in for React Native's BaseViewManager (the JS engine cannot run on this JVM): the base of view managers.
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Carries none of React Native's common props.
 */
public abstract class BaseViewManager<T extends View> extends ViewManager<T> {
}

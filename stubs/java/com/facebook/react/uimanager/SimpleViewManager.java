// Stand-in for React Native (the host app): a view manager for views without children.
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Empty, unlike React Native's class, which supplies a layout shadow node.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}

/*
 * Callback signalling, without arguments, that a background image was updated.
 */
package net.melnero.leyard.planarhome.ui.common;

public interface BackgroundImageListener {

    void backgroundImageUpdated();

}

/*
 * A callback interface with one no-argument method, onStartSuccess.
 */
package com.dravidor.control.mediaproxy;

public interface IServerListener {

    void onStartSuccess();
}

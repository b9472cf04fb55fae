/*
 * Exposes only the maximum value of a seek control, as passed to
 * IPlayController.onProgressChanged.
 */
package com.telmetor.bnf.dl.video;

public interface ISeekable {

    int getMax();

}

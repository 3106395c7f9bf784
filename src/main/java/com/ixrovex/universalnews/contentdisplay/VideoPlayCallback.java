/*
 * Receives playback lifecycle events from the video player fragment; VideoFragment implements it
 * and acts only on finished.
 */
package com.ixrovex.universalnews.contentdisplay;

public interface VideoPlayCallback
{
    public void start();
    public void finished( int pDummy );
    public void pause();
    public void play();
    public void adFinished();
}

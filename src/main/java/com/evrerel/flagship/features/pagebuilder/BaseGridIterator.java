/*
 * Base for grid iterators: it holds the screen size, the starting position and width, and a
 * one-time initialization flag. Subclasses call checkInitialized before using the position, and
 * init can run only once per instance.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.ScreenSize;

abstract public class BaseGridIterator implements GridIterator {
    protected String id;
    protected final ScreenSize screenSize;
    protected int left;
    protected int top;
    protected int width;
    /**
     * Set only by init and never reset, so an instance cannot be initialized a second time.
     */
    protected boolean isInitialized = false;

    protected BaseGridIterator(ScreenSize screenSize) {
        this.screenSize = screenSize;
    }

    protected void checkInitialized() {
        if( !isInitialized ){
            throw new IllegalStateException( "Iterator has not been initialized");
        }
    }

    @Override
    public int getLeft(){
        return left;
    }

    @Override
    public int getTop(){
        checkInitialized();
        return top;
    }

    /**
     * initializes the state of the iterator.
     * <p>
     * this method must be called before the iterator is used!
     */
    @Override
    public void init( int left, int top, int width, String id ){
        if( isInitialized){
            throw new IllegalStateException( "Iterator already has been initialized");
        }
        this.width = width;
        this.top = top;
        this.left=left;
        isInitialized = true;

        // The class name is appended to the id, so init(..., "page/3") on a BottomBorderIterator
        // stores "page/3/BottomBorderIterator".
        this.id = id + "/" + this.getClass().getSimpleName();
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }
}

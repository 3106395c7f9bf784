/*
 * Plain mutable holder with no logic of its own. Each setter stores the reference it is given and
 * each getter returns it, so the lists are shared with the caller, not copied. A field that was
 * never set reads as null.
 */
package com.sollario.readerui.component.model;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.ArrayList;

/**
 * A publication group of the newsstand: the main publication's latest edition, its archive and
 * the group's magazines.
 */
public class PublicationGroup {

    private ReaderEdition mMainPublication;
    private ArrayList<ReaderEdition> mArchive;
    private ArrayList<ReaderEdition> mMagazines;

    public ReaderEdition getMMainPublication() {
        return mMainPublication;
    }

    public void setMMainPublication(ReaderEdition mainPublication) {
        mMainPublication = mainPublication;
    }

    public ArrayList<ReaderEdition> getMArchive() {
        return mArchive;
    }

    public void setMArchive(ArrayList<ReaderEdition> archive) {
        mArchive = archive;
    }

    public ArrayList<ReaderEdition> getMMagazines() {
        return mMagazines;
    }

    public void setMMagazines(ArrayList<ReaderEdition> magazines) {
        mMagazines = magazines;
    }
}

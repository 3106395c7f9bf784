/*
 * Sets up an edition reader fragment: it applies fixed tab and brand colours, registers a ready
 * listener, then starts the reader SDK with the caller's config callback and asset id. When the
 * listener fires and the reader manager is initialized, an empty assetId gives a publication list
 * built from the paired archive id and name lists. Any other assetId sets the list to null.
 */
package com.sollario;

import android.content.Context;

import com.sollario.configlib.model.ConfigModel;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.readerui.component.model.PublicationModel;
import com.sollario.timessdk.sdk.SdkManager;
import com.selrator.maincontroller.R;
import com.evrerel.plugins.CompositeActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SollaRioEditionFragmentProcessor {
    private String containerColor = "#ffffff";
    private String textColor = "#ffffff";
    private String inactiveTextColor = "#999999";
    /**
     * Unlike the hex strings above, the brand colour is given as three comma-separated numbers.
     */
    private String brandColor = "10,22,51";

    /**
     * Pairs archiveIds[i] with archives[i] as a "replica" model; archives must be at least as long
     * as archiveIds, e.g. two ids with one name throws at i=1, prints the trace and returns null.
     */
    private ArrayList<PublicationModel> buildArchive(Context context, ArrayList<String> archiveIds, ArrayList<String> archives) {
        ArrayList<PublicationModel> archiveList = null;
        try {
            archiveList = new ArrayList<PublicationModel>();
            PublicationModel model = null;
            for(int i=0;i<archiveIds.size();i++) {
                model = new PublicationModel(archiveIds.get(i), archives.get(i), "replica", 999, null, null, null, null, null, null);
                archiveList.add(model);
            }
            // Shrinks the backing array to the number of models added.
            archiveList.trimToSize();

        } catch (Throwable ex){
            ex.printStackTrace();
            return null;
        }
        return archiveList;
    }

    public void setFragment(SollaRioEditionFragment sollaRioEditionFragment, ArrayList<String> archiveIds, ArrayList<String> archives, String assetId, CompositeActivity compositeActivity, Function1<ConfigModel, Unit> function1) {
        setSDKColors(sollaRioEditionFragment, containerColor, textColor, inactiveTextColor, brandColor);

        // Registered before initReaderSdk runs; the lambda returns null to meet its Kotlin Unit
        // return type.
        sollaRioEditionFragment.setMReadyListener(() -> {
            if (ReaderManagerInstance.getInstance().isInitialized()) {
                // assetId must not be null here, since isEmpty is called on it inside the
                // listener.
                if (assetId.isEmpty()) {
                    sollaRioEditionFragment.setPublicationsList(buildArchive(compositeActivity.getApplicationContext(), archiveIds, archives));
                } else {
                    sollaRioEditionFragment.setPublicationsList(null);
                }
            }
            return null;
        });
        sollaRioEditionFragment.initReaderSdk(compositeActivity.getApplication(), new SdkManager(), function1, assetId, compositeActivity.getString(R.string.ps_url_mask));
    }

    public void setSDKColors(SollaRioEditionFragment sollaRioEditionFragment,String containerColor, String textColor, String inactiveTextColor, String brandColor) {
        sollaRioEditionFragment.setTabContainerColour(containerColor);
        sollaRioEditionFragment.setTabTextColour(textColor);
        sollaRioEditionFragment.setInactiveTabTextColour(inactiveTextColor);
        sollaRioEditionFragment.setBrandColour(brandColor);
    }
}

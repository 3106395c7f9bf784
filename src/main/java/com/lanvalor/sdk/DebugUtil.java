package com.lanvalor.sdk;

import android.support.annotation.Nullable;

/**
 * Utility class for helping debug the Lanvalor SDK.
 */
public class DebugUtil {
    
    /**
     * Check if the given placement ID is for a demo placement (not a real placement ID indeed).
     *
     * @param placementId Placement ID to check.
     * @return True if the given placement ID is a test placement ID.
     */
    public static boolean isTestPlacement(@Nullable String placementId){
        // Exact string match against the fixed list. There is no trimming or case folding, so near
        // matches are not test placements.
        boolean isTest = false;
        // A null placement ID is never a test placement.
        if (placementId != null) {
            for (String test_placement_id : TEST_PLACEMENT_IDS) {
                if (placementId.equals(test_placement_id)) {
                    isTest = true;
                    break;
                }
            }
        }
        return isTest;
    }

    /**
     * Only the ids listed here count as test placements. Adding one makes AdRequest log the
     * demo-placement warning for it.
     */
    private static final String[] TEST_PLACEMENT_IDS = new String[]{
        "1465864611789700636",
        "1465863708932210203",
        "1348410671542679764",
        "1306518788529043676",
        "1348437329356110052",
        "1300612765570153148",
        "1465860145996791321",
        "1465870713243729490",
        "1465867605843279393",
        "1465866803883965983",
        "1465869719764106811",
        "1465861990777519642",
        "1465868486655508005",
        "1440384487176649544",
        "1465864920633081373",
        "1465866162239340062",
        "1300620819170704066",
        "1347876423278639241",
        "1347877297237375114",
        "1347878466785491083",
        "1465868908099173945",
        "1465867200119864864",
        "1465868047797091875",
        "1465870118181043778"
    };
}

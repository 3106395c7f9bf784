// Stand-in for the audience SDK's segment callback (see KruxEventAggregator).
package com.krux.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}

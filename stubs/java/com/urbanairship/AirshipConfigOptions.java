// Stand-in for the push SDK's configuration (see UAirship): the defaults, as nothing is configured here.
package com.urbanairship;

public class AirshipConfigOptions {
}

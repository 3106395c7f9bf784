// Stand-in for the in-read video ad SDK (its ad service can't be had here). Why a load failed: a code and a message.
package tv.melsadex.sdk.android;

public class AdFailedReason {
    public static final int NO_FILL = 1;
    public static final int INVALID_PID = 3;

    private final int code;
    private final String message;

    public AdFailedReason(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdFailedReason(" + code + ", " + message + ")";
    }
}
